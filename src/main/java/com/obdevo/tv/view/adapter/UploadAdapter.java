/*
 * Shows uploaded files as list rows with icon, name, date, size, separator and buttons to open and
 * delete the file. newHolder gives each button its click listener once; the listener finds its
 * file through the view tag, which bindData refreshes on every bind. Clicks go to the
 * OnItemActionListener given at construction. selectedPosition is a one-shot request to focus a
 * row's delete button, which bindData carries out and then clears.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileIconHelper;
import com.obdevo.tv.business.category.FileInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class UploadAdapter extends FileGridAdapter {
    private FileIconHelper iconHelper = new FileIconHelper();
    /**
     * May be null; both click handlers check it before calling.
     */
    OnItemActionListener listener;
    /**
     * -1 means no pending focus request; the field is package-visible and only bindData in this
     * class resets it.
     */
    int selectedPosition = -1;

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public UploadAdapter(Context context, OnItemActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.upload_item, viewGroup, false);
    }

    @Override
    public FileViewHolder newHolder(View view) {
        UploadViewHolder holder = new UploadViewHolder();
        holder.separatorView = (ImageView) view.findViewById(R.id.file_item_separator);
        holder.iconView = (ImageView) view.findViewById(R.id.file_item_icon);
        holder.apkIconView = (ImageView) view.findViewById(R.id.file_item_icon_apk);
        holder.nameView = (TextView) view.findViewById(R.id.file_item_name);
        holder.stateView = (ImageView) view.findViewById(R.id.file_item_state);
        holder.sizeView = (TextView) view.findViewById(R.id.file_item_size);
        holder.dateView = (TextView) view.findViewById(R.id.file_item_date);
        holder.openButton = view.findViewById(R.id.btn_open);
        holder.deleteButton = view.findViewById(R.id.btn_delete);

        // The handler reads the FileInfo from the button's tag instead of capturing one, because
        // the holder and its buttons are reused for other files.
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button whose tag is not a FileInfo, as before its first bind, ignores the
                // click.
                if (v.getTag() instanceof FileInfo && listener != null) {
                    FileInfo fileInfo = (FileInfo) v.getTag();
                    listener.onOpenClick(fileInfo);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof FileInfo && listener != null) {
                    FileInfo fileInfo = (FileInfo) v.getTag();
                    listener.onDeleteClick(fileInfo);
                }

            }
        });
        return holder;
    }

    @Override
    public void bindData(int pos, FileViewHolder viewHolder, FileInfo fileInfo) {
        if (viewHolder != null && fileInfo != null && fileInfo.path != null && fileInfo.name != null) {
            super.bindData(pos, viewHolder, fileInfo);
            UploadViewHolder holder = (UploadViewHolder) viewHolder;
            // Tags are refreshed on every bind, because a stale tag would open or delete the file
            // the row showed before it was recycled.
            holder.deleteButton.setTag(fileInfo);
            holder.openButton.setTag(fileInfo);

            setVisibilityIfChanged(holder.sizeView, View.GONE);
            setVisibilityIfChanged(holder.dateView, View.GONE);

            if (fileInfo.lastModified > 0) {
                Date date = new Date(fileInfo.lastModified);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String fmtDate = simpleDateFormat.format(date);

                holder.dateView.setText(fmtDate);
                setVisibilityIfChanged(holder.dateView, View.VISIBLE);
            }

            if (!fileInfo.directory) {
                String text = android.text.format.Formatter.formatFileSize(GlobalApplication.appContext, fileInfo.size);
                holder.sizeView.setText(text);
                setVisibilityIfChanged(holder.sizeView, View.VISIBLE);
            }

            // The first row hides its separator; every other row shows it, so a recycled first
            // row gets it back.
            holder.separatorView.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);

            // move focus to the delete button of the pending row once, then clear the request
            if (selectedPosition > -1) {
                // Matches the row at selectedPosition, or any row while the request equals
                // getCount(). E.g. with getCount() of 3, a request of 3 is taken by whichever row
                // binds next.
                if (pos == selectedPosition || selectedPosition == getCount()) {
                    // Clearing the open button's selected state first leaves delete as the only
                    // highlighted button.
                    holder.openButton.setSelected(false);
                    holder.deleteButton.requestFocus();
                    holder.deleteButton.setSelected(true);
                    // The request is cleared once the matching row has taken the focus.
                    selectedPosition = -1;
                }
            }
        }
    }

    public class UploadViewHolder extends FileViewHolder {
        public TextView sizeView;
        public TextView dateView;
        public ImageView separatorView;
        public View openButton;
        public View deleteButton;
    }

    /**
     * Callbacks for the two row buttons; each receives the FileInfo bound to the row whose button
     * was clicked.
     */
    public interface OnItemActionListener {
        void onOpenClick(FileInfo fileInfo);

        void onDeleteClick(FileInfo fileInfo);
    }
}

/*
 * Extends the file grid into list rows. Each row also shows a modification date, a size for files,
 * and a separator before the next row. Top-level folders of an SD volume also get a related name.
 * setItems works out the volume root prefix from the first item before passing the list on, and
 * bindData reuses that prefix for every row. bindData runs the grid binding first, then hides the
 * extra views and re-shows those that apply.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.util.StorageUtils;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class FileListAdapter extends FileGridAdapter {
    /**
     * Volume root ending in the path separator, or null when the list is empty, not on SD storage
     * or has no volume path; set only in setItems.
     */
    protected String pathPrefix;

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public FileListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List data) {
        // Reset first so a previous list's prefix never carries over to a new one.
        pathPrefix = null;
        if (data != null && data.size() > 0) {
            // Only the first entry is examined, so every row is matched against that entry's
            // volume.
            FileInfo info = (FileInfo) data.get(0);
            if (PathTypes.getPathType(info.path) == PathTypes.PathType.SD) {
                String path = StorageUtils.getVolumePath(info.path);
                if (!TextUtils.isEmpty(path)) {
                    // A trailing separator is added when missing, e.g. "/mnt/sdcard" becomes
                    // "/mnt/sdcard/", so stripping it in bindData leaves "Movies" rather than
                    // "/Movies".
                    if (path.endsWith(File.separator)) {
                        pathPrefix = path;
                    } else {
                        pathPrefix = path + File.separator;
                    }
                }
            }
        }
        super.setItems(data);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.file_list_item, viewGroup, false);
    }

    @Override
    public FileViewHolder newHolder(View view) {
        FileListViewHolder holder = new FileListViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.file_item_icon);
        holder.apkIconView = (ImageView) view.findViewById(R.id.file_item_icon_apk);
        holder.nameView = (TextView) view.findViewById(R.id.file_item_name);
        holder.stateView = (ImageView) view.findViewById(R.id.file_item_state);
        holder.sizeView = (TextView) view.findViewById(R.id.file_item_size);
        holder.dateView = (TextView) view.findViewById(R.id.file_item_date);
        holder.relatedNameView = (TextView) view.findViewById(R.id.file_item_name_relate);
        holder.separatorView = (ImageView) view.findViewById(R.id.file_item_separator);
        return holder;
    }

    @Override
    public void bindData(int pos, FileViewHolder viewHolder, FileInfo fileInfo) {
        if (viewHolder != null && fileInfo != null && fileInfo.path != null && fileInfo.name != null) {
            super.bindData(pos, viewHolder, fileInfo);
            // The cast holds because newHolder here builds a FileListViewHolder.
            FileListViewHolder holder = (FileListViewHolder) viewHolder;
            setVisibilityIfChanged(holder.separatorView, View.GONE);
            setVisibilityIfChanged(holder.relatedNameView, View.GONE);
            setVisibilityIfChanged(holder.sizeView, View.GONE);
            setVisibilityIfChanged(holder.dateView, View.GONE);

            // A lastModified of 0 or below is treated as unknown and leaves the date hidden.
            if (fileInfo.lastModified > 0) {
                Date date = new Date(fileInfo.lastModified);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String fmtDate = simpleDateFormat.format(date);
                holder.dateView.setText(fmtDate);
                setVisibilityIfChanged(holder.dateView, View.VISIBLE);
            }

            List<FileInfo> items = getItems();
            // The separator shows on every row but the last: with 5 items, positions 0 to 3
            // satisfy 4 > pos and position 4 does not.
            if (items != null && items.size() - 1 > pos) {
                setVisibilityIfChanged(holder.separatorView, View.VISIBLE);
            }
            if (!fileInfo.directory) {
                String text = android.text.format.Formatter.formatFileSize(GlobalApplication.appContext, fileInfo.size);
                holder.sizeView.setText(text);
                setVisibilityIfChanged(holder.sizeView, View.VISIBLE);
            } else if (AppConfig.showRelatedNames && !TextUtils.isEmpty(pathPrefix)) {
                // With prefix "/mnt/sdcard/", "/mnt/sdcard/Movies" gives "Movies", which matches
                // its name. "/mnt/sdcard/a/Movies" gives "a/Movies" and is skipped.
                String name = fileInfo.path.replace(pathPrefix, "");
                // only top-level folders of the storage get a related name
                if (fileInfo.name.equals(name)) {
                    String text = PathTypes.getRelatedName(fileInfo.name);
                    if (!TextUtils.isEmpty(text)) {
                        holder.relatedNameView.setText(text);
                        setVisibilityIfChanged(holder.relatedNameView, View.VISIBLE);
                    }
                }
            }
        }
    }

    public class FileListViewHolder extends FileViewHolder {
        public TextView sizeView;
        public TextView dateView;
        public TextView relatedNameView;
        public ImageView separatorView;
    }
}

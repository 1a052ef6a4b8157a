/*
 * Adds a selection mark to the file list rows and drops their separators. newHolder and
 * createViewHolder both route to newSelectHolder, so the inherited list binding gets a
 * FileSelectListViewHolder. bindData runs the list binding, sets the select drawable from
 * fileInfo.selected and then hides the separator the list binding may have shown.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;

public class FileSelectListAdapter extends FileListAdapter {
    @Override
    public FileViewHolder newHolder(View view) {
        // Overriding newHolder as well makes any inherited path that builds holders through it add
        // the select view too.
        return newSelectHolder(view);
    }

    @Override
    public Object createViewHolder(View view) {
        return newSelectHolder(view);
    }

    public FileSelectListAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.file_select_list_item, viewGroup, false);
    }

    public FileListViewHolder newSelectHolder(View view) {
        // super.newHolder is FileListAdapter's version, which builds a FileListViewHolder, so the
        // cast holds; calling newHolder here would recurse.
        FileListViewHolder holder = (FileListViewHolder) super.newHolder(view);
        FileSelectListViewHolder selectHolder = new FileSelectListViewHolder(holder);
        selectHolder.selectView = (ImageView) view.findViewById(R.id.file_select);
        return selectHolder;
    }

    @Override
    public void bindData(int pos, FileViewHolder holder, FileInfo fileInfo) {
        super.bindData(pos, holder, fileInfo);
        FileSelectListViewHolder selectHolder = (FileSelectListViewHolder) holder;

        if (fileInfo.selected) {
            selectHolder.selectView.setImageResource(R.drawable.selected);
        } else {
            selectHolder.selectView.setImageResource(R.drawable.select);
        }
        //hide separator here
        setVisibilityIfChanged(selectHolder.separatorView, View.GONE);
    }

    public class FileSelectListViewHolder extends FileListViewHolder {
        public ImageView selectView;

        /**
         * Copies all eight view references from the list holder so the inherited bindings and the
         * select code act on the same row views.
         */
        public FileSelectListViewHolder(FileListViewHolder listHolder) {
            stateView = listHolder.stateView;
            iconView = listHolder.iconView;
            apkIconView = listHolder.apkIconView;
            nameView = listHolder.nameView;
            sizeView =  listHolder.sizeView;
            dateView = listHolder.dateView;
            relatedNameView = listHolder.relatedNameView;
            separatorView = listHolder.separatorView;
        }
    }
}

/*
 * Adds a selection mark to the file grid cells. newHolder builds the base holder, copies its views
 * into a FileSelectGridViewHolder and adds the select image. bindData runs the grid binding, then
 * picks the selected or unselected drawable from fileInfo.selected.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;

public class FileSelectGridAdapter extends FileGridAdapter {
    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public FileSelectGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.file_select_item, viewGroup, false);
    }

    @Override
    public FileViewHolder newHolder(View view) {
        FileViewHolder holder = super.newHolder(view);
        FileSelectGridViewHolder selectHolder = new FileSelectGridViewHolder(holder);
        selectHolder.selectView = (ImageView) view.findViewById(R.id.file_select);
        return selectHolder;
    }

    @Override
    public void bindData(int pos, FileViewHolder holder, FileInfo fileInfo) {
        super.bindData(pos, holder, fileInfo);
        // The mark is set on every bind, including entries the base skips for a missing path or
        // name.
        if (fileInfo.selected) {
            ((FileSelectGridViewHolder) holder).selectView.setImageResource(R.drawable.selected);
        } else {
            ((FileSelectGridViewHolder) holder).selectView.setImageResource(R.drawable.select);
        }
    }

    public class FileSelectGridViewHolder extends FileViewHolder {
        public ImageView selectView;

        /**
         * Copies the four base view references so the grid binding, which writes through
         * FileViewHolder fields, updates the same views.
         */
        public FileSelectGridViewHolder(FileViewHolder holder) {
            stateView = holder.stateView;
            iconView = holder.iconView;
            apkIconView = holder.apkIconView;
            nameView = holder.nameView;
        }
    }

}

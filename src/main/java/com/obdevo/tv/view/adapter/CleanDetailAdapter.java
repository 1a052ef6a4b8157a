/*
 * Binds the entries of a cleaning category's detail list. Each TaskSet is matched by instanceof
 * against six item types. Big-file, rubbish, ad-log and leftover rows hide the icon, app-cache
 * rows show the item's own drawable, and APK rows load an icon from the file path and prefix the
 * title with a state label. Sizes are formatted from totalSize, and the select mark shows the
 * checked or unchecked drawable from isEnabled.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.util.ImageLoadUtils;
import com.obdevo.tv.business.clean.TaskSet;
import com.obdevo.tv.business.clean.group.AdLogTask;
import com.obdevo.tv.business.clean.group.ApkFileTask;
import com.obdevo.tv.business.clean.group.AppCacheTask;
import com.obdevo.tv.business.clean.group.AppRemainTask;
import com.obdevo.tv.business.clean.group.AppRubbishScanTask;
import com.obdevo.tv.business.clean.group.BigOutdatedTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * The content type is TaskSet, so bindItem receives the common base and narrows it by type.
 */
public class CleanDetailAdapter extends ViewHolderAdapter<TaskSet,CleanDetailAdapter.CleanDetailViewHolder> {



    /**
     * Passed to ImageLoadUtils.displayImage for APK rows only. Every image resource set in this chain is
     * the APK file icon.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer())
            .showImageOnLoading(R.drawable.file_icon_apk)
            .showImageForEmptyUri(R.drawable.file_icon_apk)
            .showImageOnFail(R.drawable.file_icon_apk)
            .cacheInMemory(true).considerExifParams(true).build();


    /**
     * Delegates to bindItem; the base getView supplies the holder from the view tag.
     */
    @Override
    public void bindView(int position, CleanDetailViewHolder holder, TaskSet content) {
        bindItem(position,holder,content);
    }

    @Override
    public CleanDetailViewHolder createViewHolder(View v) {
        return buildHolder(v);
    }

    public CleanDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater,ViewGroup rootView) {
        return inflater.inflate(R.layout.clean_detail_item,rootView,false);
    }


    public CleanDetailViewHolder buildHolder(View rootView) {

        CleanDetailViewHolder holder = new CleanDetailViewHolder();
        holder.icon = (ImageView) rootView.findViewById(R.id.item_icon);
        holder.select = (ImageView) rootView.findViewById(R.id.item_select);
        holder.title = (TextView) rootView.findViewById(R.id.item_title);
        holder.size = (TextView) rootView.findViewById(R.id.item_size);
        return holder;
    }

    public void bindItem(int position,CleanDetailViewHolder holder,TaskSet item) {

        // The branches are tested in order and the first matching type wins. A TaskSet of none of
        // these types keeps the recycled row's icon, title and size and only has its select mark
        // updated.
        if (item instanceof BigOutdatedTask.BigOutdatedItem) {
            BigOutdatedTask.BigOutdatedItem boItem = (BigOutdatedTask.BigOutdatedItem) item;

            // A hidden icon still holds whatever the recycled row had; the APK and cache branches
            // make it visible again.
            holder.icon.setVisibility(View.GONE);
            holder.title.setText(boItem.getName());
            // formatFileSize renders the byte count in readable units such as KB or MB.
            holder.size.setText(android.text.format.Formatter.formatFileSize(
                    GlobalApplication.instance, boItem.totalSize));
        } else if (item instanceof ApkFileTask.ApkItem) {
            ApkFileTask.ApkItem apkItem = (ApkFileTask.ApkItem) item;

            // Loads through ImageLoadUtils with imageOptions, so loading, an empty path and a
            // failure all show the APK icon.
            ImageLoadUtils.displayImage(apkItem.getPath(), holder.icon, imageOptions);
            holder.icon.setVisibility(View.VISIBLE);
            String title = apkItem.getName();
            // An empty name falls back to the name field of getFirstItem(), so such an item must
            // hold at least one entry.
            if (TextUtils.isEmpty(title)) {
                title = apkItem.getFirstItem().name;
            }

            // The state label is joined directly before the title with no added space; a type
            // without a case keeps the bare title.
            switch (apkItem.type) {
                case Normal:
                    title = GlobalApplication.instance.getString(R.string.clean_apk_state_normal) + title;
                    break;
                case New:
                    title = GlobalApplication.instance.getString(R.string.clean_apk_state_new) + title;
                    break;
                case Old:
                    title = GlobalApplication.instance.getString(R.string.clean_apk_state_old) + title;
                    break;
                case Install:
                    title = GlobalApplication.instance.getString(R.string.clean_apk_state_install) + title;
                    break;
            }
            holder.title.setText(title);
            holder.size.setText(android.text.format.Formatter.formatFileSize(
                    GlobalApplication.instance, apkItem.totalSize));

        } else if (item instanceof AppCacheTask.AppCacheItem) {
            AppCacheTask.AppCacheItem cacheItem = (AppCacheTask.AppCacheItem) item;
            // Uses the item's own drawable directly rather than the image loader.
            holder.icon.setImageDrawable(cacheItem.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setText(cacheItem.getName());
            holder.size.setText(android.text.format.Formatter.formatFileSize(
                    GlobalApplication.instance, cacheItem.totalSize));
        } else if (item instanceof AppRubbishScanTask.AppRubbishItem) {
            AppRubbishScanTask.AppRubbishItem rItem = (AppRubbishScanTask.AppRubbishItem) item;
            holder.icon.setVisibility(View.GONE);
            holder.title.setText(rItem.getName());
            holder.size.setText(android.text.format.Formatter.formatFileSize(
                    GlobalApplication.instance, rItem.totalSize));
        } else if (item instanceof AdLogTask.AdLogItem) {
            AdLogTask.AdLogItem adItem = (AdLogTask.AdLogItem) item;
            holder.icon.setVisibility(View.GONE);
            holder.title.setText(adItem.getName());
            holder.size.setText(android.text.format.Formatter.formatFileSize(
                    GlobalApplication.instance, adItem.totalSize));
        } else if (item instanceof AppRemainTask.AppRemainItem) {
            AppRemainTask.AppRemainItem remainItem = (AppRemainTask.AppRemainItem) item;
            holder.icon.setVisibility(View.GONE);
            holder.title.setText(remainItem.getName());
            holder.size.setText(android.text.format.Formatter.formatFileSize(
                    GlobalApplication.instance, remainItem.totalSize));
        }
        // Set outside the type branches, so the mark is updated for every row, whether its type is
        // recognized or not.
        if (item.isEnabled()) {
            holder.select.setImageResource(R.drawable.list_checked);
        } else {
            holder.select.setImageResource(R.drawable.list_check);
        }
    }

    /**
     * An inner class holding the four child views, looked up once per inflated row.
     */
    public class CleanDetailViewHolder {

        public ImageView icon;
        public ImageView select;
        public TextView title;
        public TextView size;
    }
}

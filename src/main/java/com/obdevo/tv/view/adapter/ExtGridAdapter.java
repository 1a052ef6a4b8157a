/*
 * Lays out ExtItem entries as grid cells with a poster, an optional small icon and a title.
 * newHolder finds each cell's views once. bindData then either shows a local drawable as the
 * poster and loads the icon from its URL on top, or loads the poster from its URL. Items without a
 * title are not bound.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.util.ImageLoadUtils;

public class ExtGridAdapter extends ViewHolderAdapter {
    /**
     * Universal Image Loader options shared by every cell. The ext_loading drawable is shown while
     * loading, for an empty URI and on failure, and results are cached in memory and on disk.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
            .showImageOnLoading(R.drawable.ext_loading)
            .showImageForEmptyUri(R.drawable.ext_loading)
            .showImageOnFail(R.drawable.ext_loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    public void bindView(int pos, Object viewHolder, Object extItem) {
        bindData(pos, (ExtViewHolder) viewHolder, (ExtItem) extItem);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public ExtGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.ext_grid_item, viewGroup, false);
    }

    public ExtViewHolder newHolder(View view) {
        ExtViewHolder holder = new ExtViewHolder();
        holder.posterView = (ImageView) view.findViewById(R.id.poster);
        holder.iconView = (ImageView) view.findViewById(R.id.icon);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        return holder;
    }

    public void bindData(int pos, ExtViewHolder holder, ExtItem extItem) {
        // A null holder, null item or empty title skips the whole bind, so a recycled cell keeps
        // whatever the previous item drew.
        if (holder != null && extItem != null && !TextUtils.isEmpty(extItem.title)) {
            // The icon starts hidden and is shown again only when a local drawable and an icon URL
            // are both present. For example, an item with only posterUrl ends with the icon gone.
            holder.iconView.setVisibility(View.GONE);
            if (extItem.iconDrawable != null) {
                holder.posterView.setImageDrawable(extItem.iconDrawable);
                if (extItem.iconUrl != null) {
                    ImageLoadUtils.displayImage(extItem.iconUrl, holder.iconView, displayOptions);
                    holder.iconView.setVisibility(View.VISIBLE);
                }
            } else {
                ImageLoadUtils.displayImage(extItem.posterUrl, holder.posterView, displayOptions);
            }
            holder.nameView.setText(extItem.title);
        }
    }

    public class ExtViewHolder {
        public ImageView posterView;
        public ImageView iconView;
        public TextView nameView;
    }

    /**
     * Plain data for one cell. Whether iconDrawable is null decides which of the two URLs bindData
     * loads.
     */
    public static class ExtItem {
        public String title;
        public Drawable iconDrawable;
        public String iconUrl;
        public String posterUrl;
        public Object extra;
    }
}

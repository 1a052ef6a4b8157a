/*
 * Shows SMB network entries as tiles with a name, an icon and a tile background. newHolder also
 * keeps the row's root view so bindData can change its background. bindData picks between an "add
 * device" tile and an ordinary share, and for shares between a locked and an open icon.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.view.model.SmbItem;

public class SmbAdapter extends ViewHolderAdapter {
    @Override
    public void bindView(int pos, Object viewHolder, Object smbItem) {
        bindData(pos, (SmbViewHolder) viewHolder, (SmbItem) smbItem);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public SmbAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.smb_item, viewGroup, false);
    }

    public SmbViewHolder newHolder(View view) {
        SmbViewHolder holder = new SmbViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.item_smb_name);
        holder.iconView = (ImageView) view.findViewById(R.id.item_smb_icon);
        // The root view is kept because the background is set on the whole tile, not on a child
        // view.
        holder.itemView = view;
        return holder;
    }

    public void bindData(int pos, SmbViewHolder holder, SmbItem smbItem) {
        // Items with an empty name are skipped, leaving a recycled tile as it was.
        if (holder != null && smbItem != null && !TextUtils.isEmpty(smbItem.name)) {
            holder.nameView.setText(smbItem.name);
            // Both branches set icon and background, so switching a recycled tile between the add
            // entry and a share leaves nothing behind.
            if (smbItem.isAddDevice) {
                holder.iconView.setImageResource(R.drawable.smb_add_device);
                holder.itemView.setBackgroundResource(R.drawable.smb_add_bg);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.smb_bg);
                // The locked flag matters only for ordinary shares; the add entry does not read
                // it.
                if (smbItem.locked) {
                    holder.iconView.setImageResource(R.drawable.smb_lock);
                } else {
                    holder.iconView.setImageResource(R.drawable.smb);
                }
            }
        }

    }

    public class SmbViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View itemView;
    }
}

/*
 * Shows InstalledApp entries as icon-and-name grid cells. inflateView inflates
 * uninstall_grid_item, newHolder finds the APK icon and name views once per cell, and bindView
 * casts its arguments before bindData copies app.name and app.icon into them.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.app.InstalledApp;

public class UninstallGridAdapter extends ViewHolderAdapter {
    @Override
    public void bindView(int pos, Object holder, Object appInfo) {
        bindData(pos, (UninstallViewHolder) holder, (InstalledApp) appInfo);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public UninstallGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup grid) {
        return inflater.inflate(R.layout.uninstall_grid_item, grid, false);
    }

    public UninstallViewHolder newHolder(View view) {
        UninstallViewHolder holder = new UninstallViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.install_item_icon_apk);
        holder.nameView = (TextView) view.findViewById(R.id.install_item_name);
        return holder;
    }

    public void bindData(int pos, UninstallViewHolder holder, InstalledApp app) {
        // A null holder or app skips the bind and leaves the cell as it was.
        if (holder != null && app != null) {
            holder.nameView.setText(app.name);
            // The drawable is set even when it is null, which clears a recycled cell's icon
            // instead of leaving the previous app's.
            holder.iconView.setImageDrawable(app.icon);
        }
    }

    public class UninstallViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}

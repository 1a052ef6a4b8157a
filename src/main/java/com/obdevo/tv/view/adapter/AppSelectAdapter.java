/*
 * Shows installed apps as icon-and-name rows to pick from. inflateView inflates app_select_item,
 * newHolder looks up the icon and name views once per row, and bindView casts its arguments to the
 * holder and an InstalledApp before bindData fills the views in.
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
import com.obdevo.tv.util.ImageLoadUtils;

public class AppSelectAdapter extends ViewHolderAdapter {
    @Override
    public void bindView(int position, Object viewHolder, Object appInfo) {
        // The casts throw ClassCastException if the list holds anything other than InstalledApp
        // items.
        bindData(position, (AppSelectViewHolder) viewHolder, (InstalledApp)appInfo);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public AppSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.app_select_item, viewGroup, false);
    }

    public AppSelectViewHolder newHolder(View view) {
        AppSelectViewHolder holder = new AppSelectViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.item_icon);
        holder.nameView = (TextView) view.findViewById(R.id.item_name);
        return holder;
    }

    public void bindData(int position, AppSelectViewHolder holder, InstalledApp appInfo) {
        // The drawable is set first, even when it is null, so a recycled row loses its old icon
        // before the server poster is requested.
        holder.iconView.setImageDrawable(appInfo.icon);
        if (appInfo.icon == null) {
            // A recommended app that is not installed shows its icon from the server.
            ImageLoadUtils.displayImage(appInfo.posterUrl, holder.iconView, null);
        }
        holder.nameView.setText(appInfo.name);
    }

    public class AppSelectViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}

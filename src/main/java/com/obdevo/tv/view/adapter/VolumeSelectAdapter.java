/*
 * Shows storage volumes as selectable rows with a name, used and total size, a percentage and a
 * round progress bar. newHolder finds the five views once per row. bindData fills them from a
 * VolumeItem and shows the check mark only when item.selected is true.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.view.component.RoundProgressBar;
import com.obdevo.tv.view.model.VolumeItem;

public class VolumeSelectAdapter extends ViewHolderAdapter {

    @Override
    public void bindView(int pos, Object viewHolder, Object item) {
        bindData(pos, (VolumeViewHolder) viewHolder, (VolumeItem) item);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public VolumeSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.select_volume_item, viewGroup, false);
    }

    public VolumeViewHolder newHolder(View view) {
        VolumeViewHolder holder = new VolumeViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.volume_name);
        holder.sizeView = (TextView) view.findViewById(R.id.volume_size);
        holder.percentView = (TextView) view.findViewById(R.id.volume_percent);
        holder.progressBar = (RoundProgressBar) view.findViewById(R.id.volume_progress);
        holder.selectView = view.findViewById(R.id.item_select);
        return holder;
    }

    public void bindData(int pos, VolumeViewHolder viewHolder, VolumeItem item) {
        if (viewHolder != null && item != null) {
            viewHolder.nameView.setText(item.name);
            // Both sizes are inserted in their string form, e.g. "3.2 GB" and "16 GB" render as "[
            // 3.2 GB / 16 GB ]".
            viewHolder.sizeView.setText(String.format("[ %s / %s ]",
                    item.usedSize, item.totalSize));
            // The same percent drives the label and the bar, e.g. 45 shows "45%" and is passed to
            // setProgress as 45.
            viewHolder.percentView.setText(item.percent + "%");
            viewHolder.progressBar.setProgress(item.percent);
            // Both branches set visibility, so a recycled row that was selected loses its mark.
            viewHolder.selectView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        }
    }

    public class VolumeViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public TextView percentView;
        public RoundProgressBar progressBar;
        public View selectView;
    }
}

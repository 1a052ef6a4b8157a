/*
 * Binds download tasks to rows of the download list. The base adapter inflates aria_down_item, and
 * buildHolder caches the row's views in a holder. updateItemState fills the icon, status, speed,
 * progress bar and percent from the task's state, then sets name, path and size for every state. A
 * volatile refreshing flag, set from outside, marks a reload in progress.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.view.model.AriaDownItem;

public class AriaDownAdapter extends ViewHolderAdapter<AriaDownItem,AriaDownAdapter.AriaDownViewHolder>{



    @Override
    public void bindView(int position,AriaDownViewHolder holder, AriaDownItem content) {

        updateItemState(position,holder,content);
    }

    @Override
    public AriaDownViewHolder createViewHolder(View v) {

        return buildHolder(v);
    }

    /**
     * Marked volatile so a value written on one thread is seen by readers on another.
     */
    private volatile boolean refreshing;

    public AriaDownAdapter(Context context) {
        super(context);
    }

    /** True while a reload of the task list is on its way to this adapter. */
    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public View inflateView(LayoutInflater inflater,ViewGroup rootView) {
        return inflater.inflate(R.layout.aria_down_item,rootView,false);
    }


    /**
     * Looks each child up by id once; ViewHolderAdapter.getView stores the holder as the view's
     * tag and reuses it when the row is recycled.
     */
    public AriaDownViewHolder buildHolder(View rootView) {

        AriaDownViewHolder holder = new AriaDownViewHolder();
        holder.icon = (ImageView) rootView.findViewById(R.id.icon);
        holder.name = (TextView) rootView.findViewById(R.id.name);
        holder.path = (TextView) rootView.findViewById(R.id.path);
        holder.size = (TextView) rootView.findViewById(R.id.size);
        holder.speed = (TextView) rootView.findViewById(R.id.speed);
        holder.progress= (ProgressBar) rootView.findViewById(R.id.progress);
        holder.percent = (TextView) rootView.findViewById(R.id.percent);
        holder.status = (TextView) rootView.findViewById(R.id.status);
        holder.root = rootView;
        return holder;
    }

    /**
     * Rows are recycled, so each state branch sets the visibility of speed, progress and percent
     * explicitly; a branch that skipped one would show the previous row's view state.
     */
    public void updateItemState(int position,AriaDownViewHolder holder,AriaDownItem item) {

        // Any state without a case here leaves the icon, status and the three progress views as
        // the recycled row last had them.
        switch (item.task.getState()) {
            // Pending shares the Running branch, so a waiting task shows the downloading icon,
            // remaining time and speed.
            case Pending: // 等待中
            case Running: // 运行中
                holder.icon.setImageResource(R.drawable.down_state_downing);
                holder.status.setText(GlobalApplication.instance.getString(R.string.down_status_remain) + " " + item.task.getRemainingTime());
                holder.speed.setText(item.task.getSpeed());
                holder.progress.setProgress(item.task.getProgress());
                // The progress drawable is set on each bind because Paused swaps a different one
                // onto the same recycled bar.
                holder.progress.setProgressDrawable(GlobalApplication.instance.getResources().getDrawable(R.drawable.aria_down_progress_active));
                // Percent is the raw getProgress() value followed by a percent sign; for example,
                // progress 42 shows "42%".
                holder.percent.setText(item.task.getProgress() + "%");
                // 设置可见性
                holder.speed.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.percent.setVisibility(View.VISIBLE);
                break;
            case Paused: // 暂停中
                holder.icon.setImageResource(R.drawable.down_state_pause);
                // Paused still writes the speed text but hides it.
                holder.status.setText(R.string.down_status_pause);
                holder.speed.setText(item.task.getSpeed());
                holder.progress.setProgress(item.task.getProgress());
                holder.progress.setProgressDrawable(GlobalApplication.instance.getResources().getDrawable(R.drawable.aria_down_progress_stop));
                holder.percent.setText(item.task.getProgress() + "%");
                // 设置可见性
                holder.speed.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.percent.setVisibility(View.VISIBLE);
                break;
            // Success and Fail hide all three progress views and leave their old text and bar
            // value in place.
            case Success: // 已完成
                holder.icon.setImageResource(R.drawable.down_state_complete);
                holder.status.setText(R.string.down_status_complete);
                // 设置可见性
                holder.speed.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.percent.setVisibility(View.GONE);
                break;
            case Fail: // 失败
                holder.icon.setImageResource(R.drawable.down_state_fail);
                holder.status.setText(R.string.down_status_fail);
                // 设置可见性
                holder.speed.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.percent.setVisibility(View.GONE);
                break;
        }
        // Name, path and size are set after the switch, so they refresh for every state.
        holder.name.setText(item.task.getName());
        holder.path.setText(GlobalApplication.instance.getString(R.string.down_path_title) + " " + item.task.getPath());
        holder.size.setText(item.task.getSize());
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class AriaDownViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView path;
        public TextView size;
        public TextView speed;
        public ProgressBar progress;
        public TextView percent;
        public TextView status;
        public View root;
    }

}

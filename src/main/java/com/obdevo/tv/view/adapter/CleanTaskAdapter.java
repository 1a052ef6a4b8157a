/*
 * Shows one row per cleaning category with its title, progress text, selected count and a detail
 * icon. bindItem picks the state text from the task's state and from whether it is selectable. The
 * detail icon's visibility depends on the shared CleanController being in the Scanned state.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.clean.CleanController;
import com.obdevo.tv.business.clean.CleanTypes;
import com.obdevo.tv.business.clean.group.CleanTask;

/**
 * 清理任务adapter
 */
public class CleanTaskAdapter extends ViewHolderAdapter<CleanTask,CleanTaskAdapter.CleanTaskViewHolder> {



    /**
     * Read on every bind, so rows reflect the controller's current work state; it must be
     * non-null, since bindItem calls it without a check.
     */
    private CleanController controller;


    @Override
    public void bindView(int position, CleanTaskViewHolder holder, CleanTask content) {
        bindItem(position,holder,content);
    }

    @Override
    public CleanTaskViewHolder createViewHolder(View v) {
        return buildHolder(v);
    }

    public CleanTaskAdapter(Context context,CleanController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public View inflateView(LayoutInflater inflater,ViewGroup rootView) {
        return inflater.inflate(R.layout.clean_task_item,rootView,false);
    }


    public CleanTaskViewHolder buildHolder(View itemView) {
        CleanTaskViewHolder holder = new CleanTaskViewHolder();
        holder.count = (TextView) itemView.findViewById(R.id.item_count);
        holder.icon = (ImageView) itemView.findViewById(R.id.item_detail);
        holder.state = (TextView) itemView.findViewById(R.id.item_state);
        holder.title = (TextView) itemView.findViewById(R.id.item_title);

        return holder;
    }

    public void bindItem(int position,CleanTaskViewHolder holder,CleanTask item) {

        // A null holder or item returns early and leaves the row untouched.
        if (holder == null || item == null) {
            return;
        }
        holder.title.setText(getCategoryTitle(item));
        if (item.getState() == CleanTypes.ItemState.Doing) {
            // 正在扫描或清理
            if (item.isSelectable()) {
                holder.state.setText(R.string.clean_state_cleaning);
            } else {
                holder.state.setText(R.string.clean_state_scanning);
            }
            // The count is cleared while the task runs or waits, so a recycled row does not show
            // an old count.
            holder.count.setText("");
        } else if (item.getState() == CleanTypes.ItemState.ToDo) {
            // 等待扫描或清理
            if (item.isSelectable()) {
                holder.state.setText(R.string.clean_task_wait_clean);
            } else {
                holder.state.setText(R.string.clean_task_wait_scan);
            }
            holder.count.setText("");
        } else {
            // 已经完成
            if (item.hasContent()) {
                // clean_item_count_str is used as a format pattern with getSelectedCount() as its
                // one argument.
                holder.count.setText(String.format(getContext().getString(
                        R.string.clean_item_count_str), item.getSelectedCount()));
            } else {
                holder.count.setText("");
            }
            holder.state.setText(android.text.format.Formatter.formatFileSize(getContext(),
                    item.getSelectedSize()));
        }

        // The icon is made INVISIBLE, not GONE, so it keeps its space and the row layout does not
        // shift.
        if (controller.getState() == CleanTypes.WorkState.Scanned &&
                item.hasContent()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps each category to its title string; an unmatched or null category gives an empty title.
     */
    public String getCategoryTitle(CleanTask item) {
        String title;
        CleanTypes.CleanCategory type = item.getType();
        if (type == CleanTypes.CleanCategory.AppCache) {
            title = getContext().getString(R.string.clean_process_system_cache);
        } else if (type == CleanTypes.CleanCategory.ApkFile) {
            title = getContext().getString(R.string.clean_process_app);
        } else if (type == CleanTypes.CleanCategory.BigOutdated) {
            title = getContext().getString(R.string.clean_process_deep);
        } else if (type == CleanTypes.CleanCategory.AppRemain) {
            title = getContext().getString(R.string.clean_process_soft);
        } else if (type == CleanTypes.CleanCategory.AdLog) {
            title = getContext().getString(R.string.clean_process_log);
        } else if (type == CleanTypes.CleanCategory.Memory) {
            title = getContext().getString(R.string.clean_process_memory);
        } else if (type == CleanTypes.CleanCategory.AppRubbish) {
            title = getContext().getString(R.string.clean_process_rubbish);
        } else {
            title = "";
        }
        return title;
    }


    public class CleanTaskViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView state;
        public TextView count;
    }
}

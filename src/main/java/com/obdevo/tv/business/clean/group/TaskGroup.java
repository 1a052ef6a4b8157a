/*
 * Base class for scanning groups. The selected totals skip items already marked Done, so cleaned
 * sets leave the selection but stay in the list. A group is never selectable as a whole.
 */
package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.business.clean.CleanTypes.ItemState;
import com.obdevo.tv.business.clean.TaskSet;

import java.util.List;

/**
 * 选中的统计不计算已完成的子项；
 */
public abstract class TaskGroup extends CleanTask {
    @Override
    public long getSelectedSize() {
        long result = 0;
        if (enabled) {
            List<TaskSet> items = getItems();
            if (items != null && items.size() > 0) {
                for (TaskSet item : items) {
                    result += item.isEnabled() && item.state != ItemState.Done ? item.totalSize
                            : 0;
                }
            }
        }
        return result;
    }

    @Override
    public int getSelectedCount() {
        int result = 0;
        if (enabled) {
            List<TaskSet> items = getItems();
            if (items != null && items.size() > 0) {
                for (TaskSet item : items) {
                    // Same rule as getSelectedSize, so the example above counts 1.
                    result += item.isEnabled() && item.state != ItemState.Done ? 1 : 0;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}

package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.business.clean.TaskSet;

import java.util.Comparator;

/**
 * 按大小从大到小排序
 */
class SizeComparator implements Comparator {
    final TaskGroup task;

    SizeComparator(TaskGroup task) {
        this.task = task;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((TaskSet) o1, (TaskSet) o2);
    }

    public int compareItems(TaskSet item1, TaskSet item2) {
        // Sorts by totalSize in descending order: a positive result puts item1 after item2.
        // Long.compare keeps the sign right when sizes differ by 2 GiB or more.
        return Long.compare(item2.totalSize, item1.totalSize);
    }
}

package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.business.clean.TaskSet;

import java.util.Comparator;

/**
 * apk的顺序：旧-》安装-》升级-》普通，同一类型再按大小从大到小；
 */
class ApkComparator implements Comparator {
    final ApkFileTask task;

    ApkComparator(ApkFileTask task) {
        this.task = task;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((TaskSet) o1, (TaskSet) o2);
    }

    public int compareItems(TaskSet item1, TaskSet item2) {
        ApkFileTask.ApkItem apk1 = (ApkFileTask.ApkItem) item1;
        ApkFileTask.ApkItem apk2 = (ApkFileTask.ApkItem) item2;
        int priors1 = ApkFileTask.getPriority(apk1);
        int priors2 = ApkFileTask.getPriority(apk2);

        // Type decides first. Example: Old vs Install gives -10, so Old comes first.
        int diff = priors2 - priors1;

        // With equal priority the larger item comes first; equal size and type compare as 0.
        return diff != 0 ? diff : Long.compare(item2.totalSize, item1.totalSize);
    }
}

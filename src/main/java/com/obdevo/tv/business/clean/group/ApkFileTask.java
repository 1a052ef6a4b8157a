/*
 * Lists the APK and GPK files that CategoryLoader returns, with one ApkItem for each file and its
 * install state. performClean merges the two lists and scans each file's path for its size entry,
 * keeping only the files the scan finds. Items for old or already installed packages start
 * enabled. ApkComparator then orders them by getPriority (Old, Install, New, Normal) and, within
 * one state, by size from largest to smallest.
 */
package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.business.app.InstallStatus;
import com.obdevo.tv.business.category.CategoryLoader;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.scan.MediaScanner;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;
import com.obdevo.tv.business.clean.TaskSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * 设计：
 * -直接使用InstallStatus，不修改，也不复制；
 * </pre>
 */
public class ApkFileTask extends TaskGroup {

    @Override
    public CleanCategory getType() {
        return CleanCategory.ApkFile;
    }

    @Override
    protected boolean performClean() {
        items = new ArrayList<TaskSet>();
        // Each element of these lists is later read both as InstallStatus and as FileInfo.
        List list = CategoryLoader.getInstance().loadCategoryItems(MediaScanner
                .ScanType.Apk, FileSorter.FileFilterType.name, null, null);
        List infos = CategoryLoader.getInstance().loadCategoryItems(MediaScanner
                .ScanType.Gpk, FileSorter.FileFilterType.name, null, null);
        // When both lists have entries, the GPK items are appended to the APK list, and that list
        // becomes infos. If the APK list is null, infos stays the GPK list alone.
        if (infos != null && infos.size() > 0) {
            if (list != null) {
                list.addAll(infos);
                infos = list;
            }
        } else {
            // With no GPK items, infos is the APK list, which may itself be null or empty.
            infos = list;
        }

        if (infos != null && infos.size() > 0) {
            int size = infos.size();
            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    // A cancel returns false with items holding only the files added so far,
                    // unsorted.
                    return false;
                }

                InstallStatus status = (InstallStatus) infos.get(i);
                ApkItem item = new ApkItem();
                item.setName(status.displayName);
                item.setPath(status.path);
                item.type = status.state;
                // Only the Old and Install states start enabled; see isDefaultSelected.
                item.setEnabled(item.isDefaultSelected(item.type));

                String path = ((FileInfo) infos.get(i)).path;
                setLabel(path);
                OperationItem entry = FileUtils.scanPath(path);
                // A file the scan cannot find is left out of the list entirely.
                if (entry != null) {
                    item.addItem(entry);
                    items.add(item);
                    onItemChanged(item);
                }
            }

            // Collections.sort is stable, so items with the same state and size keep their load
            // order.
            Collections.sort(items, new ApkComparator(this));
        }
        return true;
    }

    /**
     * A higher number sorts earlier, because ApkComparator subtracts the first item's priority
     * from the second's; Old (40) against New (20) gives -20, so Old goes first.
     */
    static int getPriority(ApkItem apk) {
        int sort = 0;
        switch (apk.type) {
            case Install:
                sort = 30;
                break;
            case Normal:
                sort = 10;
                break;
            case New:
                sort = 20;
                break;
            case Old:
                sort = 40;
                break;
            default:
                // Any state other than these four throws, and that aborts the sort in
                // performClean.
                throw new UnsupportedOperationException();
        }
        return sort;
    }

    public class ApkItem extends SizedTaskSet {
        /**
         * apk的安装状态
         */
        public InstallStatus.InstallState type;

        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Tests the state passed in, not this item's own type field.
         */
        public boolean isDefaultSelected(InstallStatus.InstallState state) {
            boolean open = false;
            if (state == InstallStatus.InstallState.Old || state == InstallStatus.InstallState.Install) {
                // 只清理旧版和已安装两种类型
                open = true;
            }
            return open;
        }
    }
}

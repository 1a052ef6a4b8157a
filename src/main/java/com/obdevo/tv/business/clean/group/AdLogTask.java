/*
 * Scans storage for the ad log files listed in the bundled asset clean/ad_log_file, and groups
 * what it finds into one AdLogItem for each listed name. performClean reads the list through
 * readAdLogs. It then checks each entry's path on every storage volume with FileUtils.scanPath and
 * sorts the items it found from largest to smallest. When the scan runs to the end, enabled shows
 * whether anything was found.
 */
package com.obdevo.tv.business.clean.group;

import android.content.Context;
import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.bean.clean.AdLogBean;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;
import com.obdevo.tv.business.clean.TaskSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * 功能：
 * -广告日志；
 * 设计：
 * -要扫描的路径从assets中的clean/ad_log_file读取；
 * -相对路径在每个存储路径下查找；
 * </pre>
 */
public class AdLogTask extends TaskGroup {

    @Override
    public CleanCategory getType() {
        return CleanCategory.AdLog;
    }

    @Override
    protected boolean performClean() {
        // Replaces the list from any earlier run, so each scan starts empty.
        items = new ArrayList<TaskSet>();

        List<AdLogBean> adLogs = readAdLogs();
        if (adLogs != null && adLogs.size() > 0) {

            String[] paths = StorageUtils.getVolumePaths();
            // With no volume to resolve paths against, the method returns false. The task is then
            // not marked completed and its enabled flag is left unchanged.
            if (paths == null || paths.length == 0) {
                return false;
            }
            int size = adLogs.size();
            for (int i = 0; i < size; i++) {
                // Checked once for each listed entry. A cancel returns false, leaves items holding
                // only the entries found so far, and skips the sort.
                if (isCancelled()) {
                    return false;
                }

                AdLogBean bean = adLogs.get(i);
                AdLogItem adItem = new AdLogItem();
                adItem.setName(bean.getName());

                // A relative path is tried under every volume; for example, two volumes give two
                // scans for one entry, and every hit goes into the same item.
                for (String storagePath : paths) {
                    String path = bean.getPath();
                    // A path that starts with the separator is used as it stands on each pass of
                    // this loop.
                    if (!path.startsWith(File.separator)) {
                        path = PathUtils.join(storagePath, path);
                    }
                    setLabel(path);
                    OperationItem item = FileUtils.scanPath(path);
                    // A null result means nothing to add; any non-null result enables the item.
                    if (item != null) {
                        adItem.addItem(item);
                        adItem.setEnabled(true);
                    }
                }

                // An entry with no hit on any volume is dropped rather than kept empty.
                if (adItem.getItems().size() > 0) {
                    items.add(adItem);
                    onItemChanged(adItem);
                }
            }

            if (items.size() > 0) {
                Collections.sort(items, new SizeComparator(this));
            }
        }
        // This is also reached when the asset yields no usable line, and enabled then becomes
        // false.
        enabled = items.size() > 0;
        return true;
    }

    /**
     * 读取广告文件
     * @return
     */
    private List<AdLogBean> readAdLogs() {
        // prepare has an empty body, so this only returns readAdLogFile's list.
        prepare();
        return readAdLogFile();
    }


    /**
     * 准备工作
     */
    private void prepare() {
    }

    /**
     * 读logfile文件
     * @return
     */
    private List<AdLogBean> readAdLogFile() {
        // The list is never null; it stays empty when the context is null or the asset cannot be
        // opened.
        List<AdLogBean> adLogs = new ArrayList<AdLogBean>();
        Context context = GlobalApplication.context;
        if (context != null) {
            adLogs.clear();
            BufferedReader reader = null;
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(context.getResources().getAssets().open
                        ("clean/ad_log_file"));
                reader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Each line is "name|path", and the pipe is escaped because split takes a
                    // regex. Fields after the second are ignored, and a line with fewer than two
                    // fields or with an empty name or path is skipped.
                    String[] fields = line.split("\\|");
                    if (fields != null && fields.length >= 2) {
                        AdLogBean bean = new AdLogBean();
                        String name = fields[0];
                        String path = fields[1];

                        bean.setName(name);
                        bean.setPath(path);

                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                            adLogs.add(bean);
                        }
                    }
                }

            } catch (IOException e) {
                // A read error is logged, and the lines parsed before it are still returned.
                LogUtils.logException(e);
            } finally {
                // Both readers are closed whether or not reading failed.
                FileUtils.closeQuietly(reader);
                FileUtils.closeQuietly(inputStreamReader);
            }
        }

        return adLogs;
    }

    /**
     * Holds every scan result found for one listed name, across all volumes.
     */
    public class AdLogItem extends SizedTaskSet {
    }
}

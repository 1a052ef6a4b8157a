/*
 * Finds junk that known apps leave on storage, using a bundled rule file in which each line names
 * an app, its package, a path and optionally an alias and a clean rule. Rules are grouped by app
 * name. Rules marked clean-if-uninstalled are first grouped by path and turned into a plain clean
 * or don't-clean decision from the install state of every package that shares the path. Each rule
 * path is then scanned on every storage volume, and paths that hold files and are marked clean are
 * registered on one AppRubbishItem per app. Items are reported as each app finishes, and the final
 * list is sorted with SizeComparator.
 */
package com.obdevo.tv.business.clean.group;

import android.content.Context;
import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.bean.clean.AppPathBean;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanAction;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;
import com.obdevo.tv.business.clean.TaskSet.Registration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRubbishScanTask extends TaskGroup {
    
    @Override
    public CleanCategory getType() {
        return CleanCategory.AppRubbish;
    }
    
    public class AppRubbishItem extends SizedTaskSet {
        /**
         * Copied from the first rule of the app's group.
         */
        public String packageName;
    };
    
    @Override
    protected boolean performClean() {
        items = new ArrayList<>();
        
        // The volume roots are needed to resolve rule paths that do not start with a separator.
        final String[] storageVolumes = StorageUtils.getVolumePaths(); 
        if (storageVolumes == null || storageVolumes.length == 0) {
            return false;
        }
        
        final List<AppPathBean> appList = loadPaths();
        if (appList == null || appList.size() == 0) {
            return false;
        }
        
        // groups maps an app name to its rules; uninstallGroups maps a path to every
        // clean-if-uninstalled rule that uses it, so a shared path is decided once for all its
        // packages.
        final Map<String, List<AppPathBean>> groups = new HashMap<String,List<AppPathBean>>();
        final Map<String, List<AppPathBean>> uninstallGroups = new HashMap<String,List<AppPathBean>>();
        for (AppPathBean app : appList) {
            if (app.getCleanLogic() == CleanAction.CleanIfUninstall) {
                List<AppPathBean> groupItems = uninstallGroups.get(app.getPath());
                if (groupItems == null) {
                    groupItems = new ArrayList<AppPathBean>();
                    uninstallGroups.put(app.getPath(), groupItems);
                }
                groupItems.add(app);
            } else {
                groupByName(groups, app.getAppName(), app);
            }
        }
        // A shared path is cleaned only when every package using it is uninstalled: with two
        // packages and one still installed, uninstalledCount is 1 of 2 and the result is
        // DontClean.
        for (Map.Entry<String, List<AppPathBean>> entry : uninstallGroups.entrySet() ) {
            List<AppPathBean> groupItems = entry.getValue(); 
            int uninstalledCount = 0;
            for (AppPathBean p : groupItems) {
                if (!PackageBusiness.getInstance().isInstalled(p.getPackageName())) {
                    ++uninstalledCount;
                }
            }
            
            // Only the first rule of each path group goes on, with its clean rule changed in
            // place; the app name, package and alias then come from that rule alone.
            AppPathBean p = groupItems.get(0);
            p.setCleanLogic(uninstalledCount == groupItems.size()? CleanAction.Clean : CleanAction.DontClean);
            groupByName(groups, p.getAppName(), p);
        }
        
        for (Map.Entry<String,List<AppPathBean>> entry : groups.entrySet()) {
            List<AppPathBean> app = entry.getValue();
            if (app == null || app.size() == 0) continue;
            
            // 按照app分组
            AppRubbishItem appItem = new AppRubbishItem();
            // The group's name and package come from its first rule, even if later rules in the
            // group carry another package.
            AppPathBean firstBean = app.get(0);
            appItem.packageName = firstBean.getPackageName();
            appItem.setName(firstBean.getAppName());
            
            for (AppPathBean bean : app) {
                // A relative path is tried under each volume, so "x/cache" on two volumes is
                // scanned as two paths; an absolute path is scanned once per volume unchanged.
                for (String volume : storageVolumes) {
                    String path = bean.getPath();
                    if (!path.startsWith(File.separator)) {
                        path = PathUtils.join(volume, path);
                    }
                    setLabel(path);
                    OperationItem item = FileUtils.scanPath(path);
                    // Paths that do not exist or hold no files are skipped before any registration
                    // is made.
                    if(item == null || item.count <= 0) {
                        continue;
                    }
                    
                    Registration registration = new Registration();
                    // By this point every clean-if-uninstalled rule has become Clean or DontClean,
                    // and only Clean rules go on; a registration with pinned false is never
                    // stored.
                    registration.pinned = (bean.getCleanLogic() == CleanAction.Clean);
                    if (!registration.pinned) {
                        continue;
                    }
                    registration.item = item;
                    // The alias is null when the rule line had only three fields.
                    registration.tag = bean.getAlias();
                    
                    boolean find = false;
                    final List<OperationItem> items = appItem.getItems();
                    if (items != null && items.size() > 0) {
                        for (OperationItem existing : items) {
                            // Matching on the scanned path stops the same path from being added
                            // twice, for example an absolute rule path scanned once for each
                            // volume.
                            if (existing.path.equals(item.path)) {
                                find = true;
                                break;
                            }
                        }
                    }
                    if (!find) {
                        // The registration and its item are added together so they stay paired.
                        appItem.register(registration);
                        appItem.addItem(item);
                    }
                }
            }
            
            // Apps whose paths all turned out empty or not cleanable are left out of the results.
            if (appItem.getItems().size() > 0) {
                items.add(appItem);
                onItemChanged(appItem);
            }
        }
        
        if (items.size() > 0) {
            // onItemChanged has already fired in discovery order; only the final list is sorted.
            Collections.sort(items, new SizeComparator(this));
        }
        
        return true;
    }
    
    /**
     * Appends the rule to the list stored under name, creating that list on first use.
     */
    private void groupByName(Map<String, List<AppPathBean>> groups, String name, AppPathBean bean) {
        List<AppPathBean> groupItems = groups.get(name);
        if (groupItems == null) {
            groupItems = new ArrayList<AppPathBean>();
            groups.put(name, groupItems);
        }
        groupItems.add(bean);
    }
    
    /**
     * Runs prepare first and then parses the rule file.
     */
    private List<AppPathBean> loadPaths() {
        prepare();
        return readPathFile();
    }
    
    private void prepare() {
    }
    
    // Name|Package|Path[|Alias[|CleanLogic]]
    private List<AppPathBean> readPathFile() {
        // Reads the bundled asset line by line and returns one AppPathBean per usable line, with
        // an empty list when there is no context and a partial list after a logged IOException.
        BufferedReader br = null;
        InputStreamReader inputReader = null;
        List<AppPathBean> pathList = new ArrayList<AppPathBean>();
        Context context = GlobalApplication.context;
        if(context == null)
            return pathList;
        
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open("clean/app_rubbish_path_file"));
            br = new BufferedReader(inputReader);
            String str = "";
            while ((str = br.readLine()) != null)  {
                String[] bilibiliTransFields = null;
                // The pipe is escaped because split takes a regex; String.split also drops
                // trailing empty fields, so "A|b|" gives two fields and is skipped.
                bilibiliTransFields = str.split("\\|");
                if (bilibiliTransFields == null || bilibiliTransFields.length < 3) {
                    continue;
                }
                
                AppPathBean bean = new AppPathBean();
                String name = bilibiliTransFields[0];
                bean.setPackageName(bilibiliTransFields[1]);
                bean.setAppName(name);
                bean.setPath(bilibiliTransFields[2]);
                if (bilibiliTransFields.length > 3) {
                    bean.setAlias(bilibiliTransFields[3]);
                }
                // The fifth field is compared case-insensitively, so "CLEAN" gives Clean,
                // "dontclean" gives DontClean and any other text gives CleanIfUninstall.
                if (bilibiliTransFields.length > 4) {
                    String logic = bilibiliTransFields[4].toLowerCase();
                    if (logic.equals(CleanAction.Clean.name().toLowerCase())) {
                        bean.setCleanLogic(CleanAction.Clean);
                    } else if (logic.equals(CleanAction.DontClean.name().toLowerCase())) {
                        bean.setCleanLogic(CleanAction.DontClean);
                    } else {
                        bean.setCleanLogic(CleanAction.CleanIfUninstall);
                    }
                }
                // A line with an empty middle field, such as "A|b||x", has an empty path and is
                // dropped.
                if (!TextUtils.isEmpty(bean.getPath())) {
                    pathList.add(bean);
                }
                
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            FileUtils.closeQuietly(br);
            FileUtils.closeQuietly(inputReader);
        }
        return pathList;
    }
}

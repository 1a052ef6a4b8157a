/*
 * Finds leftover folders of apps that are no longer installed: it lists the entries under
 * Android/data and Android/obb on external storage and keeps those whose name matches no installed
 * package and no name from a bundled asset list. Each leftover is sized with FileUtils.scanPath
 * and becomes one AppRemainItem, which is reported through onItemChanged as it is found.
 * Cancellation is checked between stages and on each leftover, and a cancelled run returns false
 * with the items found so far still in place.
 */
package com.obdevo.tv.business.clean.group;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRemainTask extends TaskGroup {

	@Override
	public CleanCategory getType() {
		return CleanCategory.AppRemain;
	}
	
	public class AppRemainItem extends SizedTaskSet {}
	
	@Override
	protected boolean performClean() {
		// The list is replaced on every run, so a second run never shows results from the first.
		items = new ArrayList<>();
        // Any state other than mounted, such as read-only, ends the run because nothing could be
        // deleted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File externalFile = Environment.getExternalStorageDirectory();
        if (externalFile == null || !externalFile.exists()) {
            return false;
        }
        
        // 1. 生成扫描路径
        List<File> searchPaths = new ArrayList<File>();
        // Becomes true once either folder exists as a directory, so the scan goes on if only one
        // of the two is present.
        boolean isFileExist = false;
        // 1.1 external
        File file = new File(PathUtils.join(externalFile.getPath(), "Android/data"));
        searchPaths.add(file);
        file = new File(PathUtils.join(externalFile.getPath(), "Android/obb"));
        searchPaths.add(file);
        
        // 确保searchPaths中有目录存在
        for (File searchPath : searchPaths) {
            if (searchPath.exists() && searchPath.isDirectory()) {
                isFileExist = true;
                break;
            }
        }
        if(!isFileExist) {
            return false;
        }
        
        // 2. 获取系统中安装的程序列表
        List<ApplicationInfo> list = GlobalApplication.context.getPackageManager().getInstalledApplications(0);
        if(list == null || list.size() == 0) {
            return false;
        }
        
        if (isCancelled()) return false;
        
        // 3. 格式化安装程序列表为map
        final Map<String, String> installedPackages = new HashMap<String, String>();
        for (ApplicationInfo info : list) {
            installedPackages.put(info.packageName, "");
        }
        
        // 4. 插入黑名单白名单（避免误删）
        List<String> whitePackages = readBlackList();
        // Adding these names as if installed means a folder named after one of them is never
        // treated as a leftover.
        for (String packageName : whitePackages) {
            installedPackages.put(packageName, "");
        }
        
        if (isCancelled()) return false;
        // 5. 找出searchPath中残留的app列表
        List<File> remainPackages = new ArrayList<File>();
        // Each search folder is checked again because only one of them needs to exist; plain files
        // directly under it are collected as well as folders.
        for (File searchPath : searchPaths) {
            if(!searchPath.exists() || !searchPath.isDirectory()) {
                continue;
            }
            File[] dirs = searchPath.listFiles();
            if (dirs != null && dirs.length > 0) {
                java.util.Collections.addAll(remainPackages, dirs);
            }
        }
        
        if(remainPackages == null || remainPackages.size() == 0) {
            return false;
        }
        
        if (isCancelled()) return false;
        
        List<File> uninstalledDirs = new ArrayList<File>();
        // A folder is matched only by its exact name, for example Android/data/com.example.gone is
        // a leftover when no installed package or listed name is com.example.gone.
        for (File dir : remainPackages) {
            if(installedPackages.containsKey(dir.getName())) {
                continue;
            }
            uninstalledDirs.add(dir);
        }
        
        // 6. 为每个app创建一个cleaner
        int total = uninstalledDirs.size();
        for(int index = 0 ; index < total ; index ++ ) {
            if (isCancelled()) return false;
            File dir = uninstalledDirs.get(index);
            
            AppRemainItem remainItem = new AppRemainItem();
            remainItem.setName(dir.getName());
            String path = dir.getPath();
            // The label shows which path is being scanned while the loop runs.
            setLabel(path);
            OperationItem item = FileUtils.scanPath(path);
            // Set from the real entry type, since a leftover can be a plain file rather than a
            // folder.
            remainItem.setDirectory(dir.isDirectory());
            // An entry that scanPath returns null for is dropped and never reported.
            if(item != null) {
                remainItem.addItem(item);
                items.add(remainItem);
                onItemChanged(remainItem);
            }
        }
        
        return true;
	}

	/**
	 * Reads the bundled asset one package name per line, trimming each line and skipping blank
	 * lines and repeats, so "a", " a " and "" give the single name "a". The duplicate check scans
	 * the whole list for each line. With no context it returns an empty list, and an IOException
	 * is logged and whatever was read so far is returned.
	 */
	private List<String> readBlackList() {
        BufferedReader br = null;
        InputStreamReader inputReader = null;
        List<String> stringList = new ArrayList<String>();
        Context context = GlobalApplication.context;
        if(context == null)
            return stringList;
        
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open("clean/app_remain_cache_black_list"));
            br = new BufferedReader(inputReader);
            String str = "";
            while ((str = br.readLine()) != null)  {
                String packageName = str.trim();
                // 跳过空行和重复项
                if (TextUtils.isEmpty(packageName) || stringList.contains(packageName)) {
                    continue;
                }
                stringList.add(str.trim());
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            // Both readers are closed in finally so the asset stream is released on the error path
            // as well.
            FileUtils.closeQuietly(br);
            FileUtils.closeQuietly(inputReader);
        }
        return stringList;
    }
    
}

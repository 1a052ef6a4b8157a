/*
 * Lists running processes whose importance is below service level, one MemoryItem per process,
 * holding its pid, its packages and its Dalvik private dirty memory in bytes. Each item is
 * reported as it is built.
 */
package com.obdevo.tv.business.clean.group;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;

import java.util.ArrayList;
import java.util.List;

public class MemoryTask extends TaskGroup {

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public CleanCategory getType() {
        return CleanCategory.Memory;
    }
    
    @Override
    public int getSelectedCount() {
        // The whole category counts as one selection when it is enabled and found at least one
        // process.
        return enabled && getItems().size() > 0 ? 1 : 0 ;
    }
    
    public class MemoryItem extends SizedTaskSet {
        
        public int pid;
        public List<String> packageNames = new ArrayList<String>();
        
    }
    
    @Override
    protected boolean performClean() {
        items = new ArrayList<>();
        final ActivityManager activityManager = (ActivityManager)GlobalApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
        // 进程信息列表
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        
        if (processInfoList != null) {
            for (int i = 0; i < processInfoList.size(); i++) {
                ActivityManager.RunningAppProcessInfo process = processInfoList.get(i);
                String[] packages = processInfoList.get(i).pkgList;
                MemoryItem item = new MemoryItem();
                
                // A larger importance value means a less important process, so only processes
                // ranked below service level get their packages; the others keep an empty list and
                // are skipped below.
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    for (int j = 0; j < packages.length; j++) {
                        item.packageNames.add(packages[j]);
                    }
                }
                
                if(item.packageNames.size() > 0) {
                    item.pid = process.pid;
                    
                    // Asks for the memory of this one pid only.
                    Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{
                        process.pid
                    });
                    
                    if(memoryInfo != null && memoryInfo.length > 0) {
                        for (Debug.MemoryInfo mem : memoryInfo) {
                            // dalvikPrivateDirty is given in kB, so 2048 becomes 2,097,152 bytes;
                            // other memory kinds are not counted.
                            item.totalSize += mem.dalvikPrivateDirty * 1024l;
                        }
                    }
                    items.add(item);
                    onItemChanged(item);
                }
                
                
            }
            
        }
        // Returns true even when no process list was returned, leaving the list empty.
        return true;
    }

}

/*
 * Each volume is walked recursively by collectOldFiles, which returns only plain files past both
 * limits and checks isCancelled as it goes. Each file found is sized with FileUtils.scanPath,
 * wrapped in its own BigOutdatedItem and reported at once through onItemChanged. Only after all
 * volumes are done is the list sorted by BigFileComparator, so the reports arrive in walk order.
 */
package com.obdevo.tv.business.clean.group;

import android.util.Log;

import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.StorageUtils;
import com.obdevo.tv.business.category.OperationItem;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.SizedTaskSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists every file over 10 MB not modified for 7 days on each storage volume, one item per file,
 * largest first.
 */
public class BigOutdatedTask extends TaskGroup {
    
    /**
     * Class.toString gives "class " followed by the full class name.
     */
    static final String TAG = BigOutdatedTask.class.toString();
    
    @Override
    public CleanCategory getType() {
        return CleanCategory.BigOutdated;
    }
    
    public class BigOutdatedItem extends SizedTaskSet {};
    
    // 10MB
    private static final long MIN_FILE_SIZE = 10 * 1024 * 1024;
    // 7 days
    private static final long DAYS = 7 * 24 * 60 * 60 * 1000L;
    
    @Override
    protected boolean performClean() {
        items = new ArrayList<>();
        
        
        // Worked out once so that every volume is judged against the same moment.
        long cutoff = System.currentTimeMillis() - DAYS;
        
        // Cals a list of storage volumes
        final String[] storageVolumes = StorageUtils.getVolumePaths(); 
        if (storageVolumes == null || storageVolumes.length == 0) {
            return false;
        }
        
        for (int i = 0; i < storageVolumes.length; ++i) {
            if (isCancelled()) return false;
            String volume = storageVolumes[i];
            
            // A cancel during the walk returns null or a partial list; the check below ends the run.
            List<File> outdatedFiles = collectOldFiles(new File(volume), MIN_FILE_SIZE, cutoff, 0); 
            if (isCancelled()) return false;
            if (outdatedFiles == null || outdatedFiles.size() <= 0) continue;
            
            for (File bigFile : outdatedFiles) {
                if (isCancelled()) return false;
                BigOutdatedItem item = new BigOutdatedItem();
                // collectOldFiles returns only entries that are not directories.
                item.setDirectory(false);
                item.setName(bigFile.getName());
                String path = bigFile.getPath();
                setLabel(path);
                // A file that scanPath returns null for is left out of the results.
                OperationItem operation = FileUtils.scanPath(path);
                
                if(operation != null) {
                    item.addItem(operation);
                    items.add(item);
                    onItemChanged(item);
                }
            }
        }
        
        if (items.size() > 0) {
            Collections.sort(items, new BigFileComparator(this));
        }
        
        return true;
    }

    /**
     * Returns the matching files under file, or null when there are none. The volume root is level
     * 0, and any entry at level 20 or deeper is not examined. A missing path, an unreadable folder
     * and an empty folder all give null, the same as a folder with no matches.
     */
    private List<File> collectOldFiles(File file, long minSize, long cutoff, int level) {
        if (level + 1 > 20) {
            Log.e(TAG, "processDir 递归太多了");
            return null;
        }
        
        if (!file.exists()) {
            Log.e(TAG, "path not exist!");
            return null;
        }
        
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children == null || children.length <= 0) {
                return null;
            }
            List<File> result = new ArrayList<File>();
            for (int i = 0; i < children.length; i++) {
                // A cancel drops everything gathered in this folder so far.
                if (isCancelled()) return null;
                List<File> files = collectOldFiles(children[i], minSize, cutoff, level + 1);
                if (files == null || files.size() <= 0) {
                    continue;
                }
                result.addAll(files);
            }
            return result;
        }
        
        if (isCancelled()) return null;
        // Strictly greater: a file of exactly 10,485,760 bytes is left out; so is one changed
        // after the cut-off time.
        if (file.length() > minSize && file.lastModified() < cutoff) {
            List<File> result = new ArrayList<File>();
            result.add(file);
            return result;
        }
        
        return null;
    }
    
}

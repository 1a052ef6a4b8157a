package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.business.clean.TaskSet;

import java.util.Comparator;

/**
 * Orders task sets by totalSize, largest first; the scanner reference is kept but never read when
 * comparing.
 */
class CacheScannerComparator implements Comparator {
    CacheScannerComparator(AppCacheTask scanner) {
        this.scanner = scanner;
    }
    
    @Override
    public int compare(Object obj, Object obj2) {
        return compareBySize((TaskSet)obj,(TaskSet)obj2);
    }
    
    public int compareBySize(TaskSet cleaner, TaskSet cleaner2) {
        // Positive when the second set is larger: sizes 2 MB and 5 MB give a positive result, so 5
        // MB sorts first.
        int i = Long.compare(cleaner2.totalSize, cleaner.totalSize);
        return i;
    }
    
    final AppCacheTask scanner;
}

/*
 * Orders task sets by totalSize, largest first, by comparing the second argument's size with the
 * first's.
 */
package com.obdevo.tv.business.clean.group;

import com.obdevo.tv.business.clean.TaskSet;

import java.util.Comparator;

class BigFileComparator implements Comparator {
    
    BigFileComparator(BigOutdatedTask scanner)
    {
        this.scanner = scanner;
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast to TaskSet, so the list must hold only TaskSet objects.
        return compareBySize((TaskSet)o1,(TaskSet)o2);
    }
    
    public int compareBySize(TaskSet item1, TaskSet item2) {
        return Long.compare(item2.totalSize, item1.totalSize);
    }
    
    
    final BigOutdatedTask scanner;
}

/*
 * Holds the operation items of one clean step with its state, running flag, accumulated size and
 * enabled flag, plus at most one registration per item.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.category.OperationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务集合
 */
public class TaskSet {
    public static class Registration{
        public OperationItem item;
        public String tag;
        public boolean pinned;
    }
    
    // Keyed by the item itself: distinct items may share a hash code.
    private Map<OperationItem, Registration> registrations = new HashMap<OperationItem, Registration>();
    
    public CleanTypes.ItemState state = CleanTypes.ItemState.ToDo;
    public boolean running;
    public long totalSize;
    
    protected List<OperationItem> items = new ArrayList<OperationItem>();
    
    public List<OperationItem> getItems(){
        return items;
    }
    
    public OperationItem getFirstItem(){
        // Returns null rather than throwing when the set is empty.
        return items.size() > 0 ? items.get(0) : null;
    }
    
    private boolean enabled = true;
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }
    
    /**
     * Returns null for a null item or for one that was never registered.
     */
    public Registration findRegistration(OperationItem item){
        Registration res = null;
        if(item == null)
        {
            return res;
        }
        res = registrations.get(item);
        return res;
    }
    
    /**
     * Rejects a null registration, one without an item, and any later registration for an item
     * already present, so the first registration for an item is the one kept.
     */
    public boolean register(Registration r){
        if(r == null || r.item == null)
        {
            return false;
        }
        if(registrations.containsKey(r.item))
        {
            return false;
        }
        registrations.put(r.item, r);
        return true;
    }    
}

/*
 * A task set that also carries a name and a directory flag, and keeps totalSize in step with the
 * items it adds.
 */
package com.obdevo.tv.business.clean;

import com.obdevo.tv.business.category.OperationItem;

public class SizedTaskSet extends TaskSet
{
    
    protected String name;

    protected boolean directory;
    
    public void setDirectory(boolean directory){
        this.directory = directory;
    }
    
    public String getName(){
        return name;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public void addItem(OperationItem item)
    {
        if(item == null){
            assert(false);
        }
        else{            
            // A null item adds nothing; the assert fires only when assertions are enabled.
            totalSize += item.totalSize;
            items.add(item);
        }
    }
}

package com.obdevo.tv.business.event;

/**
 * Event carrying one integer count that cannot change after construction.
 */
public class IntValueEvent extends Event {

    private int count;

    public IntValueEvent(int count){
        super();
        this.count = count;
    }

    public int getCount(){
        return count;
    }
}

package com.obdevo.tv.business.event;

/**
 * Event carrying one integer value (a status code) that cannot change after construction.
 */
public class IntValueEvent extends Event {

    private int value;

    public IntValueEvent(int value){
        super();
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}

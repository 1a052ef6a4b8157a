package com.obdevo.tv.business.event;

/**
 * Event pairing an index with text.
 */
public class PositionTextEvent extends Event{

    public String text;
    public int index;

    public PositionTextEvent(int index, String text){
        super();
        this.text = text;
        this.index = index;
    }

}

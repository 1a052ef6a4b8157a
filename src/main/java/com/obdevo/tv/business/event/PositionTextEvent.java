package com.obdevo.tv.business.event;

/**
 * Event pairing an index with text. The constructor's path argument is stored as text.
 */
public class PositionTextEvent extends Event{

    public String text;
    public int index;

    public PositionTextEvent(int index, String path){
        super();
        this.text = path;
        this.index = index;
    }

}

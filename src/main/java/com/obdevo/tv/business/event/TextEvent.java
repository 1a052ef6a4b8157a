/*
 * Event carrying one string, held in a field named path.
 */
package com.obdevo.tv.business.event;

public class TextEvent extends Event{

    public String path;

    public TextEvent(String path){
        super();
        this.path = path;
    }

}

/*
 * Event with no data of its own beyond the handled flag inherited from Event.
 */
package com.obdevo.tv.business.event;

public class EmptyEvent extends Event {

    public EmptyEvent(){
        super();
    }

}

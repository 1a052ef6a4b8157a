/*
 * Base event type holding one handled flag that starts false and can only be set, never cleared.
 */
package com.obdevo.tv.business.event;

public class Event {
    private boolean handled;

    public Event(){

    }

    public boolean isHandled(){
        return handled;
    }

    public void markHandled(){
        handled = true;
    }
}

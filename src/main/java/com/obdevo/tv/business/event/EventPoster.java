/*
 * Static front to one shared Otto bus. Posting, registering and unregistering are each wrapped in
 * a task and handed to GlobalApplication.post rather than called on the bus directly. Null events
 * and subscribers are dropped silently.
 */
package com.obdevo.tv.business.event;

import com.obdevo.tv.GlobalApplication;

public final class EventPoster {

    /**
     * Package-private so that PostEventTask and the other task classes in this package can reach
     * it.
     */
    static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    public static void postEvent(Event event){
        if(event != null) {
            GlobalApplication.post(new PostEventTask(event));
        }
    }

    public static void register(Object subscriber){
        if(subscriber != null) {
            GlobalApplication.post(new RegisterTask(subscriber));
        }
    }

    public static void unregister(Object subscriber){
        if(subscriber != null) {
            GlobalApplication.post(new UnregisterTask(subscriber));
        }
    }

}

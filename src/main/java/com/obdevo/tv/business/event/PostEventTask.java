/*
 * Runnable that posts its stored event to EventPoster's shared bus when it runs.
 */
package com.obdevo.tv.business.event;

final class PostEventTask implements Runnable {

    final Event event;

    PostEventTask(Event event) {
        this.event = event;
    }

    @Override
    public void run() {
        EventPoster.bus.post(event);
    }
}

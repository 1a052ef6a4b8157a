package com.obdevo.tv.business.event;

/**
 * Runnable that hands one sticky object to the shared bus when run.
 */
final class PostStickyTask implements Runnable {

    final Object data;

    PostStickyTask(Object data) {
        this.data = data;
    }

    @Override
    public void run() {
        EventPoster.bus.register(data);
    }
}

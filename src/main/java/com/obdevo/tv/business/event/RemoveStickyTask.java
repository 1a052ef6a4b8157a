package com.obdevo.tv.business.event;

/**
 * Runnable that removes one sticky object from the shared bus when run.
 */
final class RemoveStickyTask implements Runnable {

    final Object data;

    RemoveStickyTask(Object data) {
        this.data = data;
    }

    @Override
    public void run() {
        EventPoster.bus.unregister(data);
    }
}

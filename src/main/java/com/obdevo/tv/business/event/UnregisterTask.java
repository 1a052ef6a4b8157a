package com.obdevo.tv.business.event;

/**
 * Runnable that unregisters one subscriber from the shared bus when run.
 */
final class UnregisterTask implements Runnable {

    final Object subscriber;

    UnregisterTask(Object subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        EventPoster.bus.unregister(subscriber);
    }
}

package com.obdevo.tv.business.event;

/**
 * Runnable that registers one subscriber on the shared bus when run.
 */
final class RegisterTask implements Runnable {

    final Object subscriber;

    RegisterTask(Object subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        EventPoster.bus.register(subscriber);
    }
}

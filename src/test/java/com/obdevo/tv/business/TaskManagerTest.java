/*
 * Checks how TaskManager delivers task results. A task runs off the main thread and its result
 * reaches the callback on the main looper. Enqueueing with cancel under an id that is still
 * running drops the earlier task's result. Tasks wait on a CountDownLatch, so a test decides when
 * each may finish, and settle pumps the main looper until the manager reports no workers.
 */
package com.obdevo.tv.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    private final TaskManager manager = new TaskManager() {
    };
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final List<Thread> callbackThreads = new ArrayList<Thread>();

    private TaskManager.Callback<String> callback() {
        return new TaskManager.Callback<String>() {
            @Override
            public void onResult(String obj) {
                // Recorded before the result, so callbackThreads.get(0) pairs with the first
                // result in the main-thread check.
                callbackThreads.add(Thread.currentThread());
                results.add(obj);
            }
        };
    }

    /**
     * A latch of 0 lets the task return at once; a latch of 1 holds it in call() until countDown,
     * so it stays running.
     */
    private static TaskManager.Task<String> task(final String value, final CountDownLatch gate) {
        return new TaskManager.Task<String>() {
            @Override
            public String call() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // cancelled: the result must not be delivered
                }
                return value;
            }
        };
    }

    /** Runs the main looper until no worker is left (background threads post their results). */
    private void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 500 times, 10 ms apart, about 5 s, then returns even if workers remain and
        // leaves the outcome to the assertions.
        for (int i = 0; i < 500 && manager.hasWorkers(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesCallbackOnMainThread() throws Exception {
        manager.execute(task("done", new CountDownLatch(0)), callback());
        settle();
        assertEquals(Collections.singletonList("done"), results);
        assertEquals(Looper.getMainLooper().getThread(), callbackThreads.get(0));
    }

    @Test
    public void enqueueWithCancelDropsEarlierTaskOfSameId() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        manager.enqueue(task("first", gate), callback(), 7, true);
        manager.enqueue(task("other id", new CountDownLatch(0)), callback(), 8, true);
        // Lets the enqueued tasks start, so id 7 is still running, held by its gate, when the
        // second id-7 task arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isRunning(7));
        manager.enqueue(task("second", new CountDownLatch(0)), callback(), 7, true);
        gate.countDown();
        settle();
        // Three tasks were enqueued but only two results arrive: the held "first" result is not
        // delivered.
        assertEquals(2, results.size());
        assertTrue(results.contains("second"));
        assertTrue(results.contains("other id"));
    }
}

/*
 * Runs the Aria-backed download manager against a local file server that serves a 400 KiB file
 * from a temporary folder, and drives the download screen built in setUp. Each test queues a URL
 * and then polls through waitUntil, which pumps the main looper between checks so work posted to
 * it runs. It then asserts on the task state, the downloaded bytes, or the rows of the active and
 * completed lists. Finished tasks are expected on the completed page and all others on the active
 * page. The manager is shared between tests, so every URL is made unique, and the screen and
 * server are closed after each test.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.obdevo.tv.R;
import com.obdevo.tv.business.download.DownloadService;
import com.obdevo.tv.business.download.DownloadState;
import com.obdevo.tv.business.download.DownloadStatusManager;
import com.obdevo.tv.business.download.DownloadTask;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.business.event.DownloadEvent;
import com.obdevo.tv.business.event.EventPoster;
import com.obdevo.tv.view.model.AriaDownItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import localserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The download engine (Aria) against a file server on 127.0.0.1, and the download screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 400 * 1024 = 409600 bytes, filled in setUp from the fixed seed 7, so every run serves and
     * compares the same content.
     */
    private final byte[] data = new byte[400 * 1024];
    private FileServer server;
    private ActivityController<AriaDownActivity> controller;
    private AriaDownActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // free space for the engine's check
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // its error logs go there
        new Random(7).nextBytes(data);
        Files.write(new File(tmp.getRoot(), "app.apk").toPath(), data);
        // The port is not fixed here; url() reads it back through getPort().
        server = new FileServer(tmp.getRoot(), 0, 150);
        server.start();
        DownloadStatusManager.restore();
        // Leaves touch mode before the screen is built, so focus and list selection behave as with
        // a remote; the MENU test selects a row with setSelection.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // setup() takes the activity through create, start and resume, so it is already showing
        // before any download is queued.
        controller = Robolectric.buildActivity(AriaDownActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Reverses setup() through pause, stop and destroy before the server is closed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // runs the posted bus unregister
        server.close();
    }

    private String url(String name) {
        // The nanoTime query makes every URL distinct, so getTask never finds a task left in the
        // shared manager by an earlier call. The tests still get the bytes of the named file.
        return "http://127.0.0.1:" + server.getPort() + "/" + name + "?t=" + System.nanoTime();
    }

    private void waitUntil(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times with 50 ms sleeps, about 15 s in all, and fails the test if the
        // condition never holds.
        for (int i = 0; i < 300; i++) {
            // Idles the main looper before each check, so anything other threads posted to it has
            // been handled.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private DownloadTask waitFor(String url, DownloadState state) throws Exception {
        // getTask returns null until the manager knows the URL, so the state is read only after
        // that check.
        waitUntil(() -> DownloadManager.getInstance().getTask(url) != null
                && DownloadManager.getInstance().getTask(url).getState() == state);
        return DownloadManager.getInstance().getTask(url);
    }

    /** Waits until the screen lists the URL in this state on the given page; returns its row index. */
    private int waitForRow(ListView list, String url, DownloadState state) throws Exception {
        // A one-element array carries the index out of the lambda, which cannot assign a local
        // variable. -1 is never returned because waitUntil fails first.
        int[] found = {-1};
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                AriaDownItem item = (AriaDownItem) list.getAdapter().getItem(i);
                // URL and state must both match, so a row that exists but has not reached the
                // wanted state keeps the wait going.
                if (url.equals(item.task.getUrl()) && item.task.getState() == state) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private String status(ListView list, int row) {
        // A null convert view asks the adapter for a new row for that position, whatever rows the
        // ListView has laid out.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.status)).getText().toString();
    }

    private void click(ListView list, int row) {
        // The clicked view is null and the row index doubles as the item id. Idling afterwards
        // lets work the click posted run before the caller asserts.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(View target) {
        // Only the key-down is sent; the tests expect the list and the dialog to react to it
        // alone.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedDownloadShowsOnPageOneAndInstalls() throws Exception {
        String url = url("app.apk");
        DownloadManager.getInstance().addDownload(url); // as the splash's xbdown: link does
        // Waits for Success, then compares the saved file byte for byte with the served data.
        DownloadTask task = waitFor(url, DownloadState.Success);
        assertArrayEquals(data, Files.readAllBytes(new File(task.getPath()).toPath()));
        int row = waitForRow(activity.completedList, url, DownloadState.Success);
        assertEquals(View.GONE, activity.scanningView.getVisibility());
        assertEquals(activity.getString(R.string.down_status_complete), status(activity.completedList, row));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager holds the completed list; selecting it turns that tab's text white.
        assertEquals(Color.WHITE, activity.completedTab.getCurrentTextColor());

        click(activity.completedList, row); // a finished APK goes to the package installer
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer intent carries the APK MIME type and has the task's local file as its data
        // path.
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(task.getPath(), open.getData().getPath());
    }

    @Test
    public void rowClickPausesThenResumes() throws Exception {
        String url = url("app.apk");
        DownloadManager.getInstance().addDownload(url);
        // The inner waitFor waits for Running, and the outer loop keeps polling until some
        // progress exists, so the click below pauses a transfer that has really started.
        waitUntil(() -> waitFor(url, DownloadState.Running).getProgress() > 0);
        click(activity.activeList, waitForRow(activity.activeList, url, DownloadState.Running));
        int row = waitForRow(activity.activeList, url, DownloadState.Paused);
        assertEquals(activity.getString(R.string.down_status_pause), status(activity.activeList, row));
        int kept = DownloadManager.getInstance().getTask(url).getProgress();
        // Progress strictly between 0 and 100 shows the pause kept a partial transfer instead of
        // finishing it.
        assertTrue(kept > 0 && kept < 100);

        // Clicking the paused row resumes it, and the byte comparison shows the resumed download
        // still yields the whole file.
        click(activity.activeList, row);
        DownloadTask task = waitFor(url, DownloadState.Success);
        assertArrayEquals(data, Files.readAllBytes(new File(task.getPath()).toPath()));
    }

    @Test
    public void menuOpensTaskDialogWhichDeletes() throws Exception {
        String url = url("app.apk");
        DownloadManager.getInstance().addDownload(url);
        File file = new File(waitFor(url, DownloadState.Success).getPath());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        ListView list = activity.completedList;
        // MENU is dispatched to the focused list while the finished row is selected.
        list.requestFocus();
        list.setSelection(waitForRow(list, url, DownloadState.Success));
        shadowOf(Looper.getMainLooper()).idle();

        menu(list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        menu(dialog.getWindow().getDecorView()); // a second MENU closes it
        assertFalse(dialog.isShowing());

        menu(list);
        dialog = ShadowDialog.getLatestDialog();
        // For a finished task the dialog's action button shows the open action.
        assertEquals(activity.getString(R.string.task_open),
                ((TextView) dialog.findViewById(R.id.task_action)).getText().toString());
        dialog.findViewById(R.id.task_delete).performClick();
        // Delete removes the task from the manager and the downloaded file from disk.
        waitUntil(() -> DownloadManager.getInstance().getTask(url) == null);
        assertFalse(file.exists());
    }

    /**
     * Bus subscriber that records every DownloadEvent it receives, in arrival order, so a test can
     * read the last one.
     */
    public static class Listener {
        final List<DownloadEvent> events = new ArrayList<>();

        @com.squareup.otto.Subscribe
        public void onEvent(DownloadEvent e) {
            events.add(e);
        }
    }

    @Test
    public void catalogServiceQueuesAndCancels_brokenUrlFails() throws Exception {
        Listener listener = new Listener();
        EventPoster.register(listener);
        String url = url("app.apk");
        String path = new File(tmp.getRoot(), "ess/app.apk").getPath();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Action 2 with a URL and a path queues a download into that path. The waits below see it
        // reported as downloading, then downloaded, with the full bytes at the path.
        service.onStartCommand(new Intent().putExtra("down_action", 2).putExtra("down_url", url)
                .putExtra("down_path", path), 0, 1);
        waitUntil(() -> DownloadStatusManager.getInstance().isDownloading(url));
        waitUntil(() -> DownloadStatusManager.getInstance().isDownloaded(url));
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
        // Only the last recorded event must carry a Success task; earlier events may report
        // intermediate states.
        waitUntil(() -> !listener.events.isEmpty() && listener.events.get(listener.events.size() - 1)
                .task.getState() == DownloadState.Success);

        // Action 3 with just the URL drops the task, after which the status manager no longer
        // returns it.
        service.onStartCommand(new Intent().putExtra("down_action", 3).putExtra("down_url", url), 0, 2);
        waitUntil(() -> DownloadStatusManager.getInstance().getTask(url) == null);

        // The server has no file by this name, so this download ends in Fail. It stays on the
        // active page and is not counted as downloading.
        String broken = url("missing.apk");
        DownloadManager.getInstance().addDownload(broken);
        int row = waitForRow(activity.activeList, broken, DownloadState.Fail);
        assertEquals(activity.getString(R.string.down_status_fail), status(activity.activeList, row));
        assertFalse(DownloadStatusManager.getInstance().isDownloading(broken));
        EventPoster.unregister(listener);
    }

    @Test
    public void ariaStatesMapToScreenStates() {
        assertEquals(DownloadState.Running, DownloadState.fromAria(IEntity.STATE_RUNNING));
        for (int s : new int[] {IEntity.STATE_WAIT, IEntity.STATE_PRE, IEntity.STATE_POST_PRE, IEntity.STATE_OTHER}) {
            assertEquals(DownloadState.Pending, DownloadState.fromAria(s));
        }
        assertEquals(DownloadState.Paused, DownloadState.fromAria(IEntity.STATE_STOP));
        assertEquals(DownloadState.Success, DownloadState.fromAria(IEntity.STATE_COMPLETE));
        assertEquals(DownloadState.Fail, DownloadState.fromAria(IEntity.STATE_FAIL));
        // A cancelled task is shown as Fail, like a failed one.
        assertEquals(DownloadState.Fail, DownloadState.fromAria(IEntity.STATE_CANCEL));
    }

    /**
     * Builds an item from a bare entity with only a state and a path made from it, "/x/" plus the
     * state value, so two items with the same state share a path.
     */
    private static AriaDownItem item(int ariaState) {
        DownloadEntity e = new DownloadEntity();
        e.setState(ariaState);
        e.setFilePath("/x/" + ariaState);
        return new AriaDownItem(new DownloadTask(e));
    }

    @Test
    public void finishedTasksGoToPageOneAllOthersToPageZero() {
        controller.pause(); // stops the screen's own refresh
        new DownloadListCallback(activity).onResult(Arrays.asList(item(IEntity.STATE_RUNNING),
                item(IEntity.STATE_COMPLETE), item(IEntity.STATE_STOP), item(IEntity.STATE_FAIL),
                item(IEntity.STATE_WAIT), item(IEntity.STATE_COMPLETE)));
        // Of the six items, RUNNING, STOP, FAIL and WAIT go to the active page in input order, so
        // FAIL lands at index 2; the two COMPLETE items go to the completed page.
        assertEquals(4, activity.activeAdapter.getCount());
        assertEquals(2, activity.completedAdapter.getCount());
        assertEquals(DownloadState.Fail, activity.activeAdapter.getItem(2).task.getState());
        assertEquals(View.GONE, activity.scanningView.getVisibility());
        // Once results arrive, the scanning indicator is hidden and the completed list is shown.
        assertEquals(View.VISIBLE, activity.completedList.getVisibility());
    }
}

/*
 * Checks that an activity built on BaseActivity receives events from EventPoster only between
 * setup and destroy, by counting the paths it records.
 */
package com.obdevo.tv.business.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdevo.tv.R;
import com.obdevo.tv.view.BaseActivity;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class ListeningActivity extends BaseActivity {
        final List<String> paths = new ArrayList<String>();

        @Override
        protected int getLayoutId() {
            return R.layout.dialog_loading;
        }

        @Override
        protected void initViews() {
        }

        @Subscribe
        public void onEvent(TextEvent e) {
            paths.add(e.path);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activityGetsEventsOnlyWhileRegistered() {
        ActivityController<ListeningActivity> controller = Robolectric.buildActivity(ListeningActivity.class).setup();
        // Runs any work that setup posted to the main looper before the first event is sent; the
        // idle after each post delivers that event.
        idle();
        EventPoster.postEvent(new TextEvent("/a"));
        idle();
        assertEquals(1, controller.get().paths.size());

        controller.pause().stop().destroy();
        idle();
        EventPoster.postEvent(new TextEvent("/b"));
        idle();
        // Still 1: "/b", posted after destroy, is not recorded.
        assertEquals(1, controller.get().paths.size());
    }
}

/*
 * Clicks each option on the settings screen and checks that the matching FeatureFlags value
 * changes at once. It then checks that a newly built settings screen shows the kept values, and
 * that the file screen and the clear-choices action follow them. The flags stay changed after the
 * test ends.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.settings.FeatureFlags;
import com.obdevo.tv.view.fileop.FileOperateActivity;
import com.obdevo.tv.view.model.FileCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each setting changes with a click, is kept, and acts where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void eachSettingChangesIsKeptAndTakesEffect() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // A fresh settings screen starts in list mode.
        assertEquals("List", activity.modeText.getText().toString());

        activity.findViewById(R.id.setting_view_mode).performClick();
        // One click sets view mode 1, which the rebuilt screen later shows as "Grid". The toast
        // can be read only after the main looper is idled.
        assertEquals(1, FeatureFlags.getViewMode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File view: Grid", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.setting_auto_delete).performClick();
        assertTrue(FeatureFlags.isAutoDeleteApkEnabled());
        assertEquals("On", ((TextView) activity.autoDeleteView).getText().toString());

        // Each checkbox option is focused before its click, and one click each leaves both flags
        // off.
        for (int id : new int[] { R.id.setting_small_image, R.id.setting_online_video }) {
            View option = activity.findViewById(id);
            option.requestFocus();
            option.performClick();
        }
        assertFalse(FeatureFlags.isSmallImageFilterEnabled());
        assertFalse(FeatureFlags.isOnlineVideoEnabled());

        // A new screen shows the kept values.
        controller.pause().stop().destroy();
        // The rebuilt screen reads the flags again, so its labels and checkboxes show the clicks
        // above rather than defaults.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Grid", activity.modeText.getText().toString());
        assertEquals("On", ((TextView) activity.autoDeleteView).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.setting_small_image)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.setting_online_video)).isChecked());

        // The file screen now shows a grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileOperateActivity.class)
                .putExtra("category", FileCategory.Video.name());
        // The Video file screen reads view mode 1; once the looper has run its posted work, the
        // grid is visible and the list is gone.
        FileOperateActivity files = Robolectric.buildActivity(FileOperateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, files.findViewById(R.id.file_grid).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.file_list).getVisibility());

        // The action asks before forgetting the "open with" choices.
        activity.findViewById(R.id.setting_clear_relate).performClick();
        // Here the clear action only opens a confirmation dialog; nothing is confirmed.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // the bus registration that the dialog's manager posts runs: later tests in this JVM count on it
        shadowOf(Looper.getMainLooper()).idle();
    }
}

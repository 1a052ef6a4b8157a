/*
 * Builds AppCatalogActivity with catalog loading switched off, then calls its package-visible
 * members directly with hand-made AppItem and AppCatalogItem objects. The tests cover how an item
 * view redraws for each state, how a catalog is split into rows, how link items open their screen,
 * and how focusing a tab moves the pager. setUp clears AppConfig.resEssEnabled before the activity
 * is created. tearDown destroys the activity, waits until AppManager reports no running load, and
 * only then restores the flag.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdevo.tv.AppConfig;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.app.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The catalog's rules: item states, the row split, link items, tabs past the attached pages. */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogRulesTest {
    ActivityController<AppCatalogActivity> controller;
    AppCatalogActivity activity;
    AppCatalogAdapterFactory factory;
    /**
     * The flag's value before the test, restored in tearDown so other tests see it unchanged.
     */
    final boolean catalogOn = AppConfig.resEssEnabled;

    @Before
    public void setUp() {
        // The tests give the screen their own tabs and rows: no catalog (another test's may still
        // be in AppManager's memory) loads into it meanwhile.
        AppConfig.resEssEnabled = false;
        // In touch mode a view that is not focusable in touch mode refuses focus, and the tab test
        // relies on requestFocus() working as it does with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(AppCatalogActivity.class).setup();
        activity = controller.get();
        factory = new AppCatalogAdapterFactory(activity);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // off the bus
        AppCatalogTest.waitUntil(() -> !AppManager.getInstance().isRunning(1)); // no load left for the next test
        AppConfig.resEssEnabled = catalogOn;
    }

    static AppItem app(String name, boolean top, String url) {
        return new AppItem(name, null, top, url, null, null);
    }

    /**
     * The first top items are flagged top and the rest normal, each with its own URL; catalog(1,
     * 15) gives 16 items a0 to a15, with only a0 top.
     */
    static AppCatalogItem catalog(int top, int normal) {
        AppCatalogItem catalog = new AppCatalogItem("c", 3, 70);
        for (int i = 0; i < top + normal; i++) catalog.add(app("a" + i, i < top, "http://x/" + i));
        return catalog;
    }

    int visibility(View item, int id) {
        return item.findViewById(id).getVisibility();
    }

    @Test
    public void itemStates_badgeNameAndProgress() {
        AppItem app = app("a", false, "http://x/a");
        // The throwaway LinearLayout only serves as the parent when the item is inflated.
        View item = factory.createNormalItemView(new LinearLayout(activity), app);
        app.type = AppItem.StatusType.Downloading;
        // updateItemState() redraws the badge, name and progress from app.type alone.
        activity.updateItemState(item, app);
        assertEquals(View.GONE, visibility(item, R.id.essential_image_state));
        assertEquals(View.VISIBLE, visibility(item, R.id.download_progress));
        // Installed after a download: the badge shows again, in place of the progress.
        app.type = AppItem.StatusType.Installed;
        activity.updateItemState(item, app);
        assertEquals(View.VISIBLE, visibility(item, R.id.essential_image_state));
        assertEquals(View.VISIBLE, visibility(item, R.id.essential_item_name));
        assertEquals(View.GONE, visibility(item, R.id.download_progress));

        // Stopping a top item's download: the poster has no name label.
        AppItem top = app("t", true, "http://x/t");
        top.type = AppItem.StatusType.Downloading;
        View poster = factory.createTopItemView(new LinearLayout(activity), top);
        // Clicking a top item that is downloading asks for confirmation; confirming stops the
        // download and sets the item back to Normal.
        activity.onItemClick(poster);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(AppItem.StatusType.Normal, top.type);
        assertEquals(View.GONE, visibility(poster, R.id.download_progress));
    }

    @Test
    public void rowSplit_fifteenAppsGiveSevenSevenOne_andASecondLoadReplacesTheRows() {
        LinearLayout page = new LinearLayout(activity);
        page.setId(R.id.row_container);
        activity.rowContainers.add(page);
        // One slot, because fillRow() is called with index 0.
        activity.rowGroups = new AppCatalogActivity.CatalogRows[1];
        activity.fillRow(catalog(1, 15), 0);
        // The second fill must replace the first: the page still holds 4 rows, not 8.
        activity.fillRow(catalog(1, 15), 0);
        assertEquals(4, page.getChildCount());
        // 16 items split as 1 top, then 15 normal ones as 7, 7 and 1.
        int[] sizes = {1, 7, 7, 1};
        for (int i = 0; i < 4; i++) assertEquals(sizes[i], ((ViewGroup) page.getChildAt(i)).getChildCount());
        // Same shape: the views take the new items; another shape asks for new rows.
        assertEquals(16, activity.rowGroups[0].refreshItems(catalog(1, 15)));
        assertEquals(0, activity.rowGroups[0].refreshItems(catalog(1, 14)));
    }

    @Test
    public void linkItemsOpenTheirScreenWhateverTheirState() {
        // The link names the activity class to start; setting the state to Installed shows that
        // the state is ignored for links.
        AppItem link = app("l", false, "link://start_activity?class=" + UnInstallActivity.class.getName());
        link.type = AppItem.StatusType.Installed;
        activity.onItemClick(factory.createNormalItemView(new LinearLayout(activity), link));
        assertEquals(UnInstallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabPastTheAttachedPagesStillShowsItsPage() {
        // onResult() builds five tabs, one for each name.
        new TabListCallback(activity).onResult(Arrays.asList("a", "b", "c", "d", "e"));
        // Focus moves one tab at a time, idling after each step so that the posted page change
        // runs before the next tab is focused.
        for (int i = 1; i < 5; i++) {
            activity.pageIndicator.getChildAt(i).requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, activity.viewPager.getCurrentItem());
        // A click on an earlier tab must bring the pager back to page 1.
        activity.pageIndicator.getChildAt(1).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}

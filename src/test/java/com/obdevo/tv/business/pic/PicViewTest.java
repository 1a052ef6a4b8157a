/*
 * Checks that a picture opened from a plain activity goes through FileOpener's chooser dialog to
 * PicViewActivity, which pages through the pictures of the same folder. The first test clicks the
 * first app in the chooser grid, builds the viewer from the started intent, waits for
 * PicOpenManager, then moves one page right with a D-pad key. The second test checks the pieces
 * directly: UploadService lists the folder, and PicOpenManager turns that list into JSON and back
 * into a PicOpenBean with the opened picture's index. Both start from folder(), which mixes three
 * pictures with a text file and a hidden picture.
 */
package com.obdevo.tv.business.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.obdevo.tv.bean.pic.PicOpenBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.category.UploadService;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.view.PicViewActivity;
import com.obdevo.tv.view.component.PhotoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** A picture opened with the app's own viewer, among the pictures of its folder. */
@RunWith(RobolectricTestRunner.class)
public class PicViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openingTheSecondOfThreePicturesShowsItThenMovesRight() throws Exception {
        File dir = folder();
        FileInfo picture = new FileInfo();
        picture.name = "b.png";
        picture.path = new File(dir, "b.png").getPath();
        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        FileOpener.openFile(files, picture, null);
        // The chooser's app grid is filled once PackageBusiness's work is done, so the grid is
        // read only after waiting on it.
        waitFor(PackageBusiness.getInstance());
        // the chooser offers the app's own viewer
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(com.obdevo.tv.R.id.open_with_grid);
        // Item 0 is expected to be the app's own viewer; its click starts the activity read next.
        shadowOf(apps).performItemClick(0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), open.getComponent().getClassName());

        // The viewer is built from that exact intent, so it loads whatever FileOpener put in it.
        PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, open).setup().get();
        waitFor(PicOpenManager.getInstance());
        ViewPager pager = viewer.findViewById(com.obdevo.tv.R.id.pic_pager);
        // Only the three pictures are paged, in name order a.jpg, b.png, c.jpg, so b.png is at
        // index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(picture.path, shown(pager));
        // Both the down and the up event are sent, and the looper is idled so the page change is
        // applied before it is checked.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(new File(dir, "c.jpg").getPath(), shown(pager));
    }

    /**
     * instantiateItem gives the PhotoFragment of the current page, whose URL is the shown file's
     * path.
     */
    private static String shown(ViewPager pager) {
        return ((PhotoFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getUrl();
    }

    @Test
    public void rules() throws Exception {
        File dir = folder();
        String opened = new File(dir, "c.jpg").getPath();
        List<FileInfo> items = UploadService.getInstance().listFiles(dir.getPath(), FileSorter.FileFilterType.name, null);
        // non-images and hidden pictures are left out; the JSON comes back as the same pictures
        PicOpenBean bean = PicOpenManager.getInstance().buildPicOpen(PicOpenManager.getInstance().toJson(items, opened), opened);
        assertEquals("[a.jpg, b.png, c.jpg]", names(bean.paths));
        // c.jpg is third of a.jpg, b.png, c.jpg, so its index is 2.
        assertEquals(2, bean.index);
        // With no JSON, buildPicOpen returns null rather than an empty bean.
        assertNull(PicOpenManager.getInstance().buildPicOpen(null, ""));
    }

    private File folder() throws Exception {
        File dir = tmp.newFolder("pics");
        // Names are created out of order, with a non-image and a dot-named picture, so both
        // sorting and filtering are exercised.
        for (String name : new String[] { "c.jpg", "a.jpg", "notes.txt", "b.png", ".hidden.jpg" }) {
            new File(dir, name).createNewFile();
        }
        return dir;
    }

    /**
     * Joins file names, not full paths, as [x, y]; a separator is added once the builder holds
     * more than the opening bracket.
     */
    private static String names(List<String> paths) {
        StringBuilder names = new StringBuilder("[");
        for (String p : paths) {
            names.append(names.length() > 1 ? ", " : "").append(new File(p).getName());
        }
        return names.append("]").toString();
    }

    /**
     * After the manager is idle the looper is idled once more, so results the last worker posted
     * are handled; up to 500 tries 10 ms apart.
     */
    private static void waitFor(TaskManager manager) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!manager.hasWorkers()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        fail("work did not finish");
    }
}

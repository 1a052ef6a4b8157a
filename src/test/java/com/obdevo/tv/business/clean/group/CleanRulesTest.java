/*
 * Tests three rules the clean groups use: which app rubbish folders AppRubbishScanTask picks on a
 * planted volume, that a DeleteTask cancelled before start deletes nothing, and how SizeComparator
 * and ApkComparator order sets. The planted files are empty, so only paths and rules matter, not
 * sizes.
 */
package com.obdevo.tv.business.clean.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.obdevo.tv.business.app.InstallStatus.InstallState;
import com.obdevo.tv.business.clean.CleanTypes.CleanCategory;
import com.obdevo.tv.business.clean.CleanTypes.ItemState;
import com.obdevo.tv.business.clean.SizedTaskSet;
import com.obdevo.tv.business.clean.TaskSet;
import com.obdevo.tv.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The rules the cleaner's jobs rest on: the app rubbish rules, cancelling a clean, the orders.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates an empty file, with its folders, and returns it.
     */
    File touch(File dir, String path) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    @Test
    public void rubbishRulesPickCleanAndUninstalledPaths() throws Exception {
        File volume = tmp.newFolder();
        ShadowEnvironment.setExternalStorageDirectory(volume.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        touch(volume, "DCIM/.thumbnails/a.jpg"); // |Clean
        touch(volume, "DCIM/.cache/b.jpg");      // |DontClean
        touch(volume, "Music/.cache/c.dat");     // no 5th field: cleaned once its app is uninstalled
        new File(volume, "Download/.temp").mkdirs(); // empty: nothing to clean

        AppRubbishScanTask group = new AppRubbishScanTask();
        group.start();
        // A TreeSet sorts the names, so the expected string is alphabetical whatever order the
        // group found them in.
        TreeSet<String> names = new TreeSet<String>();
        for (TaskSet set : group.getItems()) {
            names.add(((SizedTaskSet) set).getName());
            // Each set the rubbish scan finds has its first item registered as pinned.
            assertTrue(set.findRegistration(set.getFirstItem()).pinned);
        }
        assertEquals("[Music player, Thumbnails]", names.toString());
        // PackageBusiness, first used here, joins the bus through the main looper: a message left
        // there at the end of a test is dropped, and the singleton would miss every package event
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelledCleanKeepsFilesPending() throws Exception {
        File f = touch(tmp.getRoot(), "ad/ad.log");
        SizedTaskSet set = new SizedTaskSet();
        set.addItem(FileUtils.scanPath(f.getParent()));
        DeleteTask task = new DeleteTask();
        task.setType(CleanCategory.AdLog);
        task.setItems(new ArrayList<TaskSet>(Arrays.asList(set)));
        task.cancel();
        task.start();
        assertTrue(f.exists());
        assertEquals(ItemState.ToDo, set.state);
    }

    TaskSet sized(long size) {
        TaskSet set = new TaskSet();
        set.totalSize = size;
        return set;
    }

    ApkFileTask.ApkItem apk(InstallState state, long size) {
        // ApkItem is an inner class, so creating one needs an ApkFileTask instance.
        ApkFileTask.ApkItem item = new ApkFileTask().new ApkItem();
        item.type = state;
        item.totalSize = size;
        return item;
    }

    @Test
    public void comparatorsOrderLargestFirstPastTwoGiB() {
        // 3L << 30 is 3,221,225,472 bytes, 3 GiB, larger than Integer.MAX_VALUE, so the order is
        // checked with a size no int can hold.
        List<TaskSet> sets = new ArrayList<TaskSet>(Arrays.asList(sized(1), sized(3L << 30), sized(5)));
        Collections.sort(sets, new SizeComparator(null));
        assertEquals(3L << 30, sets.get(0).totalSize);
        assertEquals(1, sets.get(2).totalSize);

        ApkComparator apks = new ApkComparator(null);
        assertEquals(0, apks.compare(apk(InstallState.Normal, 7), apk(InstallState.Normal, 7)));
        // Old sorts before Install even though Install is 3 GiB against 1 byte: the state decides
        // before the size.
        assertTrue(apks.compare(apk(InstallState.Old, 1), apk(InstallState.Install, 3L << 30)) < 0);
        // With equal states the larger item sorts first, so the 1-byte item compares greater.
        assertTrue(apks.compare(apk(InstallState.New, 1), apk(InstallState.New, 3L << 30)) > 0);
    }
}

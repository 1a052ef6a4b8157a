/*
 * Drives the file screen of FileOperateActivity through its key and dialog paths under
 * Robolectric, against a temporary folder seeded with three text files and one empty folder. Each
 * test launches the activity on that folder, then acts through helpers that focus or click a row
 * by name, press MENU and pick an operation by its action code, or press a confirm button. The
 * helpers that act all end with settle, so background listing, file operations and the app's tasks
 * finish before the assertions read the fragment's list, the latest toast and the disk. The static
 * clipboard is cleared before each launch because it outlives the activity.
 */
package com.obdevo.tv.view.fileop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdevo.tv.R;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.operation.FileOperationManager;
import com.obdevo.tv.view.dialog.ConfirmDialog;
import com.obdevo.tv.view.dialog.OpenWithDialog;
import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.PopupMenuItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each job of the file screen, done with its MENU key and dialogs on a real folder. */
@RunWith(RobolectricTestRunner.class)
public class FileOperateTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so files made by
     * one test never appear in another's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private FileOperateActivity activity;
    private FileOperateFragment fragment;

    @Before
    public void open() throws Exception {
        // Leaves touch mode so the list keeps a selected row as with a remote; several tests read
        // that row back through getSelectedItemPosition.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // clipboardItems is static, so items copied or cut in an earlier test would otherwise
        // still be waiting to be pasted here.
        FileOperateFragment.clipboardItems.clear();
        root = tmp.getRoot();
        // The listing starts with four entries, a.txt, b.txt, c.txt and dir; deleteAsksFirst
        // relies on that count (4 minus b.txt gives 3).
        write("a.txt", "A");
        write("b.txt", "B");
        write("c.txt", "C");
        new File(root, "dir").mkdir();
        // EXTRA_PATH opens the screen directly on the temporary folder instead of a storage root.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileOperateActivity.class)
                .putExtra(FileOperateActivity.EXTRA_CATEGORY, FileCategory.File.name())
                .putExtra(FileOperateActivity.EXTRA_PATH, root.getPath());
        // setup() runs the activity through create, start and resume, so its fragment exists when
        // read on the next line.
        activity = Robolectric.buildActivity(FileOperateActivity.class, intent).setup().get();
        fragment = activity.fragment;
        // The first listing is loaded in the background, so the rows are only there after
        // settling.
        settle();
    }

    /**
     * Creates or overwrites the file as UTF-8; a name with a slash needs its parent folder to
     * exist first, as cutMovesAFolderWithItsFiles does with mkdirs.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(root, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Runs the main looper until the listing, the operation and the app's tasks are done. */
    private void settle() throws Exception {
        // Each round idles the main looper, sleeps 10 ms and checks four busy signals; quiet
        // counts idle rounds in a row, so the loop ends after 10 quiet rounds (about 100 ms with
        // nothing running) or after 1000 rounds in any state. One busy round resets quiet to 0, so
        // work posted late, such as a reload queued when an operation ends, is still waited for.
        for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            boolean busy = FileOperationManager.getInstance().isRunning() || FileOperateFragment.listTasks.hasWorkers()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Matches the exact name in the fragment's current list; an unlisted name fails the test with
     * that name rather than with an index error.
     */
    private int position(String name) {
        for (int i = 0; i < fragment.fileList.size(); i++) {
            if (fragment.fileList.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void focus(String name) throws Exception {
        fragment.listController.setSelection(position(name));
        settle();
    }

    /** DPAD_CENTER on a row. */
    private void click(String name) throws Exception {
        // Calls the list's item-click listener directly, with no view and id 0, the same path the
        // centre key takes.
        fragment.listController.performItemClick(null, position(name), 0);
        settle();
    }

    /** MENU, then the operation's row. */
    private void menu(int action) throws Exception {
        // Only key-down is sent, and menuDialog is read at once, so the menu must be shown
        // synchronously by the key. Rows are found by action code, not position, so a test does
        // not depend on menu order or on which rows are shown in the current state.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView list = (ListView) fragment.menuDialog.findViewById(R.id.popup_menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((PopupMenuItem) list.getItemAtPosition(i)).action == action) {
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu row " + action);
    }

    /**
     * Assumes the latest dialog is a ConfirmDialog; any other dialog there fails with a
     * ClassCastException.
     */
    private void confirm() throws Exception {
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        settle();
    }

    private String toast() {
        // Only the last toast is returned, so each assertion sees the final message of the steps
        // before it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void copyTwoFilesIntoAFolderAndPaste() throws Exception {
        // In selection mode the two clicks that follow mark rows instead of opening the files.
        menu(FileOperateFragment.MENU_SELECT);
        click("a.txt");
        click("b.txt");
        menu(FileOperateFragment.MENU_COPY);
        assertEquals(2, FileOperateFragment.clipboardItems.size());
        assertEquals(activity.getString(R.string.tip_copy_success), toast());
        activity.onBackPressed(); // ends the selection
        click("dir");
        assertEquals(new File(root, "dir").getPath(), fragment.currentPath);
        menu(FileOperateFragment.MENU_PASTE);

        assertEquals(activity.getString(R.string.tip_paste_success), toast());
        assertEquals("A", new String(Files.readAllBytes(new File(root, "dir/a.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "dir/b.txt").exists());
        assertTrue(new File(root, "a.txt").exists());
        // the media database is told about each new file (BackgroundService action 4)
        List<String> scanned = new ArrayList<String>();
        // getNextStartedService removes each intent it returns, so the loop drains the queue once;
        // services with other actions are skipped.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getIntExtra("action", 0) == 4) {
                scanned.add(started.getStringExtra("scan_path"));
            }
        }
        assertTrue(scanned.contains(new File(root, "dir/b.txt").getPath()));
        // dir held nothing before, so after the paste it lists exactly the two pasted files, with
        // focus on the first, a.txt.
        assertEquals(2, fragment.fileList.size());
        assertEquals("a.txt", fragment.fileList.get(fragment.listController.getSelectedItemPosition()).name);
        assertNull(fragment.progressDialog);
        // Back from a subfolder goes to its parent instead of closing the screen.
        activity.onBackPressed();
        assertEquals(root.getPath(), fragment.currentPath);
    }

    @Test
    public void cutMovesAFolderWithItsFiles() throws Exception {
        // The folders are made after open() loaded the listing, hence the refresh before sub can
        // be focused.
        new File(root, "sub/deep").mkdirs();
        write("sub/deep/x.txt", "X");
        fragment.refresh();
        settle();
        // With no selection mode, cut acts on the focused row only.
        focus("sub");
        menu(FileOperateFragment.MENU_CUT);
        click("dir");
        menu(FileOperateFragment.MENU_PASTE);
        assertEquals(activity.getString(R.string.tip_paste_success), toast());
        assertTrue(new File(root, "dir/sub/deep/x.txt").exists());
        assertFalse(new File(root, "sub").exists());
        // A cut is used up by its paste, leaving nothing to paste again.
        assertTrue(FileOperateFragment.clipboardItems.isEmpty());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        focus("b.txt");
        menu(FileOperateFragment.MENU_DELETE);
        confirm();
        assertEquals(activity.getString(R.string.tip_delete_success), toast());
        assertFalse(new File(root, "b.txt").exists());
        assertEquals(3, fragment.fileList.size());
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() throws Exception {
        focus("a.txt");
        menu(FileOperateFragment.MENU_RENAME);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.file_input);
        // A name of only spaces counts as empty, and the dialog stays open so another name can be
        // typed.
        input.setText("  ");
        dialog.findViewById(R.id.file_input_ok).performClick();
        settle();
        assertEquals(activity.getString(R.string.tip_rename_empty), toast());
        assertTrue(dialog.isShowing());

        // b.txt already exists, so the rename fails and a.txt keeps both its file and its focus.
        input.setText("b.txt");
        dialog.findViewById(R.id.file_input_ok).performClick();
        settle();
        assertEquals(activity.getString(R.string.tip_rename_failure), toast());
        assertTrue(new File(root, "a.txt").exists());
        assertEquals("a.txt", fragment.getFocusedItem().name);

        // The rename is started again from the menu, and the dialog opened by it is taken as the
        // latest one.
        focus("a.txt");
        menu(FileOperateFragment.MENU_RENAME);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_input)).setText("renamed.txt");
        dialog.findViewById(R.id.file_input_ok).performClick();
        settle();
        assertEquals(activity.getString(R.string.tip_rename_success), toast());
        assertFalse(new File(root, "a.txt").exists());
        assertTrue(new File(root, "renamed.txt").exists());
        // The renamed entry is the selected row once the list has been reloaded.
        assertEquals("renamed.txt", fragment.fileList.get(fragment.listController.getSelectedItemPosition()).name);
    }

    @Test
    public void unzipThenOpenTheFolder() throws Exception {
        // Closing the stream writes the archive's directory, so the file is complete before the
        // app reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("inner/readme.txt"));
            zip.write("hello".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        fragment.refresh();
        settle();
        focus("pack.zip");
        menu(FileOperateFragment.MENU_UNZIP);
        // The archive is unpacked beside it into a folder named without .zip, keeping inner paths:
        // pack.zip gives pack/inner/readme.txt.
        File out = new File(root, "pack/inner/readme.txt");
        assertEquals("hello", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // After unpacking, a dialog offers to open the new folder; confirming it moves the screen
        // into pack, whose only entry is inner.
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        confirm();
        assertEquals(new File(root, "pack").getPath(), fragment.currentPath);
        assertEquals("inner", fragment.fileList.get(0).name);
    }

    @Test
    public void newFolderIsCreatedAndSelected() throws Exception {
        menu(FileOperateFragment.MENU_NEW_FOLDER);
        // The second folder gets the suffix (1) because the first one already holds the plain
        // name.
        String name = activity.getString(R.string.operation_new_folder_name);
        assertTrue(new File(root, name).isDirectory());
        assertEquals(activity.getString(R.string.tip_new_folder_success), toast());
        assertEquals(name, fragment.fileList.get(fragment.listController.getSelectedItemPosition()).name);
        menu(FileOperateFragment.MENU_NEW_FOLDER);
        assertTrue(new File(root, name + "(1)").isDirectory());
    }

    @Test
    public void openAsksForTheHandlerOnceThenUsesIt() throws Exception {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.PlayerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
        write("movie.mp4", "not really a movie");
        fragment.refresh();
        settle();

        click("movie.mp4");
        // Polls up to 500 settle rounds until the chooser becomes the latest dialog.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof OpenWithDialog); i++) {
            settle(); // the handlers are looked up in the background
        }
        OpenWithDialog chooser = (OpenWithDialog) ShadowDialog.getLatestDialog();
        AdapterView<?> grid = (AdapterView<?>) chooser.findViewById(R.id.open_with_grid);
        // The player is found by package name, since the grid may list other handlers too.
        int row = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if (player.getPackageName().equals(((InstalledApp) grid.getItemAtPosition(i)).packageName)) {
                row = i;
            }
        }
        grid.performItemClick(null, row, 0);
        // Choosing the handler starts it at once, with the file's path as the intent data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(player, started.getComponent());
        assertEquals(new File(root, "movie.mp4").getPath(), started.getData().getPath());

        // the choice is remembered: the next open goes straight to the player
        click("movie.mp4");
        // No new dialog is shown: the latest is still the first chooser, and the player starts
        // directly.
        assertEquals(chooser, ShadowDialog.getLatestDialog());
        assertNotNull(started = shadowOf(activity).getNextStartedActivity());
        assertEquals(player, started.getComponent());
    }
}

/*
 * Runs the LAN features against a real SMB share on the loopback host, whose files sit in a local
 * folder the test reads and writes directly. samba() makes sure the server answers before any test
 * runs, and each test gets a fresh subfolder holding a.txt and starts with no stored login. The
 * tests cover adding a device and logging in through LanActivity, copy, rename and delete through
 * FileOperationManager, opening a LAN file into the cache and through the local HTTP server with
 * byte ranges, LanFile's path and URL mapping, unique names, auth errors and the LAN video scan.
 * await() drives the main looper until a condition holds.
 */
package com.obdevo.tv.business.smb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.bean.smb.SmbUserBean;
import com.obdevo.tv.bean.smb.SmbVideoBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationManager;
import com.obdevo.tv.business.file.operation.FileOperator.OperationListener;
import com.obdevo.tv.business.http.LocalServerManager;
import com.obdevo.tv.business.scan.MediaScanner.ScanType;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.util.Prefs;
import com.obdevo.tv.view.LanActivity;
import com.obdevo.tv.view.adapter.SmbAdapter;
import com.obdevo.tv.view.dialog.OpenWithDialog;
import com.obdevo.tv.view.dialog.SmbLoginDialog;
import com.obdevo.tv.view.fileop.FileOperateActivity;
import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.SmbItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The LAN jobs against the samba share of stubs/samba/start.sh (smb://127.0.0.1/share/, tv/tvpass). */
@RunWith(RobolectricTestRunner.class)
public class LanShareTest {
    /**
     * Local folder behind the share's root, so a test can check the server's files with java.io.
     */
    static final File SHARE = new File("/tmp/lan-samba/share");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * dir is this test's subfolder of SHARE; root is the same folder as an smb URL ending in a
     * slash, to which file names are appended.
     */
    File dir;
    String root;

    @BeforeClass
    public static void samba() throws Exception {
        // If something already accepts connections on the SMB port 445, the server is taken as
        // running; otherwise start.sh must exit with 0.
        try (Socket s = new Socket("127.0.0.1", 445)) {
            return;
        } catch (Exception down) {
            assertEquals(0, new ProcessBuilder("bash", "stubs/samba/start.sh").inheritIO().start().waitFor());
        }
    }

    @Before
    public void setUp() throws Exception {
        // A nanoTime-based name keeps each test's files apart in the one shared server folder.
        dir = new File(SHARE, "t" + System.nanoTime());
        assertTrue(dir.mkdirs());
        root = "smb://127.0.0.1/share/" + dir.getName() + "/";
        Files.write(new File(dir, "a.txt").toPath(), "hello share".getBytes());
        Dao<SmbUserBean, String> users = DatabaseHelper.getInstance().getDao(SmbUserBean.class);
        // The stored user for the host is deleted and the device's credentials emptied, so each
        // test starts logged out unless it calls login().
        users.deleteById("127.0.0.1");
        SmbService.getInstance().getDevice(root).setCredentials("", "", "");
    }

    @After
    public void tearDown() throws Exception {
        // Removes the subfolder with everything the test wrote to the share.
        org.apache.commons.io.FileUtils.deleteDirectory(dir);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    static <T> T await(Callable<T> done) throws Exception {
        // A result counts only when non-null and not Boolean.FALSE, so a Callable may return a
        // value or a boolean; 1000 passes 10 ms apart before it fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = done.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void addDeviceWrongThenRightLoginOpensShares() throws Exception {
        LanActivity activity = Robolectric.buildActivity(LanActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.smb_grid);
        activity.onItemClick(grid, null, grid.getAdapter().getCount() - 1, 0); // the "add device" tile
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("127.0.0.1");
        // After the IP is entered, the new tile is awaited until it appears marked locked; the
        // device store then records that it needs auth.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SmbItem tile = await(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                SmbItem it = (SmbItem) grid.getAdapter().getItem(i);
                if ("127.0.0.1".equals(it.ip) && it.locked) return it;
            }
            return null;
        });
        assertTrue(DeviceStore.getInstance().getDevice("127.0.0.1").isNeedAuth());
        // Clicking the locked tile is expected to open an SmbLoginDialog, which is awaited because
        // it appears after background work.
        activity.onItemClick(grid, null, ((SmbAdapter) grid.getAdapter()).getItems().indexOf(tile), 0);
        Dialog login = await(() -> ShadowDialog.getLatestDialog() instanceof SmbLoginDialog ? ShadowDialog.getLatestDialog() : null);
        ((EditText) login.findViewById(R.id.smb_login_user)).setText("tv");
        ((EditText) login.findViewById(R.id.smb_login_password)).setText("wrong");
        login.findViewById(R.id.smb_login_ok).performClick();
        // A wrong password keeps the dialog open and shows its error view; the right one then
        // closes it.
        await(() -> login.findViewById(R.id.smb_login_error).isShown());
        ((EditText) login.findViewById(R.id.smb_login_password)).setText("tvpass");
        login.findViewById(R.id.smb_login_ok).performClick();
        await(() -> !login.isShowing());
        Intent files = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileOperateActivity.class.getName(), files.getComponent().getClassName());
        // The file screen opens at the host's root, not at the test's subfolder.
        assertEquals("smb://127.0.0.1/", files.getStringExtra(FileOperateActivity.EXTRA_PATH));
        // the login is saved and reused: a new LanFile gets it back from the database
        assertTrue(SmbService.getInstance().loginStored("127.0.0.1"));
        List<FileInfo> listed = SmbService.getInstance().listFiles(root, FileFilterType.name);
        assertEquals("a.txt", listed.get(0).name);
    }

    /**
     * Builds a FileOperateActivity for a category and path and returns its file list; path may be
     * null, as for the Video category.
     */
    static AbsListView screen(FileCategory category, String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FileOperateActivity.class).putExtra("category", category.name());
        return Robolectric.buildActivity(FileOperateActivity.class, i.putExtra("path", path)).setup().get().findViewById(R.id.file_list);
    }

    /** The row of that name, once listed. */
    static int row(AbsListView list, String name) throws Exception {
        return await(() -> {
            for (int i = 0; i < list.getCount(); i++) if (((FileInfo) list.getItemAtPosition(i)).name.equals(name)) return i + 1;
            return null;
        }) - 1;
    }

    void login() {
        // Sets the share's valid credentials on root's device directly, without the login dialog
        // or the database.
        SmbService.getInstance().getDevice(root).setCredentials("", "tv", "tvpass");
    }

    /**
     * Fails if startOperation refuses the operation, and returns only after the listener's
     * onFinish; dst is null for DELETE.
     */
    void run(String src, String dst, OpType type) throws Exception {
        final boolean[] finished = new boolean[1];
        assertTrue(FileOperationManager.getInstance().startOperation(src, dst, type, new OperationListener() {
            public void onStart() {
            }

            public void onFinish() {
                finished[0] = true;
            }
        }));
        await(() -> finished[0]);
    }

    @Test
    public void copyBothWaysRenameDeleteOnShare() throws Exception {
        login();
        File local = new File(tmp.getRoot(), "a.txt");
        // Copy from the share to local storage, then back under a new name, then rename and delete
        // on the share, each result checked in the server's folder.
        run(root + "a.txt", local.getPath(), OpType.COPY);
        assertEquals("hello share", new String(Files.readAllBytes(local.toPath())));
        Files.write(local.toPath(), "from tv".getBytes());
        run(local.getPath(), root + "b.txt", OpType.COPY);
        assertEquals("from tv", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
        run(root + "b.txt", root + "c.txt", OpType.RENAME);
        assertTrue(new File(dir, "c.txt").exists() && !new File(dir, "b.txt").exists());
        run(root + "c.txt", null, OpType.DELETE);
        assertFalse(new File(dir, "c.txt").exists());
    }

    @Test
    public void openLanFileCopiesItToTheCache() throws Exception {
        login();
        final boolean[] finished = new boolean[1];
        // open copies the file through FileOperationManager; getOpenUrl then gives the local path
        // of that copy.
        SmbService.getInstance().open(root + "a.txt", FileOperationManager.getInstance(), new OperationListener() {
            public void onStart() {
            }

            public void onFinish() {
                finished[0] = true;
            }
        });
        await(() -> finished[0]);
        File copy = new File(SmbService.getInstance().getOpenUrl(root + "a.txt"));
        assertEquals("hello share", new String(Files.readAllBytes(copy.toPath())));
        // from the file screen, a large file's progress shows before its copy ends
        try (RandomAccessFile big = new RandomAccessFile(new File(dir, "big.zip"), "rw")) { big.setLength(200 << 20); }
        // 200 << 20 is 209715200 bytes, 200 MiB, so the copy is expected to still be running when
        // its progress is checked.
        AbsListView files = screen(FileCategory.Lan, root);
        // Clicking the row opens the file, which is expected to show a progress dialog.
        files.performItemClick(null, row(files, "big.zip"), 0);
        Dialog open = ShadowDialog.getLatestDialog();
        ProgressBar bar = open.findViewById(R.id.progress_bar);
        await(() -> FileOperationManager.getInstance().isRunning() && bar.getProgress() > 0);
        // The test ends by cancelling and waiting until the dialog has closed.
        open.findViewById(R.id.progress_cancel).performClick();
        await(() -> !open.isShowing());
    }

    @Test
    public void lanVideoOpensThroughTheLocalServerWithRanges() throws Exception {
        login();
        byte[] video = "0123456789abcdef".getBytes();
        // The name holds a space and an ampersand, which the URL must escape for the requests
        // below to reach the file.
        Files.write(new File(dir, "my clip&1.mp4").toPath(), video);
        LocalServerManager.getInstance().start();
        // a player app that takes http videos
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(player, filter);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FileInfo item = new FileInfo();
        item.name = "my clip&1.mp4";
        item.path = root + item.name;
        FileOpener.openMediaOrRun(screen, item, null, "127.0.0.1");
        Dialog chooser = await(() -> ShadowDialog.getLatestDialog() instanceof OpenWithDialog ? ShadowDialog.getLatestDialog() : null);
        GridView apps = chooser.findViewById(R.id.open_with_grid);
        for (int i = 0; i < apps.getCount(); i++) {
            // Only the player's entry is clicked; the activity it starts is read from the screen's
            // shadow.
            if (((InstalledApp) apps.getItemAtPosition(i)).packageName.equals("org.example.player")) apps.performItemClick(null, i, 0);
        }
        String url = shadowOf(screen).getNextStartedActivity().getDataString();
        // The URL goes through the local server's /smb/ path on the server's own port.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + LocalServerManager.getInstance().getPort() + "/smb/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Range", "bytes=2-5");
        assertEquals(206, c.getResponseCode());
        // Range 2-5 of the 16-byte file gives 206, Content-Range bytes 2-5/16 and the four bytes
        // 2345; the type follows the mp4 extension.
        assertEquals("bytes 2-5/16", c.getHeaderField("Content-Range"));
        assertEquals("video/mp4", c.getContentType());
        assertEquals("2345", new String(c.getInputStream().readAllBytes()));
        // With a t parameter added, the same file is served whole with 200.
        c = (HttpURLConnection) new URL(url + "&t=3").openConnection();
        assertEquals(200, c.getResponseCode());
        assertArrayEquals(video, c.getInputStream().readAllBytes());
        // With the stored open path cleared, a URL for a file absent from the share gets 404.
        Prefs.put("s_open_file_path", "");
        c = (HttpURLConnection) new URL(LanFile.toOpenUrl(root + "gone.mp4")).openConnection();
        assertEquals(404, c.getResponseCode());
    }

    @Test
    public void pathAndUrlMapOneToOne() throws Exception {
        String path = "smb://10.0.0.5/share/a b/c&d #1.mkv";
        String url = LanFile.toOpenUrl(path);
        // A path with a space, an ampersand and a hash must survive the round trip: none of them
        // appear raw in the URL, and decoding its encoded path maps back to the same smb path.
        assertFalse(url.contains(" ") || url.contains("&") || url.contains("#"));
        String local = Uri.parse(url).getEncodedPath();
        assertEquals(path, LanFile.toPath(Uri.decode(local)));
        // parseIp gives the host of an smb path and null for a local one.
        assertEquals("10.0.0.5", LanFile.parseIp(path));
        assertNull(LanFile.parseIp("/sdcard/a"));
    }

    @Test
    public void uniqueNamesOnTheShare() throws Exception {
        login();
        LanFile lan = SmbService.getInstance().getDevice(root);
        // A free name is kept, an existing a.txt gets (1) before the extension, and with folders d
        // and d(1) both taken the counter goes on to d(2).
        assertEquals("new.txt", lan.generateUniqueName(root, "new.txt", false));
        assertEquals("a(1).txt", lan.generateUniqueName(root, "a.txt", false));
        new File(dir, "d").mkdir();
        new File(dir, "d(1)").mkdir();
        assertEquals("d(2)", lan.generateUniqueName(root, "d", true));
    }

    @Test
    public void wrongLoginIsAnAuthErrorAndMarksTheDevice() throws Exception {
        // The device row is saved first so the failed login has one to mark as needing auth.
        SmbDeviceBean device = new SmbDeviceBean();
        device.setIp("127.0.0.1");
        DeviceStore.getInstance().saveDevice(device);
        assertFalse(SmbService.getInstance().connectWithAuth("tv", "wrong", "127.0.0.1"));
        Dao<SmbDeviceBean, String> devices = DatabaseHelper.getInstance().getDao(SmbDeviceBean.class);
        assertTrue(devices.queryForId("127.0.0.1").isNeedAuth());
        // After the wrong password no user is stored for the host, and a listing reports AuthError
        // instead of files.
        assertNull(SmbService.getInstance().queryUser("127.0.0.1"));
        final SmbService.FileListResult[] result = new SmbService.FileListResult[1];
        SmbService.getInstance().listFilesAsync(root, FileFilterType.name, new TaskManager.Callback<SmbService.FileListResult>() {
            public void onResult(SmbService.FileListResult r) {
                result[0] = r;
            }
        });
        await(() -> result[0]);
        assertEquals(SmbService.ConnectState.AuthError, result[0].status);
        // The right password connects and is then stored as the host's user.
        assertTrue(SmbService.getInstance().connectWithAuth("tv", "tvpass", "127.0.0.1"));
        assertEquals("tvpass", SmbService.getInstance().queryUser("127.0.0.1").getPassword());
    }

    @Test
    public void savedDevicesAreScannedForVideosByFolder() throws Exception {
        SmbDeviceBean device = new SmbDeviceBean();
        device.setIp("127.0.0.1");
        DeviceStore.getInstance().saveDevice(device);
        assertTrue(SmbService.getInstance().connectWithAuth("tv", "tvpass", "127.0.0.1"));
        // Two 10-byte videos in the test folder, for the scan started with action 12 to find.
        Files.write(new File(dir, "x.mkv").toPath(), new byte[10]);
        Files.write(new File(dir, "y.mp4").toPath(), new byte[10]);
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class).putExtra("action", 12);
        Robolectric.buildService(BackgroundService.class, scan).create().startCommand(0, 1);
        // Waits until SmbVideoScanner has finished and VideoService lists at least one bucket; the
        // test's folder must be among them with a path on the share.
        List<FileInfo> buckets = await(() -> {
            if (SmbVideoScanner.getInstance().isScanning()) return null;
            List<FileInfo> v = VideoService.getInstance().listAllVideos(ScanType.Video, FileFilterType.name, null);
            return v.isEmpty() ? null : v;
        });
        assertTrue(buckets.stream().anyMatch(b -> b.name.equals(dir.getName()) && b.path.startsWith(root)));
        // the Videos category lists the LAN folder's two videos
        AbsListView list = screen(FileCategory.Video, null);
        // Opening the folder's row lists its two videos by name, x.mkv then y.mp4 at row 1.
        list.performItemClick(null, row(list, dir.getName()), 0);
        assertEquals(1, row(list, "y.mp4"));
        assertEquals(2, list.getCount());
        // After x.mkv is deleted, action 14 with the share root is expected to drop its
        // SmbVideoBean row, keyed by the full smb path.
        new File(dir, "x.mkv").delete();
        Intent changed = new Intent(scan).putExtra("action", 14).putExtra("scan_path", root);
        Robolectric.buildService(BackgroundService.class, changed).create().startCommand(0, 2);
        Dao<SmbVideoBean, String> videos = DatabaseHelper.getInstance().getDao(SmbVideoBean.class);
        await(() -> videos.queryForId(root + "x.mkv") == null);
    }
}

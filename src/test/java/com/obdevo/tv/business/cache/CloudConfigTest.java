/*
 * Runs the resource table flow against a local HTTP server that serves files written to a
 * temporary folder on port 9082. The one test loads the table and waits for the switches, splash
 * page and video list it names. It then rewrites the files and reloads to see which resources are
 * fetched again, and drives the wechat screen and the open-with chooser to check what they queue
 * for download. Finally it stops the server to show that the stored values survive. Results arrive
 * asynchronously, so waitFor and settle pump the main looper between sleeps.
 */
package com.obdevo.tv.business.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.splash.SplashPageBean;
import com.obdevo.tv.business.app.InstalledApp;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.splash.SplashBusiness;
import com.obdevo.tv.view.AirDropWechatActivity;
import com.obdevo.tv.view.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import appstore.AppStoreServer;

/** The resource table and its resources, fetched from the app store stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    static final String BASE = "http://appstore.example:9082/appstore/files/";
    /**
     * TABLE has no closing bracket: the first table appends "]", and the second appends one more
     * entry and then "]".
     */
    static final String TABLE = "[{resName:'res_kv',resUrl:'" + BASE + "kv.json',resTime:3600},"
            + "{resName:'res_splash',resUrl:'" + BASE + "splash.json',resTime:3600},"
            + "{resName:'res_video',resUrl:'" + BASE + "video.json',resTime:3600},"
            + "{resName:'res_short',resUrl:'" + BASE + "x',resTime:10}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppStoreServer server;

    @Before
    public void startServer() throws Exception {
        write("res_config.json", TABLE + "]");
        write("kv.json", "{isWeixin:false,isResEss:true,isResVideo:true}");
        write("open.json", "{sid:'1',fileTypeList:[{ext:'srt',mime:'text/x-subrip',packageName:'org.example.player'},{ext:'mp4',mime:'video/mp4'}],"
                + "recAppList:[{title:'Player',packageName:'org.example.player',packageUrl:'" + BASE + "p.apk'}]}");
        write("splash.json", "{imageUrl:'" + BASE + "splash.png',showsends:3,appUrl:'http://example.org/'}");
        write("splash.png", "image");
        write("video.json", "[{data:\"{pack:'org.example.player',packName:'Player',packUrl:'w'}\"}]");
        // The files are written before the server starts, and the same folder and port are reused
        // for the restart at the end.
        server = new AppStoreServer(tmp.getRoot(), 9082);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tableAndResourcesAreFetchedKeptAndRefreshedWhenExpired() throws Exception {
        CdDataBusiness.getInstance().loadResList();
        // isWeixin:false in kv.json makes weixinEnabled false, and the splash and video entries
        // fill their businesses once fetched.
        waitFor(() -> !AppConfig.weixinEnabled && SplashBusiness.getInstance().getSplashPage() != null
                && VideoBusiness.getInstance().getVideoList() != null);
        // The table is kept; a period under 300 s is dropped.
        assertTrue(new File(GlobalApplication.instance.getFilesDir(), "resList2").exists());
        assertEquals(BASE + "kv.json", CdDataBusiness.getInstance().getResUrl("res_kv"));
        assertEquals(null, CdDataBusiness.getInstance().getResUrl("res_short"));
        // The switches apply over the defaults; the splash page is stored with its image.
        assertTrue(AppConfig.resEssEnabled);
        SplashPageBean page = SplashBusiness.getInstance().getSplashPage();
        // The stored image is read back through getLocalPath and must equal the text written as
        // splash.png.
        assertEquals("image", new String(Files.readAllBytes(new File(page.getLocalPath()).toPath()), StandardCharsets.UTF_8));

        // A table with a new resource: the new one is fetched at once, the unexpired ones are not.
        write("kv.json", "{isWeixin:true}");
        write("res_config.json", TABLE + ",{resName:'res_open_file',resUrl:'" + BASE + "open.json',resTime:600}]");
        CdDataBusiness.getInstance().loadResList();
        // Only res_open_file is new, so this waits for open.json's srt entry to reach the
        // business.
        waitFor(() -> "text/x-subrip".equals(OpenFileBusiness.getInstance().getMimeType("srt")));
        // The video list's entries are offered on the wechat screen; an app that is missing is named.
        AirDropWechatActivity wechat = Robolectric.buildActivity(AirDropWechatActivity.class).setup().get();
        ListView videos = wechat.findViewById(R.id.wechat_videos);
        // Clicking the first video entry, whose pack is not installed, shows the toast and queues
        // a download of its packUrl "w".
        shadowOf(videos).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Player is not installed", ShadowToast.getTextOfLatestToast());
        // downloadQueued takes the next started service on each call, so this check and the later
        // one see the two downloads in order.
        assertEquals("w", downloadQueued());
        // A file type whose table entry names a missing app: the chooser offers it; chosen, it is downloaded.
        FileInfo srt = new FileInfo();
        // A chained assignment sets both name and path to "/a.srt", so the extension srt selects
        // the table entry naming org.example.player.
        srt.name = srt.path = "/a.srt";
        FileOpener.openFile(wechat, srt, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.open_with_grid);
        // The first chooser cell is the recommended app "Player" from open.json, offered even
        // though it is not installed.
        assertEquals("Player", ((InstalledApp) grid.getItemAtPosition(0)).name);
        shadowOf(grid).performItemClick(0);
        assertEquals(BASE + "p.apk", downloadQueued());
        // The table's MIME wins over the built-in one.
        assertEquals("video/mp4", OpenFileBusiness.getInstance().getMimeType("mp4"));
        // kv.json now says isWeixin:true, but its 3600 s period has not expired, so it was not
        // fetched again and the switch stays off.
        assertFalse(AppConfig.weixinEnabled);
        // A second start: the stored switch still applies.
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // StartupActivity finishing marks the second start as done; the stored switch must still
        // be off afterwards.
        waitFor(start::isFinishing);
        assertFalse(AppConfig.weixinEnabled);

        // A server that is down leaves the stored values in force.
        server.stop();
        CdDataBusiness.getInstance().loadResList();
        CdDataBusiness.getInstance().checkExpired();
        // With no condition to wait for, settle pumps the looper for a fixed 20 rounds of 50 ms,
        // about 1 s, so the failed fetches can finish.
        settle();
        assertEquals(BASE + "kv.json", CdDataBusiness.getInstance().getResUrl("res_kv"));
        assertNotNull(SplashBusiness.getInstance().getSplashPage());
        assertEquals("text/x-subrip", OpenFileBusiness.getInstance().getMimeType("srt"));
        assertFalse(AppConfig.weixinEnabled);
        server = new AppStoreServer(tmp.getRoot(), 9082);
        server.start(); // so that stopServer frees the port for the next test
    }

    private static String downloadQueued() {
        // Reads the down_url extra of the next service started on the application.
        return shadowOf(GlobalApplication.instance).getNextStartedService().getStringExtra("down_url");
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 200 checks 50 ms apart, about 10 s; the final assert reports a condition that is
        // still false after that.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

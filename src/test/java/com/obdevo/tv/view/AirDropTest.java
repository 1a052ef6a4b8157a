/*
 * Drives the local HTTP upload endpoint with hand-built multipart bodies and checks what lands in
 * the upload folder and in AirDropUploadActivity's list. mount() points both the legacy
 * external-storage path and a primary StorageVolume at a temporary folder and returns the upload
 * folder expected under it. await() pumps the main looper between checks, because list refreshes
 * and dialogs arrive as posted work. post() builds the body and returns the HTTP status. The first
 * test posts right after building the activity; the second calls start() on the server itself.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.http.LocalServerManager;
import com.obdevo.tv.business.http.handler.CacheDirResolver;
import com.obdevo.tv.view.dialog.OpenWithDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Phone to TV: multipart posts to the local server land in the upload folder and on the screen. */
@RunWith(RobolectricTestRunner.class)
public class AirDropTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Registers the temporary root in two places, so a lookup through Environment and one through
     * StorageManager find the same mounted primary volume; the returned folder is only the path
     * expected under it and is not created here.
     */
    File mount() {
        File vol = tmp.getRoot();
        ShadowEnvironment.setExternalStorageDirectory(vol.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("vol", vol, "vol", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        return new File(vol, "xbfile/upload");
    }

    /**
     * Up to 500 checks 10 ms apart; a result counts when it is neither null nor Boolean.FALSE, so
     * one helper serves both boolean conditions and object lookups.
     */
    static <T> T await(Callable<T> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Idling before each check runs the work the app posted to the main thread since the
            // last try.
            shadowOf(Looper.getMainLooper()).idle();
            T v = done.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A browser's multipart form post of the given (name, content) files and one text field. */
    static int post(String... files) throws Exception {
        // The body opens with a plain text field, so the server has to pass over parts that carry
        // no file.
        String b = "----b0undary";
        StringBuilder body = new StringBuilder("--" + b + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n");
        // Arguments come in pairs of file name then content; post() with no arguments sends only
        // the text field, and an odd count throws at files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(files[i]).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(files[i + 1]).append("\r\n");
        }
        // The closing delimiter ends in "--", marking the last part.
        body.append("--").append(b).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServerManager.getInstance().getLocalUrl() + "/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode() sends the request and returns 4xx codes without throwing, which lets
        // the second test check for 400.
        return c.getResponseCode();
    }

    @Test
    public void postedFilesAreListedOpenedAndDeleted() throws Exception {
        File upload = mount();
        AirDropUploadActivity screen = Robolectric.buildActivity(AirDropUploadActivity.class).setup().get();
        String address = ((TextView) screen.findViewById(R.id.upload_address)).getText().toString();
        // The address is also the failure message, so a mismatch shows the text on screen.
        assertTrue(address, address.contains(":" + LocalServerManager.getInstance().getPort() + "/"));
        assertEquals(200, post("one.txt", "first", "two.mp4", "second"));
        assertEquals("first", new String(java.nio.file.Files.readAllBytes(new File(upload, "one.txt").toPath())));
        // Backdating one.txt by a minute makes two.mp4 the newer file; the assertion below expects
        // it in the first row.
        new File(upload, "one.txt").setLastModified(System.currentTimeMillis() - 60000);
        final ListView list = screen.findViewById(R.id.upload_list);
        await(() -> list.getAdapter().getCount() == 2);
        // ListView creates its child rows only during layout; without measure and layout,
        // getChildAt() returns null.
        list.measure(1280, 720);
        list.layout(0, 0, 1280, 720);
        assertEquals("two.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.file_item_name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.btn_open).performClick();
        // The cast is tried only when the latest dialog is an OpenWithDialog; anything else yields
        // null and keeps await() polling.
        OpenWithDialog chooser = await(() -> (OpenWithDialog) (ShadowDialog.getLatestDialog() instanceof OpenWithDialog ? ShadowDialog.getLatestDialog() : null));
        assertTrue(chooser.isShowing());
        // Row 0 is two.mp4, so deleting it must also remove that file from disk.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertFalse(new File(upload, "two.mp4").exists());
    }

    @Test
    public void postWithoutFileIsRefusedAndTheFolderFollowsTheVolume() throws Exception {
        String cache = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        // With external storage removed, the upload folder falls back to what the resolver derives
        // from the app's cache path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(CacheDirResolver.resolve(cache), CacheDirResolver.getUploadDir());
        File upload = mount();
        // Once the volume is mounted, the folder moves to xbfile/upload on it.
        assertEquals(upload.getPath(), CacheDirResolver.getUploadDir());
        LocalServerManager.getInstance().start();
        // post() without files sends only the text field, which the server refuses with 400.
        assertEquals(400, post());
        // The expression yields null when the folder is missing or empty and "saved" otherwise, so
        // the assertion passes only if nothing was written.
        assertNull(upload.list() == null || upload.list().length == 0 ? null : "saved");
        HttpURLConnection page = (HttpURLConnection) new URL(LocalServerManager.getInstance().getLocalUrl() + "/").openConnection();
        assertEquals(200, page.getResponseCode());
        // The root page must hold a form that posts to /upload.
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("action=\"/upload\""));
    }
}

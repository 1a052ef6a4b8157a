/*
 * Exercises the file operation classes directly and through the FileOperationManager singleton. It
 * covers SdCopy under each conflict policy, LanToSdCopy with a path that names no device, a
 * cancelled copy fed by a named pipe, and a failed ZIP operation on a non-zip file. Jobs started
 * through the manager run in the background, so waitFinished pumps the main looper until the
 * manager reports no job. The conflict policy is a static field, reset after each test.
 */
package com.obdevo.tv.business.file.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ConflictPolicy;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The engine's rules: conflict policies, a LAN copy with no device, cancel in the middle of a copy, unzip of a non-zip. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One instance is shared by all tests, so each test waits for its job to finish before the
     * next begins.
     */
    private final FileOperationManager manager = FileOperationManager.getInstance();

    @After
    public void reset() {
        // conflictPolicy is static, so a test's NEWNAME would otherwise carry into the following
        // tests.
        FileEntry.conflictPolicy = ConflictPolicy.OVERRIDE;
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static FileEntry entry(File src, File dst) {
        FileEntry e = new FileEntry();
        e.source = new FileInfo();
        e.source.path = src.getPath();
        e.source.name = src.getName();
        e.target = new FileInfo();
        e.target.path = dst.getPath();
        e.target.name = dst.getName();
        return e;
    }

    /** Runs the main looper until the manager's job has finished. */
    private void waitFinished() throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s; it also waits for the looper to drain, so
        // results posted at the job's end are handled.
        for (int i = 0; i < 1000 && (manager.isRunning() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(manager.isRunning());
    }

    @Test
    public void conflictPolicyOverridesOrPicksANewName() throws Exception {
        File src = write(tmp.newFile("a.txt"), "new");
        File dir = tmp.newFolder("dst");
        File dst = write(new File(dir, "a.txt"), "old");

        FileEntry.conflictPolicy = ConflictPolicy.OVERRIDE;
        assertTrue(new SdCopy().execute(entry(src, dst)));
        assertEquals("new", read(dst));

        write(dst, "old");
        FileEntry.conflictPolicy = ConflictPolicy.NEWNAME;
        FileEntry e = entry(src, dst);
        assertTrue(new SdCopy().execute(e));
        assertEquals("old", read(dst));
        // Under NEWNAME the existing a.txt keeps "old" and the copy goes to a(1).txt, which the
        // entry reports as its target path.
        File renamed = new File(dir, "a(1).txt");
        assertEquals(renamed.getPath(), e.getTargetPath());
        assertEquals("new", read(renamed));

        // a copy onto itself is refused, not done
        assertFalse(new SdCopy().execute(entry(src, src)));
        // a LAN copy whose path names no device fails, like a LAN folder's
        FileEntry lan = entry(src, dst);
        lan.source.path = "smb:///share/a.txt";
        assertFalse(new LanToSdCopy().execute(lan));
    }

    @Test
    public void cancelInTheMiddleOfACopyLeavesCancelAndNoTarget() throws Exception {
        // a pipe as the source keeps the copy running until the test lets it go on
        final File pipe = new File(tmp.getRoot(), "stream.bin");
        // mkfifo must exit with 0, so this test needs a system that has that command.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        final File target = new File(tmp.newFolder("out"), "stream.bin");
        final Object gate = new Object();
        // A one-element array lets the anonymous writer see the flag, and gate guards it.
        final boolean[] cancelled = {false};
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(pipe)) {
                    // The first 4096 bytes let the copy write something; the writer then holds the
                    // pipe open, so the copy's next read waits.
                    out.write(new byte[4096]);
                    out.flush();
                    synchronized (gate) {
                        while (!cancelled[0]) {
                            gate.wait();
                        }
                    }
                    out.write(new byte[4096]);
                } catch (Exception e) {
                    // the reader closed the pipe on cancel
                }
            }
        });
        writer.start();
        assertTrue(manager.startOperation(pipe.getPath(), target.getPath(), OpType.COPY, null));
        for (int i = 0; i < 500 && target.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A non-empty target shows the copy is midway, blocked on the pipe.
        assertTrue("the copy has started", target.length() > 0);
        manager.cancel();
        synchronized (gate) {
            // The writer is released only after cancel, so when the copy's read returns, the
            // cancel is already set.
            cancelled[0] = true;
            gate.notifyAll();
        }
        waitFinished();
        // Joins with a 5 s limit, so a writer stuck on the pipe cannot hang the test.
        writer.join(5000);

        assertEquals(ErrorCode.CANCEL, manager.getTask().getError());
        assertFalse(manager.isSuccessful());
        assertFalse("the half-written copy is removed", target.exists());
    }

    @Test
    public void unzipOfANonZipFailsAndLeavesNoFolder() throws Exception {
        File bad = write(tmp.newFile("bad.zip"), "this is no zip archive");
        String folder = new File(tmp.getRoot(), "bad").getPath();
        // The target is a folder path that must not exist afterwards, and the source must survive.
        assertTrue(manager.startOperation(bad.getPath(), folder, OpType.ZIP, null));
        waitFinished();

        assertFalse(manager.isSuccessful());
        assertEquals(ErrorCode.OTHER_IO, manager.getTask().getError());
        assertFalse(new File(folder).exists());
        assertTrue(bad.exists());
    }
}

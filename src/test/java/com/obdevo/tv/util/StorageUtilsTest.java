package com.obdevo.tv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.obdevo.tv.GlobalApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Mounts a folder as a storage volume, the way the host driver does. */
    static void mount(File dir, String label, boolean removable, String state) {
        StorageManager sm = GlobalApplication.context.getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(label, dir, label, Process.myUserHandle(), state)
                .setIsRemovable(removable).build());
    }

    @Test
    public void pathsResolveToTheirMountedVolume() throws Exception {
        File internal = tmp.newFolder("internal");
        File usb = tmp.newFolder("usb");
        File usb2 = tmp.newFolder("usb2");
        mount(internal, "Internal", false, Environment.MEDIA_MOUNTED);
        mount(usb, "USB", true, Environment.MEDIA_MOUNTED);
        mount(usb2, "USB2", true, Environment.MEDIA_UNMOUNTED);

        assertArrayEquals(new String[] {internal.getPath(), usb.getPath()}, StorageUtils.getVolumePaths());
        assertEquals(usb.getPath(), StorageUtils.getVolumePath(usb.getPath() + "/Movies/a.mp4"));
        assertEquals(usb.getPath(), StorageUtils.getVolumePath(usb.getPath()));
        // a sibling whose name only starts like the volume's is not on it
        assertNull(StorageUtils.getVolumePath(usb2.getPath() + "/x"));
        assertNull(StorageUtils.getVolumePath("smb://127.0.0.1/share/a"));
        assertTrue(StorageUtils.isExternal(usb.getPath()));
        assertFalse(StorageUtils.isExternal(internal.getPath()));
        assertEquals("USB", StorageUtils.getStoragePath(usb.getPath() + "/a").description);
    }
}

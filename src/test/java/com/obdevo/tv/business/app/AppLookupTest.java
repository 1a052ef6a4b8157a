package com.obdevo.tv.business.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Lookups before any catalog is loaded or cached (a first run), and the chooser's query for a typeless file. */
@RunWith(RobolectricTestRunner.class)
public class AppLookupTest {
    @Test
    public void noCatalogYetGivesAnEmptyAppListAndNoApp() {
        AppManager manager = AppManager.getInstance();
        manager.setCatalogs(null); // nothing in memory, "null" in the cache
        assertEquals(0, ((List<?>) new AllAppsLoader(manager).call()).size());
        assertNull(manager.findAppItem("com.example.tvplayer"));
    }

    @Test
    public void anIntentWithDataAndNoTypeGetsAHandlerList() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/notes.bin"));
        assertEquals(0, ((List<?>) new IntentQueryTask(PackageBusiness.getInstance(), intent).call()).size());
    }
}

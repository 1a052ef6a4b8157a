/*
 * Covers the start sequence in five tests. They cover the splash screen and its countdown, and the
 * home screen of storage volumes and category entries that it opens. They also cover the media
 * counts the start's background scan fills in, a splash page whose click queues a download, and
 * which services start with or without saved devices. Storage volumes are simulated from temporary
 * folders through the storage manager shadow. settle() pumps the main looper while real worker
 * threads run. Screens that one activity starts are taken from the application's started-activity
 * queue and built by hand from the same intent.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.bean.splash.SplashPageBean;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.cache.CdDataBusiness;
import com.obdevo.tv.business.smb.DeviceStore;
import com.obdevo.tv.business.splash.SplashBusiness;
import com.obdevo.tv.business.download.aria.DownloadManager;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.view.fileop.FileOperateActivity;
import com.obdevo.tv.view.model.FileCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The folders become the storage volumes: the first is the device's own, the others removable. */
	private File[] mount(String... names) throws Exception {
		// Volume i gets the id "v" plus its index. Only the first is primary, non-removable and
		// labelled "Internal"; the others are labelled "USB " plus the folder name, so "usb" gives
		// "USB usb".
		StorageManager sm = GlobalApplication.instance.getSystemService(StorageManager.class);
		File[] dirs = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			dirs[i] = tmp.newFolder(names[i]);
			// Each folder is also marked mounted, the same state its volume is given.
			ShadowEnvironment.setExternalStorageState(dirs[i], Environment.MEDIA_MOUNTED);
			shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("v" + i, dirs[i], i == 0 ? "Internal" : "USB " + names[i],
					Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(i == 0).setIsRemovable(i > 0).build());
		}
		return dirs;
	}

	/** Runs the main looper and the workers for up to ms. */
	private static void settle(long ms) throws Exception {
		// Each round advances the main looper's clock by 50 ms, then sleeps 20 ms of real time.
		// Looper timers therefore run ahead of wall time while worker threads still get time to
		// run; settle(100) makes a few such rounds.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static Intent nextActivity() {
		// Pops the next activity intent started through the application, or null if none is
		// queued.
		return shadowOf(GlobalApplication.instance).getNextStartedActivity();
	}

	@Test
	public void startShowsSplashThenHomeWithVolumes() throws Exception {
		File[] dirs = mount("internal", "usb");
		File image = tmp.newFile("splash.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SplashPageBean page = new SplashPageBean();
		page.setLocalPath(image.getPath());
		// The page is shown for one second, so the countdown reaches 0 within the polling below.
		page.setShowsends(1);
		SplashBusiness.getInstance().saveSplashPage(page);

		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		TextView seconds = (TextView) startup.findViewById(R.id.edit_indexpage_show_seconds);
		assertEquals(View.VISIBLE, seconds.getVisibility());
		// Right after setup the countdown reads 1 or 0, depending on how far it has already run.
		assertTrue(seconds.getText().toString().matches("[01]"));
		// the page holds the home back until its countdown ends
		Intent home = null;
		// Polls up to 100 times at about 100 ms each, roughly 10 s, until the splash starts its
		// next screen.
		for (int i = 0; i < 100 && home == null; i++) {
			settle(100);
			home = nextActivity();
		}
		assertEquals("0", seconds.getText().toString());
		assertEquals(VolumeActivity.class.getName(), home.getComponent().getClassName());
		// The splash closes itself after starting the home screen.
		assertTrue(startup.isFinishing());

		VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class, home).setup().get();
		// Waits until the home's progress indicator is no longer visible before the volume tiles
		// are counted.
		for (int i = 0; i < 100 && activity.progressView.getVisibility() == View.VISIBLE; i++) {
			settle(100);
		}
		// both volumes, then the LAN tile
		assertEquals(3, activity.listContainer.getChildCount());
		View usb = activity.listContainer.getChildAt(1);
		// Child 1 is the second, removable volume, labelled from its folder name.
		assertEquals("USB usb", ((TextView) usb.findViewById(R.id.volume_name)).getText().toString());
		// the focus border follows the focus
		assertTrue(usb.requestFocus());
		// Only the focused tile shows its border; the internal tile's border stays invisible.
		assertEquals(View.VISIBLE, usb.findViewById(R.id.volume_border).getVisibility());
		assertEquals(View.INVISIBLE, activity.listContainer.getChildAt(0).findViewById(R.id.volume_border).getVisibility());
		// choosing a volume opens its folder; choosing an entry opens its screen
		usb.performClick();
		Intent files = nextActivity();
		assertEquals(FileOperateActivity.class.getName(), files.getComponent().getClassName());
		// The folder screen receives the volume's root folder as its path.
		assertEquals(dirs[1].getPath(), files.getStringExtra(FileOperateActivity.EXTRA_PATH));
		String downloads = activity.getString(R.string.download_category);
		// Entries are matched by their label, so the loop clicks the one showing the download
		// category name.
		for (int i = 0; i < activity.entryContainer.getChildCount(); i++) {
			View entry = activity.entryContainer.getChildAt(i);
			if (downloads.equals(((TextView) entry.findViewById(R.id.volume_name)).getText().toString())) {
				entry.performClick();
			}
		}
		assertEquals(AriaDownActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void homeCountsFollowTheStartScan() throws Exception {
		File vol = mount("internal")[0];
		// One video under Movies and two audio files under Music, each given a length of 200000
		// bytes without writing content.
		for (String name : new String[] { "Movies/a.mp4", "Music/a.mp3", "Music/b.mp3" }) {
			new File(vol, name).getParentFile().mkdirs();
			try (RandomAccessFile f = new RandomAccessFile(new File(vol, name), "rw")) {
				f.setLength(200000);
			}
		}
		Robolectric.buildActivity(StartupActivity.class).setup();
		Intent home = null;
		for (int i = 0; i < 100 && home == null; i++) {
			settle(100);
			home = nextActivity();
		}
		VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class, home).setup().get();
		settle(300);
		// the start's scan runs while the home stays open
		for (Intent service; (service = shadowOf(GlobalApplication.instance).getNextStartedService()) != null;) {
			// Every service intent queued during the start is run by hand in a BackgroundService,
			// and the loop ends when the queue is empty.
			Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
		}
		// Entries are found by their FileCategory tag. Audio should reach "2" for the two Music
		// files, and Video "1" for the one Movies file.
		TextView music = (TextView) activity.entryContainer.findViewWithTag(FileCategory.Audio).findViewById(R.id.volume_size);
		for (int i = 0; i < 100 && !"2".equals(music.getText().toString()); i++) {
			settle(100);
		}
		assertEquals("2", music.getText().toString());
		assertEquals("1", ((TextView) activity.entryContainer.findViewWithTag(FileCategory.Video)
				.findViewById(R.id.volume_size)).getText().toString());
	}

	@Test
	public void clickOnADownloadPageQueuesItAndOpensTheDownloads() throws Exception {
		File image = tmp.newFile("splash.png");
		SplashPageBean page = new SplashPageBean();
		page.setLocalPath(image.getPath());
		// Sixty seconds keeps the countdown from ending during the test, so the home can only come
		// from the click.
		page.setShowsends(60);
		// An xbdown: link with an http URL after the prefix; the test only checks that this URL
		// gets queued, not that it downloads.
		page.setAppUrl("xbdown:http://127.0.0.1:9/app.apk");
		SplashBusiness.getInstance().saveSplashPage(page);

		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Clicking the page background follows the page's link.
		startup.findViewById(R.id.layout_indexpage_bg).performClick();
		Intent home = null;
		for (int i = 0; i < 150 && home == null; i++) {
			settle(100);
			home = nextActivity();
		}
		// The home is opened straight on the downloads category.
		assertEquals(FileCategory.AriaDown.name(), home.getStringExtra(VolumeActivity.EXTRA_CATEGORY));
		assertNotNull(DownloadManager.getInstance().getTask("http://127.0.0.1:9/app.apk"));
	}

	@Test
	public void noHomeAfterTheSplashIsDestroyed() throws Exception {
		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).get();
		// Marks the splash as destroyed, then runs the init task on this thread by calling
		// doInBackground and onPostExecute directly.
		activity.destroyed = true;
		StartupInitTask task = new StartupInitTask(activity, System.currentTimeMillis());
		task.doInBackground();
		task.onPostExecute(null);
		settle(300);
		// the loads the start set going end here: a worker whose result the main looper has not
		// taken when the test ends stays "running" for the next tests in this JVM
		for (int i = 0; i < 100 && (PackageBusiness.getInstance().hasWorkers()
				|| CdDataBusiness.getInstance().hasWorkers() || DeviceStore.getInstance().hasWorkers()); i++) {
			settle(50);
		}
		// With the splash destroyed, no home screen is started.
		assertNull(nextActivity());
	}

	@Test
	public void servicesStartWithAndWithoutSavedDevices() {
		// With no saved devices, exactly one service is started, with action 8.
		new StartupServiceStarter(null).onResult(Collections.<SmbDeviceBean>emptyList());
		assertEquals(8, shadowOf(GlobalApplication.instance).getNextStartedService().getIntExtra("action", 0));
		assertNull(shadowOf(GlobalApplication.instance).getNextStartedService());

		List<SmbDeviceBean> devices = new ArrayList<SmbDeviceBean>();
		devices.add(new SmbDeviceBean());
		new StartupServiceStarter(null).onResult(devices);
		// With one saved device, a service with action 12 comes first, followed by the same action
		// 8.
		assertEquals(12, shadowOf(GlobalApplication.instance).getNextStartedService().getIntExtra("action", 0));
		assertEquals(8, shadowOf(GlobalApplication.instance).getNextStartedService().getIntExtra("action", 0));
	}
}

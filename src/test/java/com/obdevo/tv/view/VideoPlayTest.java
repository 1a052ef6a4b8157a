/*
 * Opens a video from the file screen's "open with" chooser and plays it in the app's own player,
 * then works through the player's controls. The folder holds two videos and a text file, and
 * opening a.mp4 must give a play list of the two videos only. The player is then driven through
 * pause and resume, the control-hiding timer, seeking by touch and by remote, and the display
 * menu. It also steps between play list items. After each step the main looper is idled, so posted
 * work runs before the asserts.
 */
package com.obdevo.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.view.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** A video opened from the files with the app's own player, then paused, sought and skipped. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsFromTheChooserThenPausesSeeksAndMovesThroughTheFolder() throws Exception {
        File dir = tmp.newFolder("movies");
        for (String name : new String[] { "a.mp4", "b.mkv", "notes.txt" }) {
            File f = new File(dir, name);
            f.createNewFile();
            // Every file, even the text file, is given a 60000 ms duration and no preparation
            // delay, so the media player shadow can prepare any of them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        FileInfo video = new FileInfo();
        video.name = "a.mp4";
        video.path = new File(dir, "a.mp4").getPath();
        // Opens the file from a bare activity; the chooser dialog it shows is read after the loop
        // below.
        FileOpener.openFile(Robolectric.buildActivity(Activity.class).setup().get(), video, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 500 rounds of 10 ms while the package loader still has workers, so the
        // chooser's app list is filled in.
        for (int i = 0; i < 500 && PackageBusiness.getInstance().hasWorkers(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.open_with_grid);
        // The app's own player is the first entry, and clicking it starts the player activity
        // whose intent is read next.
        assertEquals("Video player", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.item_name)).getText().toString());
        shadowOf(apps).performItemClick(0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoPlayActivity.PlayerState.PLAYER_PREPARED, player.playerState);
        assertTrue(player.mediaPlayer.isPlaying());
        // Only a.mp4 and b.mkv make the play list; notes.txt is left out.
        assertEquals(2, player.playList.size());

        // pause and resume
        player.findViewById(R.id.video_pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        // While paused, the button reads "Play", and a second click resumes playback.
        assertEquals("Play", ((TextView) player.findViewById(R.id.video_pause)).getText().toString());
        player.findViewById(R.id.video_pause).performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        // the hide timer skips the tick after a key, then hides; a key shows the controls again
        player.ignoreHide = true;
        // With ignoreHide set, the first tick leaves the controls shown; the second tick, with no
        // key in between, hides them.
        new VideoHideControlsTimerTask(player).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.controlsVisible);
        new VideoHideControlsTimerTask(player).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.controlsVisible);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(player.controlsVisible);

        // moving the thumb moves the label only; letting go seeks
        player.seekBar.setProgress(30000);
        // setProgress(30000) moved only the label to 00:30; playback stays where it was until
        // tracking stops.
        assertEquals("00:30", ((TextView) player.findViewById(R.id.video_seek_label)).getText().toString());
        assertTrue(player.mediaPlayer.getCurrentPosition() < 30000);
        new VideoPlaySeekBarListener(player).onStopTrackingTouch(player.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());
        // with the remote, the thumb moves while RIGHT is held and the player seeks when it is released
        player.refreshProgress(); // the 1 s tick
        assertTrue(player.seekBar.requestFocus());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One RIGHT press moves the thumb by 3000 ms, from 30000 to 33000, shown as 00:33. The
        // player seeks only on the key-up that follows.
        assertEquals("00:33", ((TextView) player.findViewById(R.id.video_seek_label)).getText().toString());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33000, player.mediaPlayer.getCurrentPosition());

        // MENU asks about the display; playback waits for the answer
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // MENU pauses playback until the display dialog is answered. Confirming sets display mode
        // 1 and resumes playback.
        assertFalse(player.mediaPlayer.isPlaying());
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.controller.displayMode);
        assertTrue(player.mediaPlayer.isPlaying());

        // previous at the start stays; at the end of a video OK goes on with the next, the last
        player.playPrevious();
        // playPrevious at index 0 keeps current at 0.
        assertEquals(0, player.current);
        // Completion of a.mp4 shows a confirm dialog, which is confirmed next.
        player.onCompletion(player.mediaPlayer);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        player.playNext();
        // With two items, index 1 is the last one, and current must end there with playback
        // running.
        assertEquals(1, player.current);
        assertTrue(player.mediaPlayer.isPlaying());
    }
}

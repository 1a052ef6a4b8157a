/*
 * Plays a video through a MediaPlayer drawn on a SurfaceView, keeping a play list and an index
 * into it. Every change of video goes through play, which sets playerState back to idle and runs a
 * VideoPlayerStateTask on the UI thread. handlePlayerIdle then loads the source and starts
 * asynchronous preparation, and onPrepared or onError move the state on. Two Timer tasks run
 * beside playback, one every HIDE_PERIOD_MS and one every second, and share the volatile fields
 * with the UI thread. The end of a video leads either to a confirm dialog or to handler message 0,
 * depending on PlayController's play mode.
 */
package com.obdevo.tv.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.UploadService;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The app's own video player (the video entry of "open with"). It plays the opened video and
 * moves through the other videos of its folder. The controls hide after a while of playing and
 * come back on a key; MENU asks whether the picture should fill the screen; at the end of a video
 * it asks whether to go on with the next one.
 */
public class VideoPlayActivity extends Activity implements Handler.Callback, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * The path through these states is IDLE (set by play), then PREPARING (handlePlayerIdle), then
	 * PREPARED (onPrepared), or ERROR if loading or playback fails.
	 */
	enum PlayerState {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_ERROR
	}

	/**
	 * The hide task first runs after this delay and then repeats at the same period.
	 */
	static final long HIDE_PERIOD_MS = 5000;
	/**
	 * Milliseconds that rewind steps back.
	 */
	static final int REWIND_MS = 10000;

	MediaPlayer mediaPlayer;
	/**
	 * These fields are volatile because the Timer's tasks run on the Timer's own thread, not the
	 * UI thread.
	 */
	volatile boolean controlsVisible;
	volatile boolean ignoreHide;
	final PlayController controller = new PlayController();
	final Handler handler = new Handler(Looper.getMainLooper(), this);
	SeekBar seekBar;
	volatile PlayerState playerState = PlayerState.PLAYER_IDLE;
	final List<String> playList = new ArrayList<String>();
	/**
	 * Index into playList of the video being played.
	 */
	int current;
	private boolean resumeAfterDialog;
	private View controls;
	private View loadingView;
	private TextView titleView;
	private TextView timeView;
	private TextView seekLabel;
	private TextView pauseButton;
	private SurfaceView surfaceView;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		controls = findViewById(R.id.video_controls);
		loadingView = findViewById(R.id.video_loading);
		titleView = (TextView) findViewById(R.id.video_title);
		timeView = (TextView) findViewById(R.id.video_time);
		seekLabel = (TextView) findViewById(R.id.video_seek_label);
		seekBar = (SeekBar) findViewById(R.id.video_seek);
		pauseButton = (TextView) findViewById(R.id.video_pause);
		seekBar.setOnSeekBarChangeListener(new VideoPlaySeekBarListener(this));
		pauseButton.setOnClickListener(new VideoPlayPauseClickListener(this));
		findViewById(R.id.video_prev).setOnClickListener(new VideoPlayPrevClickListener(this));
		findViewById(R.id.video_next).setOnClickListener(new VideoPlayNextClickListener(this));
		findViewById(R.id.video_rewind).setOnClickListener(new VideoPlayRewindClickListener(this));
		surfaceView.getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		loadPlayList(getIntent().getData());
		timer = new Timer();
		// The progress task ticks every second, so the time label and seek bar lag by at most
		// about that much.
		timer.schedule(new VideoHideControlsTimerTask(this), HIDE_PERIOD_MS, HIDE_PERIOD_MS);
		timer.schedule(new VideoProgressTimerTask(this), 1000, 1000);
		// Playback starts only after loadPlayList has set current.
		play(current);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the player is released, so the periodic tasks stop first.
		timer.cancel();
		mediaPlayer.release();
		super.onDestroy();
	}

	/** A local video plays among the videos of its folder; a URL (a LAN video) plays alone. */
	private void loadPlayList(Uri data) {
		// A file URI keeps only its path, which is what the folder listing returns. Any other URI
		// is played by its full string.
		String opened = "file".equals(data.getScheme()) ? data.getPath() : data.toString();
		if ("file".equals(data.getScheme())) {
			List<FileInfo> items = UploadService.getInstance().listFiles(new File(opened).getParent(), FileSorter.FileFilterType.name, null);
			for (FileInfo item : items) {
				// The opened file is kept even if its name is not recognised as a video, so
				// indexOf below can find it.
				if (MediaTypes.isVideoFile(item.name) || item.path.equals(opened)) {
					playList.add(item.path);
				}
			}
		}
		// For a URL the list is still empty here, so indexOf gives -1 and current is clamped to 0.
		// The opened URL is then added as the only entry, at index 0.
		current = Math.max(0, playList.indexOf(opened));
		if (playList.isEmpty()) {
			playList.add(opened);
		}
	}

	void play(int index) {
		current = index;
		playerState = PlayerState.PLAYER_IDLE;
		runOnUiThread(new VideoPlayerStateTask(this));
	}

	void handlePlayerIdle() {
		try {
			// setDataSource is valid only in the MediaPlayer's idle state, which reset returns it
			// to, even after an earlier video or an error.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playList.get(current));
			titleView.setText(Uri.parse(playList.get(current)).getLastPathSegment());
			playerState = PlayerState.PLAYER_PREPARING;
			// Preparation finishes later, in onPrepared or onError.
			mediaPlayer.prepareAsync();
			runOnUiThread(new VideoPlayerStateTask(this));
		} catch (Exception e) {
			LogUtils.logException(e);
			// A source that cannot be set takes the same path as a playback error: error state,
			// loading hidden, toast shown.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	void handlePreparing() {
		loadingView.setVisibility(View.VISIBLE);
	}

	void handlePrepared() {
		loadingView.setVisibility(View.GONE);
		// The seek bar's range is the duration in milliseconds, so its progress values are
		// positions that can be passed straight to seekTo.
		seekBar.setMax(mediaPlayer.getDuration());
		mediaPlayer.start();
		syncPlayState(0);
		setControlsVisible(true);
		refreshProgress();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		playerState = PlayerState.PLAYER_PREPARED;
		runOnUiThread(new VideoPlayerStateTask(this));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playerState = PlayerState.PLAYER_ERROR;
		loadingView.setVisibility(View.GONE);
		ToastUtil.show(R.string.video_error);
		// Returning true marks the error as handled, so the MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	/** At the end of a video: with a next one and one-by-one play, ask whether to go on. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		syncPlayState(1);
		// In play mode 0, and on the last video, no dialog is shown; handleMessage decides what
		// happens instead.
		if (controller.playMode == 1 && current < playList.size() - 1) {
			ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.video_play_next_msg),
					getString(R.string.cancel), getString(R.string.confirm));
			dialog.getConfirmButton().setOnClickListener(new VideoPlayDialogOkListener(this, dialog));
			dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new VideoPlayDialogCancelListener(this, dialog));
			dialog.setOnCancelListener(new VideoPlayCancelListener(this));
			dialog.setOnDismissListener(new VideoPlayDismissListener(this));
			dialog.show();
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/** Message 0: the video has ended; go on with the next one when the list plays through. */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			// Nothing happens past the last video except bringing the controls back, so the user
			// can see playback has stopped.
			if (controller.playMode == 0 && current < playList.size() - 1) {
				playNext();
			} else if (!mediaPlayer.isPlaying()) {
				setControlsVisible(true);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press sets ignoreHide, before any branch returns.
		ignoreHide = true;
		// While the controls are hidden, the first key only brings them back and is consumed. BACK
		// is let through so it still leaves the player.
		if (!controlsVisible && keyCode != KeyEvent.KEYCODE_BACK) {
			setControlsVisible(true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showDisplayModeDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Keys move the focused seek bar without a touch to let go of: the key's release seeks, as the end of a drag does. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (seekBar.isFocused() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			seekTo(seekBar.getProgress());
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Asks whether the picture should fill the screen; playback waits for the answer. */
	void showDisplayModeDialog() {
		// This remembers whether the video was playing, so restorePlayback resumes only one that
		// the dialog paused.
		resumeAfterDialog = mediaPlayer.isPlaying();
		if (resumeAfterDialog) {
			mediaPlayer.pause();
			syncPlayState(1);
		}
		ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.video_display_msg),
				getString(R.string.cancel), getString(R.string.confirm));
		dialog.getConfirmButton().setOnClickListener(new VideoPlayConfirmClickListener(this, dialog));
		dialog.setOnDismissListener(new VideoPlayDismissListener(this));
		dialog.show();
	}

	void restorePlayback() {
		// It also requires PREPARED, because a new video may have started loading while the dialog
		// was open.
		if (resumeAfterDialog && playerState == PlayerState.PLAYER_PREPARED && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			syncPlayState(0);
		}
		resumeAfterDialog = false;
	}

	void setControlsVisible(boolean visible) {
		controlsVisible = visible;
		controls.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			// Focus goes to the pause button so that the remote's centre key acts on it at once.
			pauseButton.requestFocus();
		}
	}

	/** 0: playing, the button pauses; 1: paused, the button plays. */
	void syncPlayState(int state) {
		pauseButton.setText(state == 0 ? R.string.video_pause : R.string.video_play);
	}

	void togglePause() {
		// Outside the prepared state, start and pause are not valid MediaPlayer calls, so the
		// button does nothing.
		if (playerState != PlayerState.PLAYER_PREPARED) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			syncPlayState(1);
		} else {
			mediaPlayer.start();
			syncPlayState(0);
		}
	}

	void playNext() {
		if (current < playList.size() - 1) {
			play(current + 1);
		}
	}

	void playPrevious() {
		if (current > 0) {
			play(current - 1);
		}
	}

	void rewind() {
		if (playerState == PlayerState.PLAYER_PREPARED) {
			// From 25000 ms this seeks to 15000 ms. From 7000 ms, 7000 - 10000 = -3000 is clamped
			// to 0.
			seekTo(Math.max(0, mediaPlayer.getCurrentPosition() - REWIND_MS));
		}
	}

	/** The label above the seek bar shows the time under the thumb and moves with it. */
	void updateSeekLabel(SeekBar bar, int progress) {
		// The label shows whole seconds: progress 65000 ms gives 65 s, shown as "01:05".
		seekLabel.setText(DateUtils.formatElapsedTime(progress / 1000));
		// This guard avoids a division by zero before handlePrepared has set the maximum.
		if (bar.getMax() > 0) {
			int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
			// Example: a bar at left 40 with width 1000 and padding 20 on each side has a track of
			// 960. At progress 30000 of max 120000 the thumb is 240 in, so a label 80 wide is
			// placed at 40 + 20 + 240 - 40 = 260.
			seekLabel.setTranslationX(bar.getLeft() + bar.getPaddingLeft() + (float) track * progress / bar.getMax()
					- seekLabel.getWidth() / 2f);
		}
	}

	void seekTo(int position) {
		if (playerState == PlayerState.PLAYER_PREPARED) {
			mediaPlayer.seekTo(position);
			refreshProgress();
		}
	}

	void refreshProgress() {
		if (playerState != PlayerState.PLAYER_PREPARED) {
			return;
		}
		int position = mediaPlayer.getCurrentPosition();
		seekBar.setProgress(position);
		// The result is "position / duration", each as elapsed time in seconds.
		timeView.setText(DateUtils.formatElapsedTime(position / 1000) + " / "
				+ DateUtils.formatElapsedTime(mediaPlayer.getDuration() / 1000));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player draws only while the surface exists; it is detached again when the surface is
		// destroyed.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mediaPlayer.setDisplay(null);
	}

	/**
	 * How the videos play: play mode 1 stops after each video and asks, 0 plays the folder
	 * through; display mode 0 keeps the picture's shape, 1 stretches it over the screen.
	 */
	class PlayController {
		/**
		 * Play mode starts at 1 (ask after each video); display mode starts at 0 (keep the shape).
		 */
		int playMode = 1;
		int displayMode;

		void setPlayMode(int mode) {
			playMode = mode;
		}

		void setDisplayMode(int mode) {
			displayMode = mode;
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			View screen = (View) surfaceView.getParent();
			// A size of 0 means the video size is not known yet. In that case, as in mode 1, the
			// surface fills its parent.
			if (mode == 0 && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
				// The smaller ratio makes the picture fit the parent without being cut. A 640x480
				// video on a 1920x1080 screen gets min(3, 2.25) = 2.25, giving 1440x1080.
				float scale = Math.min((float) screen.getWidth() / mediaPlayer.getVideoWidth(),
						(float) screen.getHeight() / mediaPlayer.getVideoHeight());
				width = (int) (mediaPlayer.getVideoWidth() * scale);
				height = (int) (mediaPlayer.getVideoHeight() * scale);
			}
			// FrameLayout parameters are used, so the surface's parent is taken to be a
			// FrameLayout, which centres the reduced surface.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = android.view.Gravity.CENTER;
			surfaceView.setLayoutParams(params);
		}
	}
}

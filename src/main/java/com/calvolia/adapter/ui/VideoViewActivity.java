/*
 * Plays the video whose URL arrives in the intent extra "url" on a SurfaceView, with play/pause, a
 * seek bar and timed hiding of the controls. playFrom resets the player and prepares it
 * asynchronously, and PreparedListener then starts it and seeks. While playing is true, a
 * ProgressTicker thread sends messages each second that ProgressHandler turns into time and seek
 * bar updates. togglePlayback starts that thread and clears the flag to stop it. Any touch shows
 * the controls and restarts the five-second hide timer.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;

public class VideoViewActivity extends Activity {
	SeekBar seekBar;
	private SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	String url;
	private WindowManager windowManager;
	private int screenWidth;
	private int screenHeight;
	private SurfaceView surfaceView;
	private View bottomBar, topBar;
	ImageButton playButton;
	ProgressBar loadingBar;
	TextView durationText, currentTimeText;
	/**
	 * The ProgressTicker loop reads this from another thread; setting it false ends that loop
	 * after its current sleep.
	 */
	boolean playing;
	ProgressTicker progressTicker;

	/**
	 * These handlers bind to the thread that creates the activity, so the hide task and progress
	 * updates run there.
	 */
	Runnable hideControlsTask = new HideControlsTask(this);
	Handler hideHandler = new NoopHandler(this);
	Handler progressHandler = new ProgressHandler(this);

	void loadVideo(String url) {
		// Shows the playing icon if the player is idle, then restarts from position 0.
		if (!mediaPlayer.isPlaying()) {
			playButton.setBackgroundResource(ResourceIds.videoPlayingIcon);
		}
		this.url = url;
		playFrom(0);
	}

	final void playFrom(int seekTo) {
		try {
			// reset returns the player to idle so a new data source can be set even while it is
			// playing. Any exception from these calls is printed, and playback does not start.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
			// The seek position is carried in the listener because it can only be applied after
			// preparation finishes.
			mediaPlayer
					.setOnPreparedListener(new PreparedListener(this, seekTo));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initScreenSize() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	/**
	 * The position saved on a configuration change and passed to playFrom.
	 */
	int position;

	// 播放暂停处理
	final void togglePlayback() {
		// Pausing clears playing, which ends the ticker loop; resuming sets it and starts a new
		// thread on the same ProgressTicker runnable.
		boolean isPlaying = mediaPlayer.isPlaying();
		if (isPlaying) {
			playButton.setBackgroundResource(ResourceIds.videoPausedIcon);
			mediaPlayer.pause();
			playing = false;
		} else {
			playButton.setBackgroundResource(ResourceIds.videoPlayingIcon);
			mediaPlayer.start();
			playing = true;
			StringUtil.startThread(progressTicker);
		}
	}

	// 显示控制进度条
	private void showControls() {

		seekBar.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		// The hide task runs five seconds after the latest touch; any earlier one is removed first.
		hideHandler.removeCallbacks(hideControlsTask);
		hideHandler.postDelayed(hideControlsTask, 5000);

	}

	public String formatTime(int milliseconds) {
		String displayTime;
		// Minutes wrap at 60 and hours are dropped; e.g. 3,725,000 ms is 3725 s, shown as 02:05.
		int totalSeconds = milliseconds / 1000;
		int mins = (totalSeconds / 60) % 60;
		int secs = totalSeconds % 60;
		displayTime = String.format("%02d:%02d", mins, secs);
		return displayTime;

	}

	public void forceLandscape() {
		// Switches to landscape only when portrait is requested and the display is taller than it
		// is wide.
		if ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				&& (screenWidth < screenHeight))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	}

	protected void hideControls() {
		seekBar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
	}

	/**
	 * call when orientation is changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a playing video is reloaded: it is reset, prepared again from its URL and seeked
		// back to its saved position.
		if (!(mediaPlayer == null)) {
			if (mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
				playFrom(position);
			}
		}
		// Stretches the surface to fill its parent in the new orientation.
		surfaceView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initScreenSize();
		forceLandscape();
		setContentView(ResourceIds.layoutVideoView);
		bottomBar = findViewById(ResourceIds.videoBottomBar);
		seekBar = (SeekBar) findViewById(ResourceIds.videoSeekBar);

		topBar = findViewById(ResourceIds.videoTopBar);
		currentTimeText = ((TextView) (findViewById(ResourceIds.videoCurrentTime)));
		durationText = ((TextView) (findViewById(ResourceIds.videoDuration)));

		loadingBar = ((ProgressBar) findViewById(ResourceIds.videoLoading));
		// The launching intent must carry extras with a "url" entry.
		url = (String) getIntent().getExtras().get("url");

		mediaPlayer = new MediaPlayer();
		playButton = ((ImageButton) findViewById(ResourceIds.videoPlayButton));
		playButton.setOnClickListener(new PlayToggleListener(this));

		surfaceView = (SurfaceView) findViewById(ResourceIds.videoSurface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new VideoSurfaceCallback(this));

		seekBar.setOnSeekBarChangeListener(new VideoSeekListener(this));

		seekBar.setProgress(0);
		currentTimeText.setText(formatTime(0));

		// togglePlayback reuses this one runnable for each ticker thread it starts.
		progressTicker = new ProgressTicker(this);

		// The controls start visible and hide five seconds after launch unless a touch reschedules
		// the task.
		hideHandler.postDelayed(hideControlsTask, 5000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		mediaPlayer = null;
		// The pending hide task is removed before the handler is dropped, so it cannot run against
		// the views cleared here.
		hideHandler.removeCallbacks(hideControlsTask);
		hideHandler = null;
		playing = false;
		windowManager = null;
		surfaceView = null;
		surfaceHolder = null;
		durationText = null;
		currentTimeText = null;
		progressTicker = null;
		topBar = null;
		bottomBar = null;
		// The background bitmap is shared through the resource cache, so it is only detached.
		if (playButton.getBackground() instanceof BitmapDrawable) {
			playButton.setBackgroundDrawable(null);
		}
		playButton = null;
		url = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch first reaches showControls, which resets the hide timer, and only then the
		// default handling.
		showControls();
		return super.onTouchEvent(event);
	}

}

package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.ResourceIds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing a video (application.playVideo -> VideoViewActivity) and music in MusicService (a page's
 * bgsound, application.playMultimedia), on Robolectric's media player shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	private DeviceApp app;
	private AppServer server;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void reset() throws Exception {
		com.calvolia.mscapp.Host.prepareStorage();
		MusicService.instance = null;
		MusicService.players = new java.util.HashMap();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(125000, 0));
		server = new AppServer();
	}

	@After
	public void close() {
		if (app != null) {
			app.stop();
		}
		server.stop();
	}

	private static State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	@Test
	public void scriptPlaysVideoWithItsControls() throws Exception {
		String url = server.url() + "/clip.mp4";
		app = new DeviceApp("", "application.playVideo('" + url + "')");
		Intent intent = UiSteps.started();
		assertEquals(url, intent.getStringExtra("url"));
		ActivityController<VideoViewActivity> controller = UiSteps.open(VideoViewActivity.class, intent);
		VideoViewActivity player = controller.get();

		// the ticker thread is the device's clock; the test sends its ticks itself
		player.progressTicker = null;
		SurfaceView surface = (SurfaceView) player.findViewById(ResourceIds.videoSurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		DeviceApp.idle();
		assertEquals(DataSource.toDataSource(url), shadowOf(player.mediaPlayer).getDataSource());
		assertEquals(State.STARTED, state(player.mediaPlayer));
		assertEquals("02:05", player.durationText.getText().toString());
		assertEquals(125000, player.seekBar.getMax());
		assertEquals(View.GONE, player.loadingBar.getVisibility());

		player.mediaPlayer.seekTo(65000);
		player.progressHandler.sendEmptyMessage(1);
		DeviceApp.idle();
		assertEquals("01:05", player.currentTimeText.getText().toString());
		assertEquals(65000, player.seekBar.getProgress());

		player.playButton.performClick();
		assertEquals(State.PAUSED, state(player.mediaPlayer));
		player.progressTicker = null;
		player.playButton.performClick();
		assertEquals(State.STARTED, state(player.mediaPlayer));

		// the controls hide five seconds after the start and come back on a touch
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, player.seekBar.getVisibility());
		player.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.seekBar.getVisibility());

		// turned while playing: the player starts again where it was
		int position = player.mediaPlayer.getCurrentPosition();
		player.onConfigurationChanged(player.getResources().getConfiguration());
		DeviceApp.idle();
		assertEquals(State.STARTED, state(player.mediaPlayer));
		assertTrue(position + " " + player.mediaPlayer.getCurrentPosition(), player.mediaPlayer.getCurrentPosition() >= position
				&& player.mediaPlayer.getCurrentPosition() < position + 1000);
		controller.pause().stop().destroy();
	}

	@Test
	public void pageBackgroundSoundPlaysInTheServiceWithItsLoopCount() throws Exception {
		app = new DeviceApp("", "", "sound.xml", "<msc type=\"form\"><head><title>S</title></head><body>"
				+ "<bgsound src=\"song.mp3\" loop=\"2\"/><span>s</span></body></msc>", "song.mp3", "ID3");
		app.eval("location.href = 'sound.xml'");
		UiSteps.until("music service started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		MediaPlayer sound = players.get(players.size() - 1);
		assertEquals(State.STARTED, state(sound));
		String source = ReflectionHelpers.getField(shadowOf(sound).getDataSource(), "dataSource");
		assertTrue(source, source.endsWith("/dev/song.mp3") && new java.io.File(source).isFile());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
		MusicService started = Robolectric.buildService(MusicService.class, service).create().get();
		assertEquals(started, MusicService.getInstance());

		// loop="2": played once more, then stopped and released
		shadowOf(sound).invokeCompletionListener();
		assertEquals(State.STARTED, state(sound));
		shadowOf(sound).invokeCompletionListener();
		assertEquals(State.END, state(sound));
	}

	@Test
	public void scriptPlaysMusicFromTheServerUntilTheProgramEnds() throws Exception {
		String url = server.url() + "/song.mp3";
		server.reply("/song.mp3", "audio/mpeg", "ID3");
		app = new DeviceApp("", "application.playMultimedia('" + url + "')");
		UiSteps.until("music playing", () -> !players.isEmpty() && state(players.get(players.size() - 1)) == State.STARTED);
		MediaPlayer music = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(url), shadowOf(music).getDataSource());
		assertEquals("GET", server.requests().get(0).method);
		assertEquals(1, MusicService.players.size());

		app.stop();
		app = null;
		assertEquals(State.END, state(music));
	}
}

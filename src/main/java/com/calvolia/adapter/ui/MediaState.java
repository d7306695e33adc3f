/*
 * Wraps one MediaPlayer for an audio path. Paths not under "/sdcard/" are resolved through
 * ScriptHelper.resolvePath into realPath, which feeds the player, while path keeps the original
 * for checks and keys. Volume uses a scale from -10000 to 0, mapped onto the device-wide music
 * stream. The four-argument constructor stores id, loop and volume, then initPlayer builds and
 * prepares a player synchronously. The other constructor prepares http paths asynchronously.
 * registerPlayer records the object in MusicService.players under the current frame id and path.
 * Completion goes to LoopCompletionListener, errors release the player, and start() swaps in a
 * fresh player.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.URLUtil;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.IoUtil;
import com.calvolia.script.ScriptHelper;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.StyledView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class MediaState extends StyledView implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, Disposable {

	public String path = null;
	public int loop = 1;
	int startLoop = 1;
	/**
	 * Restored into loop by applyVolume, and copied into startLoop when initPlayer runs.
	 */
	private int defaultLoop = 1;
	public int volume = 0;
	public MediaPlayer player = null;
	public Context context;
	/**
	 * For some models this is one below the reported maximum, so volume 0 maps to that lower
	 * level.
	 */
	private int maxVolume = 0;
	public AudioManager audioManager;

	public String realPath;

	public MediaState(Context context, String path) {
		this.path = path;
		this.realPath = this.path;

		if (!realPath.startsWith("/sdcard/")) {
			realPath = ScriptHelper.resolvePath(realPath);
		}

		this.context = context;
		try {
			player = new MediaPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (PlatformInfo.androidModel.toLowerCase().contains("htc")
				|| PlatformInfo.androidModel.equals("Nexus One")) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		} else {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		// volume is still 0 here, so the music stream is set to maxVolume.
		setVolume(volume);
		bindListeners();
		try {
			if (path != null && !path.equals("")) {
				acceptValue(realPath);
				// http paths are prepared asynchronously, and play() never starts them.
				if (path.startsWith("http:")) {
					player.prepareAsync();
				} else {
					player.prepare();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public MediaState(Context context, String id, int loop, int volume,
			String path) {
		this.id = id;
		this.loop = loop;
		this.defaultLoop = loop;
		this.volume = volume;
		this.path = path;
		this.realPath = this.path;

		if (!realPath.startsWith("/sdcard/")) {
			realPath = ScriptHelper.resolvePath(realPath);
		}

		this.context = context;
		initPlayer();
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

	public void acceptValue(String path) throws IOException {
		// For a network URL a connection is opened first and its stream closed again, so the URL
		// must be reachable before it becomes the data source. Argument and state errors are only
		// logged, and IOException reaches the caller.
		if (URLUtil.isNetworkUrl(path)) {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream readstream = conn.getInputStream();
			if (readstream != null) {
				try {
					player.setDataSource(path);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} finally {
					IoUtil.closeQuietly(readstream);
				}
			}

		} else {
			try {
				player.setDataSource(path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				throw e;
			}
		}

	}

	@Override
	public String getId() {
		return id;
	}

	public void applyVolume(int volume) {
		setVolume(volume);
		loop = defaultLoop;
	}

	/**
	 * Acts only when the path differs from the current one, and registers a non-empty new path.
	 */
	public void fixHttpScheme(String path) {
		if (!this.path.equals(path)) {
			this.path = path;
			if (path != null && !path.equals(""))
				registerPlayer(path);
		}
	}

	public void initPlayer() {
		startLoop = loop;
		try {
			player = new MediaPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (PlatformInfo.androidModel.toLowerCase().contains("htc")
				|| PlatformInfo.androidModel.equals("Nexus One")) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		} else {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		setVolume(volume);
		bindListeners();
		try {
			if (path != null && !path.equals("")) {
				acceptValue(realPath);
				player.prepare();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	// volume runs from -10000 (silent) to 0 (maximum)
	public void setVolume(int vol) {
		if (vol >= 0) {
			volume = 0;
		} else if (vol <= -10000) {
			volume = -10000;
		} else {
			volume = vol;
		}

		// Example: vol -2500 gives unit 0.75, and with maxVolume 15 the stream level is (int)
		// 11.25 = 11. vol 0 gives 15, and -10000 or below gives 0.
		float unit = (volume + 10000) / 10000.0F;
		int calcTemp = (int) (unit * maxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, calcTemp, AudioManager.FLAG_PLAY_SOUND);
	}

	public void registerPlayer(String path) {
		if (player != null) {
			this.path = path;
			this.realPath = this.path;

			if (!realPath.startsWith("/sdcard/")) {
				realPath = ScriptHelper.resolvePath(realPath);
			}

			if (MusicService.players == null) {
				MusicService.players = new HashMap<>();
			}
			// The key is the frame id, a dot and the path, so registering the same path in the
			// same frame replaces the earlier entry.
			MusicService.players.put(FrameManager.getCurrentFrame().frameId + "." + path, this);
			MusicService.getInstance().names.add(FrameManager.getCurrentFrame().frameId);
		}
	}

	public void play() {
		if ((player != null) && (!path.startsWith("http:"))) {
			player.start();
		}
	}

	@Override
	public void dispose() {
		if (player != null)
			player.release();
		MscLogger.logDebug("music dispose!");
	}

	public String getPath() {
		return path;
	}

	/** Plays from the beginning on a new player, so it also works after dispose(). */
	public void start() {
		if (player != null)
			player.release();
		initPlayer();
		play();
	}

	public int getDuration() {
		return player.getDuration();
	}

	public int getPosition() {
		return player.getCurrentPosition();
	}

	public void seekTo(int position) {
		player.seekTo(position);
	}

	public int getLoop() {
		return loop;
	}

	public int readVolume() {
		int calcTemp = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The inverse of setVolume. Level 11 of 15 gives unit 0.2667 and volume -2666, so a round
		// trip can lose a little to truncation.
		float unit = 1.0F - (float) calcTemp / maxVolume;
		volume = (int)(unit * -10000.0F);
		return volume;
	}

	public void bindListeners() {
		if (player != null) {
			player.setOnCompletionListener(new LoopCompletionListener(this));
			player.setOnErrorListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		MscLogger.logDebug("music onBufferingUpdate");
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		try {
			MscLogger.logDebug("music Error!");
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false tells MediaPlayer the error was not handled, so the completion listener
		// is then called.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		MscLogger.logDebug("music is playing" + player.isPlaying());
		// Starts the player once it reports prepared, unless it is already playing.
		if (!player.isPlaying()) {
			MscLogger.logDebug("music prepared");
			player.start();
		}
	}
}

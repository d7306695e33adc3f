/*
 * Runs once the media player has finished preparing asynchronously. It starts playback, shows the
 * duration and sets it as the seek bar maximum, hides the loading bar, and seeks to the saved
 * position.
 */
package com.calvolia.adapter.ui;

import android.media.MediaPlayer;
import android.view.View;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoViewActivity activity;

	private int seekPosition;

	public PreparedListener(VideoViewActivity mediaPlayerFragment,
			int seekPosition) {
		this.activity = mediaPlayerFragment;
		this.seekPosition = seekPosition;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.mediaPlayer.start();
		activity.durationText.setText(activity.formatTime(activity.mediaPlayer
				.getDuration()));
		activity.seekBar.setMax(activity.mediaPlayer.getDuration());
		activity.loadingBar.setVisibility(View.GONE);
		// Zero means play from the start, so no seek is made.
		if (seekPosition > 0)
			activity.mediaPlayer.seekTo(seekPosition);

	}
}

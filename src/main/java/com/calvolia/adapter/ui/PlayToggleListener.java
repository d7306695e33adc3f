/*
 * Click listener for the video play button; each click pauses or resumes playback through
 * togglePlayback.
 */
package com.calvolia.adapter.ui;

import android.view.View;

class PlayToggleListener implements View.OnClickListener {
	final VideoViewActivity activity;

	PlayToggleListener(VideoViewActivity mediaPlayerFragment) {
		this.activity = mediaPlayerFragment;
	}

	@Override
	public void onClick(View view) {
		activity.togglePlayback();
	}
}

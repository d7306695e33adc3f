/*
 * VideoViewActivity posts this with a delay to hide its seek bar and its top and bottom bars.
 */
package com.calvolia.adapter.ui;

class HideControlsTask implements Runnable {
	final VideoViewActivity activity;

	HideControlsTask(VideoViewActivity mediaPlayerFragment) {
		this.activity = mediaPlayerFragment;
	}

	@Override
	public void run() {
		activity.hideControls();
	}
}

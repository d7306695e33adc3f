/*
 * Background loop that posts a what=1 message to progressHandler every second while playing is
 * true, and exits once playing turns false.
 */
package com.calvolia.adapter.ui;

import android.os.SystemClock;

class ProgressTicker implements Runnable {
	final VideoViewActivity activity;

	ProgressTicker(VideoViewActivity mediaPlayerFragment) {
		this.activity = mediaPlayerFragment;
	}

	@Override
	public void run() {
		while (activity.playing) {
			activity.progressHandler.sendEmptyMessage(1);
			SystemClock.sleep(1000);
		}
	}
}

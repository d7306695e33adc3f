/*
 * Takes the what=1 messages that ProgressTicker sends each second and, on this handler's thread,
 * copies the player position into the time text and the seek bar. Any exception while reading the
 * player is printed and that update is skipped.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final VideoViewActivity activity;

	ProgressHandler(VideoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == 1) {
			try {
				activity.currentTimeText.setText(activity
						.formatTime(activity.mediaPlayer.getCurrentPosition()));
				activity.seekBar.setProgress(activity.mediaPlayer.getCurrentPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}
}

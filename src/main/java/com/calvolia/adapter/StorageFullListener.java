/*
 * Shows a toast, then stops, releases and clears the shared PlatformInfo.mediaRecorder when the
 * recorder reports its maximum file size was reached; other info events are ignored.
 */
package com.calvolia.adapter;

import android.media.MediaRecorder;

/**
 * 存储空间监听
 * 
 */
final class StorageFullListener implements MediaRecorder.OnInfoListener {
	/**
	 * 存储空间回调
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			PlatformUtil.showToast("存储空间不足", PlatformInfo.applicationInstance);
			PlatformInfo.mediaRecorder.stop();
			PlatformInfo.mediaRecorder.release();
			PlatformInfo.mediaRecorder = null;
		}
	}
};

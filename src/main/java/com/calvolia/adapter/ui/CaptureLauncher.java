/*
 * Starts photo or video capture and barcode scanning through PlatformInfo after checking
 * preconditions.
 */
package com.calvolia.adapter.ui;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.IOException;

public class CaptureLauncher {

	static CaptureLauncher instance = null;

	CaptureLauncher() {
	}

	/**
	 * 捕获图像，传递参数"photograph"则调用相机拍照，传递"videoCapture"则视频捕获
	 */
	public static Object launchCapture(BackProcessor callback, String desc,
			Object params) {
		String rtn = "-1";
		// 测试SDcard是否存在
		if (!PlatformInfo.checkSDCard()) {
			UiManager.getInstance().pageQueue.reset();
			UiManager.getInstance().pageQueue.showMessage(
					MessageBox.title, Strings.noSdCard, (byte) 4);
			return rtn;
		}

		String path = "";
		if ("photograph".equals(desc)) {
			if (PlatformInfo.photoEnable) {
				path = ScreenConfig.tempPath
						+ AppManager.fileCachePathKey + "/photograhpy/";
				// The file name is the current time in milliseconds plus a dot and the configured
				// photo type, under the cache key's photo directory.
				PlatformInfo.startCame(callback, "photo", path + System.currentTimeMillis()
						+ PlatformInfo.dot + PlatformInfo.photoType,params);
			}
			// count is read right after startCame returns.
			rtn = PhotoActivity.count + "";
		} else if ("videoCapture".equals(desc)) {
			if (PlatformInfo.videoEnable) {
				path = ScreenConfig.tempPath
						+ AppManager.fileCachePathKey + "/video/";
				// A failure to create the video directory is printed and capture still proceeds.
				try {
					FileUtil.makeDirs(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// params must be a String array whose element at index 1 is the file extension for
				// the video.
				String[] vedioParam =(String[]) params;
				PlatformInfo.startCame(callback, "video", path + System.currentTimeMillis()
						+ PlatformInfo.dot + vedioParam[1]
						,params);
			}
			rtn = VideoActivity.state + "";
		}

		return rtn;
	}

	/*
	 * 打开摄像头，调用条码扫描功能
	 */
	public static boolean launchScan(final DHS_Barcode callback, String enableSound, boolean allowShake,boolean showScanLine) {

		/**
		 * 只有存在条码扫描类时，才可以调用条码扫描
		 */
		if (callback != null
				&& PlatformUtil
						.classForName("com.calvolia.adapter.barcode.CaptureActivity") != null) {
			return PlatformInfo.startScan(callback, enableSound, allowShake,showScanLine);
		} else {
			return false;
		}
	}
}

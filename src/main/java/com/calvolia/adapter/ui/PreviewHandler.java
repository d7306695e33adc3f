package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

class PreviewHandler extends Handler {
	final CameraActivity activity;

	PreviewHandler(CameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * What 0 binds the SurfaceHolder in obj; what 1 passes arg1 and arg2 to configureCamera. Other codes
	 * are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0://bind surface
			if (msg.obj != null && (msg.obj instanceof SurfaceHolder)) {
				activity.attachPreview((SurfaceHolder) msg.obj);
			}
			break;
		case 1:
			activity.configureCamera(null, 0, msg.arg1, msg.arg2);
			break;				
		}
	}
}

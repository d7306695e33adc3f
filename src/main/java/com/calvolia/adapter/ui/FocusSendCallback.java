/*
 * When autofocus finishes, successful or not, posts a code 1 message carrying the activity's
 * surface holder to the preview view's handler.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;
import android.os.Message;

class FocusSendCallback implements Camera.AutoFocusCallback {
	final CameraPreviewView previewView;

	FocusSendCallback(CameraPreviewView previewarea) {
		this.previewView = previewarea;
	}

	public void onAutoFocus(boolean success,  android.hardware.Camera camera) {		
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = previewView.activity.surfaceHolder;
		previewView.handler.sendMessage(msg);
	}
}

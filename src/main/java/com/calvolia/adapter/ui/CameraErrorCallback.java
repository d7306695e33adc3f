/*
 * Camera error callback tied to a CameraActivity; onError ignores every error code and changes no
 * state.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;

class CameraErrorCallback implements Camera.ErrorCallback {
	final CameraActivity activity;
	
	CameraErrorCallback(CameraActivity activity) {
		this.activity = activity;
	}

	public void onError(int error, Camera camera) {
	}
}

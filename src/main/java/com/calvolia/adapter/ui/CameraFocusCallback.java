/*
 * Takes a picture once autofocus completes. It uses the activity's camera, its shutter callback
 * and its JPEG picture callback, and passes no raw callback.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;

import com.calvolia.adapter.PlatformInfo;

class CameraFocusCallback implements Camera.AutoFocusCallback {
	final CameraActivity activity;
	
	CameraFocusCallback(CameraActivity activity) {
		this.activity = activity;
	}	
	
	public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {
		try {
            // On the MB525 model the shot is taken only when focus succeeded; on every other model
            // it is taken whatever the focus result.
            if ((PlatformInfo.androidModel).equals("MB525")) {
                if (autoFocusSuccess) {
                	activity.camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
                }
            } else {
            	activity.camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

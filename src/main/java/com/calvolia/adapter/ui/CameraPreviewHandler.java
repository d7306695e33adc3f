/*
 * Runs preview and recording steps for a CameraPreviewView's activity on this handler's thread.
 * Starting the preview opens the camera when none is held and binds it to the surface. It can also
 * apply recording-profile sizes, then starts the preview and autofocus.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.calvolia.adapter.PlatformUtil;

class CameraPreviewHandler extends Handler {
	final CameraPreviewView previewView;	
	
	CameraPreviewHandler(CameraPreviewView previewarea) {
		this.previewView = previewarea;		
	}

	/**
	 * What 0 starts recording, 1 prepares the recorder on a surface, and 2 starts the preview on the holder in
	 * obj.
	 */
	public void handleMessage(Message msg) {                
		switch (msg.what) {
		case 0://startRecording
			previewView.activity.startRecording();
			break;
			
		case 1://bind surface
			// A null obj, or one that is not a SurfaceHolder, is ignored; code 2 uses the same
			// check.
			if (msg.obj != null && (msg.obj instanceof SurfaceHolder)) {
				previewView.activity.prepareRecorder((SurfaceHolder) msg.obj);
			}
			break;
			
		case 2:// start Preview			
			if (msg.obj != null && (msg.obj instanceof SurfaceHolder)) {
				try {
					if(previewView.activity.camera == null){
						previewView.activity.camera = PlatformUtil.openCamera();
					}
					// set the surface to get the preview
					previewView.activity.camera.setPreviewDisplay((SurfaceHolder) msg.obj);
					
					if (previewView.activity.useProfile) {
						Camera.Parameters cp = previewView.activity.camera.getParameters();
						int width, height, fps;
						// Frame width, height and rate are read from the profile by field name
						// through reflection, and only when both the profile class and the profile
						// object are set.
						if (previewView.activity.profileClass != null && previewView.activity.profile != null) {
							width = PlatformUtil.readIntField(previewView.activity.profileClass, previewView.activity.profile, "videoFrameWidth");
							height = PlatformUtil.readIntField(previewView.activity.profileClass, previewView.activity.profile, "videoFrameHeight");
							fps = PlatformUtil.readIntField(previewView.activity.profileClass, previewView.activity.profile, "videoFrameRate");
						} else {
							// Without a profile the preview falls back to 720x480 at 15 frames per
							// second.
							width = 720; height = 480; fps = 15;
						}
						cp.setPreviewSize(width, height);
						cp.setPreviewFrameRate(fps);
						previewView.activity.camera.setParameters(cp);
					}
					
					previewView.activity.camera.startPreview();
					previewView.activity.camera.autoFocus(previewView.autoFocusCallback);
				} catch (Exception e) {
					// A failure at any step, from opening the camera to autofocus, releases the
					// camera. It then nulls the field so the next start reopens it, and closes the
					// activity.
					PlatformUtil.releaseCamera();
					previewView.activity.camera = null;
					previewView.activity.finish();					
					e.printStackTrace();
				}
			}
			break;
		}
	}
}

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
	 * What 0 releases the preview, 1 binds a surface, and 2 starts the preview on the holder in
	 * obj.
	 */
	public void handleMessage(Message msg) {                
		switch (msg.what) {
		case 0://releasePreview
			previewView.activity.releasePreview();
			break;
			
		case 1://bind surface
			if (msg.obj != null && (msg.obj instanceof SurfaceHolder)) {
				previewView.activity.bindSurface((SurfaceHolder) msg.obj);
			}
			break;
			
		case 2:// start Preview			
			if (msg.obj != null && (msg.obj instanceof SurfaceHolder)) {
				try {
					// Reuses an open camera and opens one only when none is held.
					if(previewView.activity.previewCamera == null){
						previewView.activity.previewCamera = PlatformUtil.openCamera();
					}
					// set the surface to get the preview
					previewView.activity.previewCamera.setPreviewDisplay((SurfaceHolder) msg.obj);
					
					// Video preview matches the recorder's frame size and rate. Without a recorder
					// it uses 720x480 at 15 fps.
					if (previewView.activity.videoMode) {
						Camera.Parameters cp = previewView.activity.previewCamera.getParameters();
						int width, height, fps;
						if (previewView.activity.camera != null && previewView.activity.mediaRecorder != null) {
							width = PlatformUtil.getIntProperty(previewView.activity.camera, (Object) previewView.activity.mediaRecorder, "videoFrameWidth");
							height = PlatformUtil.getIntProperty(previewView.activity.camera, (Object) previewView.activity.mediaRecorder, "videoFrameHeight");
							fps = PlatformUtil.getIntProperty(previewView.activity.camera, (Object) previewView.activity.mediaRecorder, "videoFrameRate");
						} else {
							width = 720; height = 480; fps = 15;
						}
						cp.setPreviewSize(width, height);
						cp.setPreviewFrameRate(fps);
						previewView.activity.previewCamera.setParameters(cp);
					}
					
					// autoFocus is only valid while the preview runs, so it must follow
					// startPreview.
					previewView.activity.previewCamera.startPreview();
					previewView.activity.previewCamera.autoFocus(previewView.autoFocusCallback);
				} catch (Exception e) {
					PlatformUtil.releaseCamera();
					previewView.activity.previewCamera = null;
					previewView.activity.finish();					
					e.printStackTrace();
				}
			}
			break;
		}
	}
}

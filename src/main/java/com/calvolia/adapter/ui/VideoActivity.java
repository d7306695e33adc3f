package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends Activity {
	public static BackProcessor callback;
	boolean useProfile;
	Camera camera;
	SurfaceHolder surfaceHolder;
	public static int state = 0; // 0: initial, -1: start failed

	private MediaRecorder recorder;
	Class profileClass;
	Object profile;
	boolean recordingReady = false;
	private CameraPreviewView preview;
	boolean stopping = false;
	boolean prepared = false;
	private int OUTPUTFORMAT = MediaRecorder.OutputFormat.MPEG_4;
	/**
	 * MediaRecorder needs sources first, then profile or format and encoders, then output file,
	 * preview surface and prepare. An IllegalStateException or IOException is caught and leaves
	 * recordingReady and prepared false.
	 */
	final void prepareRecorder(SurfaceHolder holder) {
		try {
			recorder = new MediaRecorder();
	
			// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
			// it again.
			if (useProfile && camera != null) {
				camera.unlock();
				recorder.setCamera(camera);
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			if (useProfile) {
				// The camcorder profile sets format, encoders and frame rate.
				if (profileClass != null && profile != null)
					PlatformUtil.invokeMethod(recorder,
							"setProfile", new Class[] {profileClass}, new Object[] {profile});
			} else {
				// A missing or unrecognized format name keeps the previous OUTPUTFORMAT, MPEG-4 at
				// first.
				if (videoFormatName != null){
					if(videoFormatName.equals(PlatformInfo.videoType_3gp))
						OUTPUTFORMAT = MediaRecorder.OutputFormat.THREE_GPP;
					else if(videoFormatName.equals(PlatformInfo.videoType_mp4))
						OUTPUTFORMAT = MediaRecorder.OutputFormat.MPEG_4;
				}
				recorder.setOutputFormat(OUTPUTFORMAT);
				// These models only use the H.263 encoder.
				if (PlatformInfo.androidModel.equals("U8110") || PlatformInfo.androidModel.equals("U8500")
						|| PlatformInfo.androidModel.equals("qsd8250_surf") 
						|| PlatformInfo.androidModel.equals("HTC Hero")) {
					recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
				} else {
					// A missing or unknown encoder name keeps the field's current value, H.264 at
					// first.
					if (videoEncoderName != null) {
						if (videoEncoderName.equals("h263")) {
							videoEncoder = MediaRecorder.VideoEncoder.H263;
						} else if (videoEncoderName.equals("h264")) {
							videoEncoder = MediaRecorder.VideoEncoder.H264;
						}
					} 
					recorder.setVideoEncoder(videoEncoder);
				}
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setVideoFrameRate(15);
			}
			recorder.setOutputFile(outputFile);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recordingReady = true;
			prepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void releaseRecorder() {
		if (recorder != null) {
			// stop() runs only on the stopAndReturn path. It can throw RuntimeException when no
			// valid data was recorded, and this is logged so cleanup still runs. On other paths
			// the preview's pressed flag is cleared instead, so onDestroy deletes the file.
			if (stopping) {
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else
				preview.pressed = false;
			recorder.reset();
			recorder.release();
			recorder = null;
			recordingReady = false;
			prepared = false;
			preview.recording = false;
		}
		if (camera != null) {
			// Relocks the camera that prepareRecorder unlocked before handing it back through
			// PlatformUtil.releaseCamera.
			camera.lock();
			PlatformUtil.releaseCamera();
			camera = null;
		}
	}

	public void startRecording() {
		try {
			recorder.start();
		} catch (IllegalStateException e) {
			state = -1;
			e.printStackTrace();
		}
	}

	private String outputFile = null;
	private String videoSize = null;
	private String videoFormatName = null;
	private String videoEncoderName = null;
	private int videoEncoder = MediaRecorder.VideoEncoder.H264;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Keep the screen on while recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		outputFile = extras.getString("filename"); 
		videoSize = extras.getString("videoSize");
		videoFormatName = extras.getString("videoFormat");
		videoEncoderName = extras.getString("videoEncoder");
		
		// From SDK version 9 the profile path is tried; below it, useProfile stays false and
		// settings are applied by hand.
		if(PlatformInfo.androidSdkVersion>=9){
			useProfile = true;
		}
	if (useProfile) {
			// Looked up by name and invoked reflectively; if the class or profile is missing,
			// prepareRecorder skips setProfile.
			profileClass = PlatformUtil.classForName("android.media.CamcorderProfile");
			if (profileClass != null)
			profile = PlatformUtil.invokeStaticMethod(profileClass, "get",
					new Class[] { int.class, int.class }, new Object[] {
							Integer.valueOf(PlatformUtil.boxIntIdentity(0)),
							Integer.valueOf(PlatformUtil.boxIntIdentity(1)) });
		}

		preview = new CameraPreviewView(this, this);
		
		setContentView(preview);
		state = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		deleteUnsavedFile();
	}
	
	public void deleteUnsavedFile() {
		if(!preview.pressed){
			File unSaved= new File(outputFile);
			if(unSaved!=null){
				try{
					unSaved.delete();	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void stopAndReturn() {
		try {
			stopping = true;
			releaseRecorder();
			callback.processBack("file://" + outputFile);
		} 
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			stopping = false;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is ignored while stopAndReturn runs; otherwise the recorder is released without
			// stop() and the activity finishes.
			if (stopping) {
				return true;
			}
			releaseRecorder();
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}

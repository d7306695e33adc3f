/*
 * Runs a full-screen landscape camera screen. onCreate reads the target file name, an optional
 * "W*H" size, a quality letter, a size-or-quality switch and a numeric quality from the intent
 * extras. It then builds the camera view and an orientation listener, and hands this activity to
 * both. Shutter-style keys trigger a capture, back and camera key presses are swallowed, and
 * releasing back finishes the activity unless consumeBack is set.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

/**
 * Activity to operate the camera.
 */
public class PhotoActivity extends Activity {
	
	public static BackProcessor callback;
	public static boolean isSaving = false;
	public static boolean isFinishing = false;
	public static int count = 0;
	public static boolean useQuality = true;
	CameraActivity photoView;
	boolean consumeBack = false;
	int rotation;
	PhotoOrientationListener orientationHelper;
	String fileName;
	int quality = -1;
	
	String sizeWidth = null;
	String sizeHeight = null;
	String qualityName = "M";

	/**
	 * Snaps rotation to the nearest multiple of 90, since adding 45 before integer division rounds
	 * half up, and returns the next quarter turn wrapped at 360. For example, 130 becomes 90 and
	 * 180 is returned, while 320 becomes 360 (stored unwrapped) and 90 is returned.
	 */
	public int nextRotation() {
		rotation = (rotation + 45) / 90 * 90;
		return (rotation + 90) % 360;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		fileName = extras.getString("filename");
		String size = extras.getString("photoSize");
		if(size != null){
			// Only a value containing "*" is split, so "640*480" gives width "640" and height
			// "480"; without a "*" both stay null.
			int index = size.indexOf("*");
			if(index != -1){
				sizeWidth = size.substring(0, index);
				sizeHeight = size.substring(index + 1);
			}
		}
		String q = extras.getString("photoQuality");
		if(!StringUtil.isEmpty(q))
			qualityName = q;
		
		String u = extras.getString("isUseQuality");
		// Each launch says whether its explicit size ("photoSize") or its quality letter applies.
		useQuality = !"photoSize".equals(u);
		
		q = extras.getString("quality");
		// Integer.parseInt throws NumberFormatException on a non-numeric value; when the extra is
		// absent, quality stays -1.
		if(q != null)
			quality = Integer.parseInt(q);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		photoView = new CameraActivity(this, this);
		photoView.setBackgroundColor(Color.BLACK);
		
		orientationHelper = new PhotoOrientationListener(this, this);
		orientationHelper.enable();
		
		setContentView(photoView);
	}

	@Override
	public void onDestroy() {
		MscLogger.log("PICVIEW", "PICVIEW onDestroy");
		if (orientationHelper != null)
			orientationHelper.disable();
		super.onDestroy();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case 247:
			// Handle ShutterButton
			if (event.getRepeatCount() == 0) {
				photoView.capture(photoView);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CAMERA:
			break;
		default:
			super.onKeyDown(keyCode, event);
		}
		// Every key is reported as handled, including keys first passed to super.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With consumeBack set, a back release is swallowed and the activity stays; otherwise
			// it finishes and still falls through to super.onKeyUp.
			if (!consumeBack) {
				this.finish();
			} else {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		MscLogger.log("PICVIEW", "PICVIEW onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		MscLogger.log("PICVIEW", "PICVIEW onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MscLogger.log("PICVIEW", "PICVIEW onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		MscLogger.log("PICVIEW", "PICVIEW onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		MscLogger.log("PICVIEW", "PICVIEW onStop");
		super.onStop();
	}
}

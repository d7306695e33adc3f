package com.calvolia.adapter.versionlevel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvolia.adapter.PlatformInfo;

import java.util.List;

/**
 * Calls into Android APIs that came after the first platform versions: multi-touch, bitmap
 * densities, the soft keyboard, input types and camera parameters.
 */
public class VersionCompat {

	/** The media the image picker and the gallery intent open. */
	public static Uri settingsUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	public static void init() {
		settingsUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	public static void setValue(String uri) {
		settingsUri = Uri.parse(uri);
	}

	public static float getX(MotionEvent event, int pointer) {
		return event.getX(pointer);
	}

	public static float getY(MotionEvent event, int pointer) {
		return event.getY(pointer);
	}

	public static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}

	/** Decodes at the image's own size, with no scaling between densities. */
	public static void configureOptions(BitmapFactory.Options options) {
		options.inScaled = false;
	}

	/** Marks a new bitmap with the screen's density. */
	public static void configureBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.setDensity((int) (PlatformInfo.density * DisplayMetrics.DENSITY_DEFAULT));
		}
	}

	/** Makes the drawable draw its bitmap pixel for pixel. */
	public static void configureDrawable(BitmapDrawable drawable) {
		if (drawable != null && drawable.getBitmap() != null) {
			drawable.setTargetDensity(drawable.getBitmap().getDensity());
		}
	}

	public static void setDrawableDensity(BitmapDrawable drawable, int density) {
		if (drawable != null) {
			drawable.setTargetDensity(density);
		}
	}

	public static void setDensity(Bitmap bitmap, int density) {
		if (bitmap != null) {
			bitmap.setDensity(density);
		}
	}

	/** A bitmap without a density counts as one of the default density (160). */
	public static int getBitmapDensity(Bitmap bitmap) {
		int density = bitmap.getDensity();
		return density == Bitmap.DENSITY_NONE ? DisplayMetrics.DENSITY_DEFAULT : density;
	}

	public static void showSoftInput(View view) {
		showSoftInput(view, view.getContext());
	}

	public static void showSoftInput(View view, Context context) {
		view.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(View view, Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The editor's input types: 1 e-mail, 2 phone number or decimal, 3 password, 4 number, any
	 * other plain text.
	 */
	public static void setInputType(EditText editText, int type) {
		switch (type) {
		case 1:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 2:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 4:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
	}

	public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters params) {
		return params.getSupportedPictureSizes();
	}

	public static void setJpegQuality(Camera.Parameters params, int quality) {
		params.setJpegQuality(quality);
	}
}

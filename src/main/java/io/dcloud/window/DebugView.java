/*
 * Debug-only badge drawn in the bottom-right corner. get creates the single shared instance only
 * while Constants.debugEnabled is set, loading res/dev.png at its natural size. show brings it to
 * the front of its siblings, and destroy releases it and clears the instance, so a later get
 * builds a new one. Each draw recomputes the vertical position from the display height,
 * subtracting the status bar height unless the app is fullscreen.
 */
package io.dcloud.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;

import io.dcloud.adapter.util.DataUtil;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.adapter.view.BaseView;
import io.dcloud.common.Constants;

class DebugView extends BaseView {
	Bitmap image = null;
	Paint paint = new Paint();
	int x;
	int y;
	int width;
	int height;
	/**
	 * Shared instance; it is null until get runs with debugging on, and null again after destroy.
	 */
	static DebugView instance;

	private DebugView(Context context) {
		super(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false stops density scaling, so the bitmap's width and height match the image
		// file.
		options.inScaled = false;
		InputStream stream = DataUtil.openStream("res/dev.png");
		try {
			image = BitmapFactory.decodeStream(stream, null, options);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		computePosition();
		FileLogger.info("DebugView", "w = " + width + ";h = " + height + ";x = " + x + ";y = " + y);
		attachDrawView();
	}

	/**
	 * When debugging is off and no instance exists, this returns null, so callers must check the
	 * result.
	 */
	public static DebugView get(Context context) {
		if (Constants.debugEnabled && instance == null) {
			instance = new DebugView(context);
		}
		return instance;
	}

	public static void show() {
		if (instance != null) {
			instance.getView().bringToFront();
		}
	}

	public static void destroy() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	/**
	 * Right-aligns the image: a 100px-wide image on a 720px screen gives x = 620. The y value set
	 * here is overwritten on every draw.
	 */
	private void computePosition() {
		width = image.getWidth();
		height = image.getHeight();
		x = NetworkUtils.screenWidth - width;
		y = NetworkUtils.screenHeight - height;
	}

	@Override
	protected void draw(Canvas canvas) {
		// The status bar height is measured lazily from the top of the decor view's visible frame;
		// this needs the context to be an Activity, or the cast throws.
		if (NetworkUtils.statusBarHeight == 0) {
			Rect rectangle = new Rect();
			Window window = ((Activity)getContext()).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			NetworkUtils.statusBarHeight = rectangle.top;
		}
		if(Constants.isFullscreen) {
			y = NetworkUtils.displayHeight - height;
		} else {
			y = NetworkUtils.displayHeight - NetworkUtils.statusBarHeight - height;
		}
		canvas.drawBitmap(image, x, y, paint);
	}

}

/*
 * A SurfaceView for video capture that draws a start/stop button and an elapsed-time counter over
 * the preview surface and turns taps on the button into starting or stopping a recording. It
 * shares state with VideoActivity: the constructor publishes its holder into
 * activity.surfaceHolder, and the touch and surface callbacks read the activity's recordingReady,
 * prepared and stopping flags. Surface events and the recording start are sent as numbered
 * messages to a handler created first in the constructor. run() is a repaint loop that takes
 * effect only when run on its own thread.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.StringUtil;

import java.io.IOException;
import java.io.InputStream;

class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	final VideoActivity activity;

	/**
	 * Registers this view for its own surface callbacks; setWillNotDraw(false) is what makes
	 * onDraw run on a SurfaceView, which otherwise skips it.
	 */
	CameraPreviewView(VideoActivity activity, Context context) {
		super(context);
		this.activity = activity;

		this.initHandler();
		this.setWillNotDraw(false);
		activity.surfaceHolder = this.getHolder();
		activity.surfaceHolder.addCallback(this);
		activity.surfaceHolder
				.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		InputStream istream = PlatformUtil
				.openAssetStream(ScreenConfig.imageDirectory + "start.png");
		this.startBitmap = BitmapFactory.decodeStream(istream);
		try {
			istream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		istream = PlatformUtil.openAssetStream(ScreenConfig.imageDirectory
				+ "stop.png");
		this.stopBitmap = BitmapFactory.decodeStream(istream);
		try {
			istream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// In portrait the metrics are swapped so the button sits as if the screen were landscape:
		// width 720, height 1280 and a 100x80 image give buttonX 1180 and buttonY (720-80)>>1 =
		// 320.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// 横竖屏显示按钮的位置不同
		if (metrics.widthPixels < metrics.heightPixels) {
			buttonX = metrics.heightPixels - startBitmap.getWidth();
			buttonY = (metrics.widthPixels - startBitmap.getHeight()) >> 1;
		} else {
			buttonX = metrics.widthPixels - startBitmap.getWidth();
			buttonY = (metrics.heightPixels - startBitmap.getHeight()) >> 1;
		}
		this.paint = new Paint();
		paint.setTextSize(24);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		StringUtil.trackView(this);
	}

	private void initHandler() {
		if (null == this.handler)
			this.handler = new CameraPreviewHandler(this);
	}

	boolean pressed = false;

	boolean recording = false;

	long startTime;

	Bitmap startBitmap;

	Bitmap stopBitmap;

	int buttonX;

	int buttonY;

	Paint paint;

	Handler handler;

	/**
	 * Hit test against the start image's bounds with edges included; the same box is used
	 * whichever image is drawn.
	 */
	public boolean isInsideButton(float x, float y) {
		return x >= buttonX && x <= buttonX + startBitmap.getWidth()
				&& y >= buttonY && y <= buttonY + startBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (pressed) {
			canvas.drawBitmap(stopBitmap, buttonX, buttonY, paint);

		} else {
			canvas.drawBitmap(startBitmap, buttonX, buttonY, paint);
		}

		// While recording, the stop image is drawn over whichever button was drawn above, and the
		// counter is empty until startTime is set.
		if (recording) {
			canvas.drawBitmap(stopBitmap, buttonX, buttonY, paint);
			StringBuffer sb = new StringBuffer();
			/**
			 * 显示摄像时间计时器
			 */
			if (startTime != 0) {
				// Elapsed seconds split into zero-padded fields: 3725 s gives hour 1, min 2, sec
				// 5, shown as "01:02:05"; hours of 100 or more print unpadded.
				long time = (System.currentTimeMillis() - startTime) / 1000;
				long hour = time / 3600;
				long min = time % 3600 / 60;
				long sec = time % 3600 % 60;
				if (hour < 10) {
					sb.append("0").append(hour).append(":");
				} else {
					sb.append(hour).append(":");
				}
				if (min < 10) {
					sb.append("0").append(min).append(":");
				} else {
					sb.append(min).append(":");
				}
				if (sec < 10) {
					sb.append("0").append(sec);
				} else {
					sb.append(sec);
				}
			}
			canvas.drawText(sb.toString(), 30, 30, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are handled only when the activity is not yet recordingReady or is already
		// prepared; true is returned in every case so the view keeps getting the rest of each
		// gesture.
		if (!activity.recordingReady || activity.prepared) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInsideButton(x, y)) {
					pressed = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isInsideButton(x, y)) {
					// A release inside the button counts only if the press also began inside: the
					// first such tap records the start time, sends message 0 and enters recording,
					// and a later one asks the activity to stop and return.
					if (pressed) {
						if (!recording) {
							startTime = System.currentTimeMillis();
							Message msgEditExit = Message.obtain();
							msgEditExit.what = 0;
							handler.sendMessage(msgEditExit);
							recording = true;
							pressed = false;
						} else {
							activity.stopAndReturn();
						}
					}
				} else {
					pressed = false;
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void run() {
		// Requests a redraw every 100 ms through postInvalidate, which may be called off the UI
		// thread, so the counter ticks; an interrupt restores the flag and ends the loop.
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			postInvalidate();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// When the activity is stopping, a surface change finishes it; otherwise message 1 with
		// the holder is sent only while recording is not yet ready.
		if (activity.stopping) {
			activity.finish();
		} else {
			if (!activity.recordingReady) {
				Message msgEditExit = Message.obtain();
				msgEditExit.what = 1;
				msgEditExit.obj = holder;
				this.handler.sendMessage(msgEditExit);
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Message 2 with the new holder is sent only when recording is already ready, the opposite
		// case from surfaceChanged.
		if (activity.recordingReady) {
			Message msgEditExit = Message.obtain();
			msgEditExit.what = 2;
			msgEditExit.obj = holder;
			this.handler.sendMessage(msgEditExit);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		activity.releaseRecorder();
	}

	public Camera.AutoFocusCallback autoFocusCallback = new FocusSendCallback(this);

}

/*
 * A SurfaceView that shows the camera preview for its PhotoActivity and draws a shutter button
 * image over it. Surface callbacks do no camera work themselves: they post messages to a
 * PreviewHandler, with what 0 carrying the holder on creation and what 1 carrying width and height
 * on change. attachPreview opens the camera and binds the surface, and configureCamera picks sizes
 * and starts the preview. A touch released inside the button goes to photoView.capture. capture()
 * is guarded by activity.consumeBack, so only one capture starts until that flag is cleared again.
 * A background thread redraws until the view is detached, and surfaceDestroyed stops and releases
 * the camera and resets shared static flags on PhotoActivity.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class CameraActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Created once by initHandler and receives the messages posted from the surface callbacks.
	 */
	private Handler handler;
	Bitmap startBitmap;
	int offsetX;
	int offsetY;
	/**
	 * True from a down event inside the button until the next up event, and makes onDraw show the
	 * stop image.
	 */
	boolean pressed = false;
	Paint paint;
	Bitmap stopBitmap;
	SurfaceHolder holder;
	Camera camera;
	/**
	 * Written on the UI thread and read by the redraw thread; volatile makes the write visible so
	 * the loop in run() ends.
	 */
	private volatile boolean detached = false;

	final PhotoActivity activity;

	CameraActivity(PhotoActivity activity, Context context) {
		super(context);
		this.activity = activity;
		// The handler must exist before addCallback, because any surface callback sends messages
		// through it.
		initHandler();
		// A SurfaceView skips onDraw by default; without this call the button would never be
		// drawn.
		super.setWillNotDraw(false);
		holder = super.getHolder();
		holder.addCallback(this);
		// Older Android versions need push buffers for a camera preview surface; newer versions
		// ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		InputStream in = PlatformUtil.openAssetStream(ScreenConfig.imageDirectory
				+ "start.png");
		// Each asset stream is closed right after decoding, and a failure to close is only logged.
		startBitmap = BitmapFactory.decodeStream(in);
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		in = PlatformUtil.openAssetStream(ScreenConfig.imageDirectory + "stop.png");
		stopBitmap = BitmapFactory.decodeStream(in);
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// the shutter button sits at the right edge, vertically centred in landscape
		DisplayMetrics dm = super.getResources().getDisplayMetrics();
		// In portrait the width and height are swapped, so the offsets are always computed for
		// landscape. Subtraction binds tighter than the shift, so for 480x800 pixels and a 100x100
		// image, offsetX = 800 - 100 = 700 and offsetY = (480 - 100) >> 1 = 190.
		if (dm.widthPixels < dm.heightPixels) {
			offsetX = dm.heightPixels - startBitmap.getWidth();
			offsetY = dm.widthPixels - startBitmap.getHeight() >> 1;
		} else {
			offsetX = dm.widthPixels - startBitmap.getWidth();
			offsetY = dm.heightPixels - startBitmap.getHeight() >> 1;
		}

		paint = new Paint();
		paint.setTextSize(24);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// Starts run() on this view, which redraws until the view is detached from its window.
		StringUtil.startThread(CameraActivity.this);
	}

	/**
	 * Passed to camera.autoFocus by capture() on every model but one.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new CameraFocusCallback(this);

	private void initHandler() {
		if (handler == null)
			handler = new PreviewHandler(this);
	}

	/**
	 * Reuses an open camera and opens one only when none is held. On failure, count becomes -1 and
	 * the camera is released and cleared, so later calls see no camera.
	 */
	void attachPreview(SurfaceHolder sh) {
		if (camera == null) {
			camera = PlatformUtil.openCamera();
		}
		try {
			if (camera != null)
				camera.setPreviewDisplay(sh);
		} catch (Exception e) {
			e.printStackTrace();
			PhotoActivity.count = -1;
			PlatformUtil.releaseCamera();
			camera = null;
		}
	}

	private Camera.ErrorCallback errorCallback = new CameraErrorCallback(this);

	// picks preview and picture sizes by device model and the requested quality, then starts the preview
	final void configureCamera(SurfaceHolder sh, int format, int w, int h) {

		try {
			Camera.Parameters params = camera.getParameters();
			// The first matching branch sets the preview size. The SDK check comes before the
			// later model checks, so those models get fixed sizes only below SDK 5.
			if (PlatformInfo.androidModel.equals("HUAWEI MediaPad")) {
				params.setPreviewSize(1280, 720);
			} else if (PlatformInfo.androidSdkVersion >= 5) {
				List<Camera.Size> supports = params.getSupportedPreviewSizes();
				// This takes the second supported size, so the list needs at least two entries;
				// with fewer, the exception reaches the catch below and the activity finishes.
				Camera.Size s = supports.get(1);
				params.setPreviewSize(s.width, s.height);
			} else if (PlatformInfo.androidModel.equals("XT806")
					|| PlatformInfo.androidModel.equals("MB525")) {
				params.setPreviewSize(848, 480);
			} else if (PlatformInfo.androidModel.equals("HUAWEI T8300")) {
				// keeps the camera's default preview size
			} else {
				params.setPreviewSize(w, h);
			}

			// The first matching model decides the picture size. One branch changes the preview
			// format instead and leaves the picture size as it was.
			if (PlatformInfo.androidModel.equals("qsd8250_surf")) {
				params.setPictureSize(1024, 768);
			} else if (PlatformInfo.androidModel.equals("GT-I9000") || PlatformInfo.androidModel.equals("GT-S5360")) {
				params.setPictureSize(w, h);

			} else if (PlatformInfo.androidModel.equals("SCH-i909")) {
				params.setPictureSize(w, h);
			} else if (PlatformInfo.androidModel.equals("generic") || PlatformInfo.androidModel.equals("OMS1_5")) {
				params.setPreviewFormat(PixelFormat.JPEG);
			} else if (PlatformInfo.androidModel.equals("XT800") || PlatformInfo.androidModel.equals("XT806")) {
				// Quality letters match in either case; any other non-null value keeps the default
				// size, and null uses 800x600.
				if (activity.qualityName != null) {
					if (activity.qualityName.equals("H") || activity.qualityName.equals("h")) {
						params.setPictureSize(2048, 1536);
					} else if (activity.qualityName.equals("M") || activity.qualityName.equals("m")) {
						params.setPictureSize(1600, 1200);
					} else if (activity.qualityName.equals("L") || activity.qualityName.equals("l")) {
						params.setPictureSize(1280, 960);
					}
				} else {
					params.setPictureSize(800, 600);
				}
			} else if (PlatformInfo.androidModel.equals("HTC Hero")) {
				params.setPictureSize(640, 480);
			} else if (!PhotoActivity.useQuality && activity.sizeWidth != null && activity.sizeHeight != null) {
				params.setPictureSize(Integer.parseInt(activity.sizeWidth), Integer.parseInt(activity.sizeHeight));
			} else {
				List<Camera.Size> supports = VersionCompat.getSupportedPictureSizes(params);
				if (activity.qualityName != null && supports != null) {
					// The list is scanned in its own order and the first match wins. For H the
					// chosen size is the entry just before the first width above 1300 and up to
					// 1600, or that entry itself when it is the first in the list.
					for (int i = 0; i < supports.size(); i++) {
						if (activity.qualityName.equals("H") || activity.qualityName.equals("h")) {
							if (supports.get(i).width > 1300 && supports.get(i).width <= 1600) {
								// With widths 2048, 1600, 1280, 640 in that order, the match is at
								// i = 1, so j = 0 and H selects 2048.
								int j = i > 0 ? i - 1 : i;
								params.setPictureSize(supports.get(j).width, supports.get(j).height);
								break;
							}
						} else if (activity.qualityName.equals("M") || activity.qualityName.equals("m")) {
							if (PlatformInfo.androidModel.equals("HTC Legend")) {
								params.setPictureSize(640, 480);
								break;
							} else if (PlatformInfo.androidModel.equals("XT800+")) {
								params.setPictureSize(1280, 960);
								break;
							} else if (PlatformInfo.androidModel.equals("HUAWEI MediaPad")) {
								params.setPictureSize(1280, 720);
								break;
							} else if (supports.get(i).width > 800
									&& supports.get(i).width <= 1300) {
								params.setPictureSize(supports.get(i).width, supports.get(i).height);
								break;
							}
						} else if (activity.qualityName.equals("L") || activity.qualityName.equals("l")) {
							if (supports.get(i).width <= 800) {
								params.setPictureSize(supports.get(i).width, supports.get(i).height);
								break;
							}
						}
					}
				}
			}

			// Values outside 1 to 100 leave the JPEG quality unchanged.
			if (activity.quality >= 1 && activity.quality <= 100) {
				VersionCompat.setJpegQuality(params, activity.quality);
			}

			camera.setParameters(params);

			camera.startPreview();

			// From here on, isFinishing makes surfaceChanged finish the activity instead of
			// reconfiguring. The background is set to the colour with value 0, which is fully
			// transparent, so the preview shows through.
			PhotoActivity.isFinishing = true;
			PhotoActivity.isSaving = false;
			activity.photoView.setBackgroundColor(Color.alpha(0));
		} catch (Throwable e) {
			// Any failure while reading, setting or starting the camera ends the activity.
			activity.finish();
			e.printStackTrace();
		}

	}

	Camera.ShutterCallback shutterCallback = new CameraShutterCallback(this);

	Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

	/**
	 * Sets consumeBack before acting, so repeated taps are ignored. One model takes the picture at
	 * once with no raw callback; the rest start autofocus first.
	 */
	public void capture(View v) {
		if (!activity.consumeBack) {
			activity.consumeBack = true;
			if (PlatformInfo.androidModel.equals("HUAWEI P6")) {
				camera.takePicture(shutterCallback, null, pictureCallback);
			} else {
				camera.autoFocus(autoFocusCallback);
			}
		}
	}

	/**
	 * Bounds are inclusive, and the start image size is used for both button states.
	 */
	public boolean hitTest(float x, float y) {
		if (x >= offsetX && x <= offsetX + startBitmap.getWidth() && y >= offsetY
				&& y <= offsetY + startBitmap.getHeight()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed) {
			canvas.drawBitmap(stopBitmap, (float) offsetX, (float) offsetY, paint);
		} else {
			canvas.drawBitmap(startBitmap, (float) offsetX, (float) offsetY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a capture is in progress, touches are not consumed.
		if (activity.consumeBack)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hitTest(x, y) && !activity.consumeBack)
				pressed = true;
			break;
		case MotionEvent.ACTION_UP:
			// Capture fires only when the release is inside the button and the press also began
			// there. Any other release just clears the pressed state.
			if (hitTest(x, y) && pressed) {
				pressed = false;
				activity.photoView.capture(activity.photoView);
			} else
				pressed = false;
			break;
		default:
			break;
		}
		// Returning true for the down event keeps later move and up events of the same gesture
		// coming to this view.
		return true;
	}

	@Override
	public void run() {
		// Invalidates about every 10 ms so a change of pressed state shows. The loop exits once the
		// view is detached from its window, and an interrupt is only logged.
		while (!detached) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// postInvalidate may be called off the UI thread and schedules onDraw on it.
			super.postInvalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
		// Once the preview has started, isFinishing is true, so a later size change finishes the
		// activity. Otherwise the new width and height are queued as message 1.
		if (PhotoActivity.isFinishing) {
			activity.finish();
		} else {
			Message m = Message.obtain();
			m.what = 1;
			m.arg1 = w;
			m.arg2 = h;
			handler.sendMessage(m);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Resets the shared counter and queues message 0 carrying the holder.
		PhotoActivity.count = 0;
		Message m = Message.obtain();
		m.what = 0;
		m.obj = holder;
		handler.sendMessage(m);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Runs only while a camera is held. The orientation helper is disabled before it is
		// dropped, and the preview is stopped before release. isFinishing is cleared so the next
		// surface is configured again.
		if (camera != null) {
			PhotoActivity.count = 0;
			activity.orientationHelper.disable();
			camera.stopPreview();
			PlatformUtil.releaseCamera();
			PhotoActivity.callback = null;
			camera = null;
			activity.orientationHelper = null;
			PhotoActivity.isFinishing = false;
		}
	}
}

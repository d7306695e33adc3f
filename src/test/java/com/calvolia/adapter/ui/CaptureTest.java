package com.calvolia.adapter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.mscapp.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photo and video capture: the script's Camera object starts PhotoActivity / VideoActivity, which run
 * on Robolectric's camera and recorder shadows; the result comes back to the script's onPhotographEnd.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private DeviceApp app;
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void reset() {
		Host.prepareStorage();
		PlatformUtil.releaseCamera();
		PhotoActivity.isSaving = false;
		PhotoActivity.isFinishing = false;
	}

	@After
	public void close() {
		if (app != null) {
			app.stop();
		}
		PlatformUtil.releaseCamera();
	}

	/** The device creates the view's surface and gives it its size. */
	static void surfaceUp(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 800, 480);
		DeviceApp.idle();
	}

	/** PhotoActivity as the running program starts it, with the launch options the script's Camera sends. */
	private PhotoActivity photo(String size, String quality, String mode, File file) throws Exception {
		if (app == null) {
			app = new DeviceApp("", "");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
		intent.putExtra("filename", file.getPath());
		intent.putExtra("photoSize", size);
		intent.putExtra("photoQuality", quality);
		intent.putExtra("isUseQuality", mode);
		PhotoActivity.callback = results::add;
		PhotoActivity activity = UiSteps.open(PhotoActivity.class, intent).get();
		surfaceUp(activity.photoView);
		return activity;
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void scriptTakesPhotoThatIsSavedAndReported() throws Exception {
		app = new DeviceApp("", "var c = new Camera(); c.photoQuality = 'L';"
				+ " c.onPhotographEnd = function(r) { shot = r; }; started = c.photograph()");
		assertEquals("0", app.eval("started"));
		Intent intent = UiSteps.started();
		String file = intent.getStringExtra("filename");
		assertTrue(file, file.matches(".*/filecachepath/photograhpy/\\d+\\.jpg"));
		Camera camera = PlatformUtil.openCamera();

		PhotoActivity photo = UiSteps.open(PhotoActivity.class, intent).get();
		surfaceUp(photo.photoView);
		assertTrue(shadowOf(camera).isPreviewing());
		// "L": the first supported size at most 800 wide (the shadow lists 320x240, 640x480, 800x600)
		assertEquals(320, camera.getParameters().getPictureSize().width);
		assertEquals(240, camera.getParameters().getPictureSize().height);

		photo.orientationHelper.onOrientationChanged(270);
		UiSteps.tap(photo.photoView, photo.photoView.offsetX + 5, photo.photoView.offsetY + 5);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		app.await("typeof shot != 'undefined'");
		assertEquals("file://" + file, app.eval("shot"));
		assertTrue(new File(file).exists());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void pictureIsTurnedByTheAngleTheDeviceIsHeldAt() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		PhotoActivity photo = photo(null, "M", "photoQuality", file);
		Camera camera = PlatformUtil.openCamera();
		byte[] data = jpeg(60, 40);

		// upright (0 degrees): the landscape sensor's picture is turned a quarter
		photo.orientationHelper.onOrientationChanged(10);
		photo.photoView.pictureCallback.onPictureTaken(data, camera);
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(40, saved.getWidth());
		assertEquals(60, saved.getHeight());
		assertEquals("file://" + file.getPath(), results.get(0));

		// held at about 270 degrees: the bytes are kept as they came
		photo.orientationHelper.onOrientationChanged(275);
		photo.photoView.pictureCallback.onPictureTaken(data, camera);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void explicitSizeAppliesOnlyToTheLaunchThatAsksForIt() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		photo("640*480", "M", "photoSize", file);
		Camera.Size size = PlatformUtil.openCamera().getParameters().getPictureSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		PlatformUtil.releaseCamera();
		PhotoActivity.isFinishing = false;

		// the next photo asks for a quality letter again (the script still sends its last size)
		photo("640*480", "L", "photoQuality", file);
		size = PlatformUtil.openCamera().getParameters().getPictureSize();
		assertEquals(320, size.width);
	}

	@Test
	public void scriptRecordsVideoWithTheCamcorderProfile() throws Exception {
		ShadowCamcorderProfile.addProfile(0, 1, ShadowCamcorderProfile.createProfile(0, 1,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 24, 640, 480,
				MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
		app = new DeviceApp("", "var c = new Camera(); c.onPhotographEnd = function(r) { clip = r; };"
				+ " started = c.videoCapture()");
		assertEquals("0", app.eval("started"));
		Intent intent = UiSteps.started();
		String file = intent.getStringExtra("filename");
		assertTrue(file, file.matches(".*/filecachepath/video/\\d+\\.mp4"));

		VideoActivity video = UiSteps.open(VideoActivity.class, intent).get();
		CameraPreviewView preview = ReflectionHelpers.getField(video, "preview");
		surfaceUp(preview);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(video, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder.getState());
		assertEquals(file, recorder.getOutputPath());
		assertEquals(24, recorder.getVideoFrameRate());
		assertEquals(640, recorder.getVideoWidth());

		UiSteps.tap(preview, preview.buttonX + 5, preview.buttonY + 5);
		DeviceApp.idle();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		UiSteps.tap(preview, preview.buttonX + 5, preview.buttonY + 5);

		app.await("typeof clip != 'undefined'");
		assertEquals("file://" + file, app.eval("clip"));
		assertTrue(video.isFinishing());
	}

	@Test
	public void backWhileRecordingDiscardsTheClip() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		Files.write(file.toPath(), new byte[] { 1 });
		app = new DeviceApp("", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
		intent.putExtra("filename", file.getPath());
		VideoActivity.callback = results::add;
		ActivityController<VideoActivity> controller = UiSteps.open(VideoActivity.class, intent);
		CameraPreviewView preview = ReflectionHelpers.getField(controller.get(), "preview");
		surfaceUp(preview);
		UiSteps.tap(preview, preview.buttonX + 5, preview.buttonY + 5);
		DeviceApp.idle();

		controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertFalse(file.exists());
		assertTrue(results.isEmpty());
	}
}

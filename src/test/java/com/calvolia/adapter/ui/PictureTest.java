package com.calvolia.adapter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.MenuEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pages of type "imageview" open the picture viewer (pictures fetched through the app server,
 * paging, zoom, rotation, saving), pages of type "imageedit" the picture editor (drawing, colour
 * picker, moving and zooming, submitting the drawing to the app server). Robolectric's legacy
 * graphics render nothing, so drawing is checked by what is drawn on the editor's canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	private DeviceApp app;
	private AppServer server;
	private byte[] picture;

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff00ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		picture = png.toByteArray();
	}

	@After
	public void close() {
		if (app != null) {
			app.stop();
		}
		server.stop();
	}

	/** The app (its server is the AppServer) opens the page of the given type holding the img elements. */
	private void openPage(String type, String images) throws Exception {
		app = new DeviceApp("<defaulturl url=\"" + server.url() + "/\"/>", "",
				"pics.xml", "<msc type=\"" + type + "\"><body>" + images + "</body></msc>");
		app.eval("location.href = 'pics.xml'");
		UiSteps.until("activity started", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
	}

	private static int width(Object picture) {
		return picture instanceof Bitmap ? ((Bitmap) picture).getWidth()
				: ((android.graphics.drawable.BitmapDrawable) picture).getBitmap().getWidth();
	}

	private static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/** The user opens the menu grid (a tap on the picture shows the bar, its menu button the grid) and taps the command. */
	private static void menu(PicViewActivity viewer, String text) {
		if (viewer.bottomBar.getVisibility() != View.VISIBLE) {
			UiSteps.tap(viewer.imageView, 160, 100);
		}
		if (viewer.toolbarView.getVisibility() != View.VISIBLE) {
			UiSteps.tap(viewer.prevButton, viewer.prevButton.getWidth() / 2, viewer.prevButton.getHeight() / 2);
		}
		assertTrue(viewer.toolbarView.isShown());
		for (Object item : PicViewActivity.menuItems) {
			MenuEntry command = (MenuEntry) item;
			if (command.getText().equals(text)) {
				UiSteps.tap(viewer.toolbarView, viewer.toolbarView.offsetX + command.getX() + command.getWidth() / 2,
						viewer.toolbarView.offsetY + command.getY() + command.getHeight() / 2);
			}
		}
	}

	@Test
	public void viewerPagesZoomsTurnsAndSavesThePictures() throws Exception {
		server.reply("/http.do", 200, "image/png", picture);
		openPage("imageview", "<img src=\"http://pictures.test/a.png\"/><img src=\"http://pictures.test/b.png\"/>");
		PicViewActivity viewer = UiSteps.open(PicViewActivity.class, UiSteps.started()).get();
		TextView label = (TextView) viewer.findViewById(ResourceIds.pageLabelId);
		UiSteps.until("first picture", () -> PicViewActivity.currentBitmap != null);
		assertEquals(60, width(PicViewActivity.currentBitmap));
		assertEquals("1/2", label.getText().toString());
		// the app server is asked for the picture, scaled to the screen
		String asked = server.requests().get(0).bodyText();
		assertTrue(asked, asked.contains("action=viewimageremote&url=http://pictures.test/a.png&width=320"));

		// a drag to the left turns to the second picture
		UiSteps.drag(viewer.imageView, 280, 200, 20, 200);
		UiSteps.until("second page", () -> PicViewActivity.currentPage == 2);
		assertEquals("2/2", label.getText().toString());
		// (twice when the turn cancels a preload of it under way)
		UiSteps.until("second picture asked", () -> server.requests().size() >= 2);
		assertTrue(server.requests().get(1).bodyText().contains("url=http://pictures.test/b.png"));

		// turned right: the picture's matrix is a quarter turn
		UiSteps.until("second picture", () -> PicViewActivity.currentBitmap != null && PicViewActivity.currentBitmap != PicViewActivity.blankDrawable);
		menu(viewer, Strings.rotateRightText);
		UiSteps.until("turned", () -> Math.abs(values(viewer.imageView.getImageMatrix())[Matrix.MSKEW_X] + 1) < 0.01f);

		// two fingers moved apart: the picture is zoomed (scale 2, the upper bound)
		UiSteps.pinch(viewer.imageView, 160, 200, 40, 240);
		assertEquals(2f, Math.abs(values(viewer.imageView.getImageMatrix())[Matrix.MSKEW_X]), 0.01f);

		// save: the program's file browser asks where, and the picture is written there
		menu(viewer, Strings.saveText);
		assertTrue(viewer.isFinishing());
		UiSteps.until("file browser", () -> FrameManager.getCurrentFrame() instanceof FileBrowser);
		FileBrowser browser = (FileBrowser) FrameManager.getCurrentFrame();
		ReflectionHelpers.callInstanceMethod(browser, "finishSelection");
		File saved = new File(ReflectionHelpers.getField(browser, "currentPath") + "NoName.jpg");
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
	}

	private PicEditActivity editor() throws Exception {
		server.reply("/a.png", 200, "image/png", picture);
		openPage("imageedit", "<img src=\"" + server.url() + "/a.png\" action=\"saveimage\"/>");
		PicEditActivity editor = UiSteps.open(PicEditActivity.class, UiSteps.started()).get();
		UiSteps.until("picture loaded", () -> editor.view.isLoadFinished());
		DeviceApp.idle();
		return editor;
	}

	/** A stroke along the picture's row y, from column x0 to x1 (picture pixels); what it drew on the overlay. */
	private static RectF stroke(PicEditActivity editor, int x0, int x1, int y) {
		float[] at = values(editor.view.imageMatrix);
		UiSteps.drag(editor.view, at[Matrix.MTRANS_X] + x0, at[Matrix.MTRANS_Y] + y,
				at[Matrix.MTRANS_X] + x1, at[Matrix.MTRANS_Y] + y);
		return lastDrawn(editor);
	}

	/** Bounds of the last path drawn on the editor's overlay (Robolectric's canvas keeps what is drawn on it). */
	private static RectF lastDrawn(PicEditActivity editor) {
		ShadowCanvas overlay = shadowOf((Canvas) ReflectionHelpers.getField(editor.view, "drawCanvas"));
		RectF bounds = new RectF();
		overlay.getDrawnPath(overlay.getPathPaintHistoryCount() - 1).computeBounds(bounds, true);
		return bounds;
	}

	private static boolean clears(Paint paint) {
		return paint.getXfermode() != null && ReflectionHelpers.getField(paint.getXfermode(), "porterDuffMode")
				.equals(ReflectionHelpers.getField(PorterDuff.Mode.CLEAR, "nativeInt"));
	}

	@Test
	public void editorDrawsOnThePictureAndSubmitsTheDrawing() throws Exception {
		server.reply("/http.do", "text/xml", "<msc type=\"form\"><head><title>Saved</title></head><body><span>saved it</span></body></msc>");
		PicEditActivity editor = editor();
		assertEquals("POST", server.requests().get(0).method);
		// the picture (60 x 40) is centred on the screen (320 x 470)
		assertEquals(130, values(editor.view.imageMatrix)[Matrix.MTRANS_X], 0.01f);
		assertEquals(215, values(editor.view.imageMatrix)[Matrix.MTRANS_Y], 0.01f);

		// the pen draws where the finger went, in picture pixels, in the default red
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		RectF line = stroke(editor, 10, 50, 20);
		assertEquals(10, line.left, 0.5f);
		assertEquals(50, line.right, 0.5f);
		assertEquals(20, line.top, 0.5f);
		assertEquals(0xffff0000, editor.paint.getColor());
		assertFalse(clears(editor.paint));

		shadowOf(editor).clickMenuItem(Menu.FIRST + 6);
		UiSteps.until("drawing submitted", () -> server.requests().size() == 2);
		AppServer.Request sent = server.requests().get(1);
		assertTrue(sent.header("Content-type"), sent.header("Content-type").startsWith("multipart/form-data"));
		String body = new String(sent.body, "ISO-8859-1");
		byte[] drawing = Files.readAllBytes(new File(ScreenConfig.imageRoot + "imageedit.png").toPath());
		assertTrue(body, body.contains("name=imageedit") && body.contains("filename=\"imageedit.png\"")
				&& body.contains(new String(drawing, "ISO-8859-1")) && body.contains("saveimage"));
		UiSteps.until("reply page", () -> Host.texts(FrameManager.getCurrentFrame()).contains("saved it"));
	}

	@Test
	public void colourPickerSetsThePenColour() throws Exception {
		PicEditActivity editor = editor();
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
		View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		int cx = ColorPickerDialog.wheelSize;
		int cy = ColorPickerDialog.wheelHeight;

		// the ring's point opposite 0 degrees is cyan; a release away from the centre chooses nothing
		UiSteps.tap(wheel, cx - cx * 0.8f, cy);
		assertTrue(picker.isShowing());
		assertEquals(0xffff0000, editor.paint.getColor());
		// the centre takes the colour shown there
		UiSteps.tap(wheel, cx, cy);
		assertFalse(picker.isShowing());
		assertEquals(0xff00ffff, editor.paint.getColor());
		assertEquals(0xff00ffff, editor.penColor);

		// highlighter and back: the pen keeps its colour, the highlighter is translucent
		shadowOf(editor).clickMenuItem(Menu.FIRST + 2);
		assertEquals(0x77, editor.paint.getAlpha());
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		assertEquals(0xff00ffff, editor.paint.getColor());
	}

	@Test
	public void eraserAndClearTakeTheDrawingAwayAndMoveModeZoomsWithinItsBounds() throws Exception {
		PicEditActivity editor = editor();
		shadowOf(editor).clickMenuItem(Menu.FIRST + 3);
		stroke(editor, 5, 55, 10);
		assertTrue(clears(editor.paint));

		// clear: a line as wide as the picture down its middle, cleared; the pen is as it was after
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		shadowOf(editor).clickMenuItem(Menu.FIRST + 7);
		RectF cleared = lastDrawn(editor);
		assertEquals(30, cleared.left, 0.5f);
		assertEquals(40, cleared.bottom, 0.5f);
		assertFalse(clears(editor.paint));
		assertEquals(PicEditActivity.strokeWidth, editor.paint.getStrokeWidth(), 0.01f);

		// move mode ("cut"): two fingers on the picture's middle (160, 235) zoom it, at most to twice its
		// size, about the fingers' middle, keep it on the screen and draw nothing
		shadowOf(editor).clickMenuItem(Menu.FIRST + 4);
		ShadowCanvas overlay = shadowOf((Canvas) ReflectionHelpers.getField(editor.view, "drawCanvas"));
		int drawn = overlay.getPathPaintHistoryCount();
		UiSteps.pinch(editor.view, 160, 235, 20, 50);
		RectF shown = new RectF(0, 0, 60, 40);
		editor.view.imageMatrix.mapRect(shown);
		assertEquals(120, shown.width(), 0.01f);
		assertEquals(160, shown.centerX(), 0.01f);
		assertEquals(235, shown.centerY(), 0.01f);
		assertTrue(shown.toString(), new RectF(0, 0, 320, 470).contains(shown));
		assertEquals(drawn, overlay.getPathPaintHistoryCount());

		// the pen then draws on the overlay (the submitted drawing) where the finger went: screen 120..200
		// on the middle row is the picture's 10..50 on its row 20
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		UiSteps.drag(editor.view, 120, 235, 200, 235);
		RectF line = lastDrawn(editor);
		assertEquals(10, line.left, 0.5f);
		assertEquals(50, line.right, 0.5f);
		assertEquals(20, line.top, 0.5f);
	}
}

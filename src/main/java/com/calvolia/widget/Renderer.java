package com.calvolia.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.adapter.ui.GraphicsHelper;

import java.io.InputStream;

/**
 * Drawing helpers for skin images and frame sets. An image is a BitmapDrawable, a GifPlayer or a
 * RemoteImage holding one. A frame set (Object[]) is drawn by its length: nine pieces as a nine
 * patch, three pieces as left, stretched middle and right, and one piece stretched.
 */
public class Renderer {

	private static Bitmap bitmapOf(Object image) {
		if (image instanceof RemoteImage) {
			image = ((RemoteImage) image).getImage();
		}
		if (image instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		return null;
	}

	private static void drawBitmap(Object g, Bitmap bitmap, Rect src, int x, int y, int w, int h) {
		if (g == null || bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		((Canvas) g).drawBitmap(bitmap, src, new Rect(x, y, x + w, y + h), paint);
	}

	/**
	 * Draws the image stretched over the rectangle. A GifPlayer, which cannot be stretched, is
	 * drawn at the rectangle's top left corner.
	 */
	public static void drawStretched(Object g, Object image, int x, int y, int w, int h) {
		if (image instanceof RemoteImage) {
			image = ((RemoteImage) image).getImage();
		}
		Bitmap bitmap = bitmapOf(image);
		if (bitmap != null) {
			drawBitmap(g, bitmap, null, x, y, w, h);
		} else if (image != null && g != null) {
			GraphicsHelper.drawImage(g, image, x, y, 51);
		}
	}

	/**
	 * Repeats the image at its own size over the rectangle, clipped to it.
	 */
	public static void drawRepeated(Object g, Object image, int x, int y, int w, int h) {
		Bitmap bitmap = bitmapOf(image);
		if (g == null || bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		GraphicsHelper.saveAndClip(g, x, y, w, h);
		for (int ty = y; ty < y + h; ty += bitmap.getHeight()) {
			for (int tx = x; tx < x + w; tx += bitmap.getWidth()) {
				drawBitmap(g, bitmap, null, tx, ty, bitmap.getWidth(), bitmap.getHeight());
			}
		}
		GraphicsHelper.restoreCanvas(g);
	}

	public static void drawTiledImage(Object g, Object image, int x, int y, int w, int h) {
		drawRepeated(g, image, x, y, w, h);
	}

	public static void fillImage(Object g, Object image, int x, int y, int w, int h) {
		drawStretched(g, image, x, y, w, h);
	}

	public static void drawBox(Object g, Object image, int x, int y, int w, int h) {
		drawStretched(g, image, x, y, w, h);
	}

	/**
	 * Draws the image stretched over the rectangle: a bar's background across the bar.
	 */
	public static void drawIcon(Object g, Object image, int x, int y, int w, int h) {
		drawStretched(g, image, x, y, w, h);
	}

	/**
	 * Stretches the image over the width at its own height, centred vertically.
	 */
	public static void drawHorizontalStrip(Object g, Object image, int x, int y, int w, int h) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap != null) {
			drawBitmap(g, bitmap, null, x, y + (h - bitmap.getHeight()) / 2, w, bitmap.getHeight());
		}
	}

	/**
	 * Stretches the image over the height at its own width.
	 */
	public static void drawVerticalStrip(Object g, Object image, int x, int y, int w, int h) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap != null) {
			drawBitmap(g, bitmap, null, x, y, Math.min(w, bitmap.getWidth()), h);
		}
	}

	/**
	 * Draws a frame set or, for anything that is not an Object[], a single stretched image.
	 */
	public static void drawImage(Object g, Object frames, int x, int y, int w, int h) {
		if (frames instanceof Object[]) {
			drawFrame(g, (Object[]) frames, x, y, w, h);
		} else {
			drawStretched(g, frames, x, y, w, h);
		}
	}

	public static void drawFrame(Object g, Object[] frames, int x, int y, int w, int h) {
		if (frames == null || frames.length == 0) {
			return;
		}
		if (frames.length >= 9) {
			drawNinePatch(g, frames, x, y, w, h);
		} else if (frames.length >= 3) {
			drawThreePatch(g, frames, x, y, w, h, 0);
		} else {
			drawStretched(g, frames[0], x, y, w, h);
		}
	}

	/**
	 * The frame set over the rectangle; padding is the inset of its label, which the callers count
	 * in the rectangle's size.
	 */
	public static void drawFrame(Object g, Object[] frames, int x, int y, int w, int h, int padding) {
		drawFrame(g, frames, x, y, w, h);
	}

	public static void drawImages(Object g, Object[] frames, int x, int y, int w, int h) {
		drawFrame(g, frames, x, y, w, h);
	}

	public static void drawImageSet(Object g, Object[] frames, int x, int y, int w, int h) {
		drawFrame(g, frames, x, y, w, h);
	}

	public static void drawTiles(Object g, Object[] frames, int x, int y, int w, int h) {
		drawFrame(g, frames, x, y, w, h);
	}

	public static void render(Object g, Object[] frames, int x, int y, int w, int h) {
		drawFrame(g, frames, x, y, w, h);
	}

	/**
	 * flags 1 draws only the middle piece over the whole width; other values draw the set.
	 */
	public static void drawImageFrames(Object g, Object[] frames, int x, int y, int w, int h, int flags) {
		if (flags == 1 && frames != null && frames.length >= 3) {
			drawStretched(g, frames[1], x, y, w, h);
		} else {
			drawFrame(g, frames, x, y, w, h);
		}
	}

	/**
	 * Left and right pieces keep their width (scaled down when the rectangle is narrower), the
	 * middle piece fills the rest; all three are stretched over the height. style 1 draws the
	 * pieces vertically instead: top, middle, bottom.
	 */
	public static void drawThreePatch(Object g, Object[] frames, int x, int y, int w, int h, int style) {
		if (frames == null || frames.length < 3) {
			if (frames != null && frames.length > 0) {
				drawStretched(g, frames[0], x, y, w, h);
			}
			return;
		}
		if (style == 1) {
			int top = Math.min(GraphicsHelper.getDrawableHeight(frames[0]), h / 2);
			int bottom = Math.min(GraphicsHelper.getDrawableHeight(frames[2]), h - top);
			drawStretched(g, frames[0], x, y, w, top);
			drawStretched(g, frames[1], x, y + top, w, h - top - bottom);
			drawStretched(g, frames[2], x, y + h - bottom, w, bottom);
		} else {
			int left = Math.min(GraphicsHelper.getDrawableWidth(frames[0]), w / 2);
			int right = Math.min(GraphicsHelper.getDrawableWidth(frames[2]), w - left);
			drawStretched(g, frames[0], x, y, left, h);
			drawStretched(g, frames[1], x + left, y, w - left - right, h);
			drawStretched(g, frames[2], x + w - right, y, right, h);
		}
	}

	public static void drawThreeSlice(Object g, Object[] frames, int x, int y, int w, int h, int inset) {
		drawThreePatch(g, frames, x, y, w, h, 0);
	}

	/**
	 * Pieces in rows: top left, top, top right, left, centre, right, bottom left, bottom, bottom
	 * right. Corners keep their size, edges stretch along one axis and the centre along both.
	 */
	public static void drawNinePatch(Object g, Object[] frames, int x, int y, int w, int h) {
		if (frames == null || frames.length < 9) {
			drawFrame(g, frames, x, y, w, h);
			return;
		}
		int left = Math.min(GraphicsHelper.getDrawableWidth(frames[0]), w / 2);
		int right = Math.min(GraphicsHelper.getDrawableWidth(frames[2]), w - left);
		int top = Math.min(GraphicsHelper.getDrawableHeight(frames[0]), h / 2);
		int bottom = Math.min(GraphicsHelper.getDrawableHeight(frames[6]), h - top);
		int[] xs = { x, x + left, x + w - right };
		int[] ws = { left, w - left - right, right };
		int[] ys = { y, y + top, y + h - bottom };
		int[] hs = { top, h - top - bottom, bottom };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				drawStretched(g, frames[row * 3 + col], xs[col], ys[row], ws[col], hs[row]);
			}
		}
	}

	public static void drawNineSlice(Object g, Object[] frames, int x, int y, int w, int h, int inset) {
		drawNinePatch(g, frames, x, y, w, h);
	}

	/**
	 * Repeats the middle of a row set between its left and right pieces.
	 */
	public static void drawRowSlices(Object g, Object[] slices, int x, int y, int w, int h) {
		if (slices == null || slices.length < 3) {
			drawFrame(g, slices, x, y, w, h);
			return;
		}
		int left = GraphicsHelper.getDrawableWidth(slices[0]);
		int right = GraphicsHelper.getDrawableWidth(slices[2]);
		drawStretched(g, slices[0], x, y, left, h);
		Bitmap middle = bitmapOf(slices[1]);
		if (middle != null && middle.getWidth() > 0) {
			GraphicsHelper.saveAndClip(g, x + left, y, w - left - right, h);
			for (int tx = x + left; tx < x + w - right; tx += middle.getWidth()) {
				drawBitmap(g, middle, null, tx, y, middle.getWidth(), h);
			}
			GraphicsHelper.restoreCanvas(g);
		}
		drawStretched(g, slices[2], x + w - right, y, right, h);
	}

	/**
	 * Repeats the middle of a column set between its top and bottom pieces.
	 */
	public static void drawColumnSlices(Object g, Object[] slices, int x, int y, int w, int h) {
		if (slices == null || slices.length < 3) {
			drawFrame(g, slices, x, y, w, h);
			return;
		}
		int top = GraphicsHelper.getDrawableHeight(slices[0]);
		int bottom = GraphicsHelper.getDrawableHeight(slices[2]);
		drawStretched(g, slices[0], x, y, w, top);
		Bitmap middle = bitmapOf(slices[1]);
		if (middle != null && middle.getHeight() > 0) {
			GraphicsHelper.saveAndClip(g, x, y + top, w, h - top - bottom);
			for (int ty = y + top; ty < y + h - bottom; ty += middle.getHeight()) {
				drawBitmap(g, middle, null, x, ty, w, middle.getHeight());
			}
			GraphicsHelper.restoreCanvas(g);
		}
		drawStretched(g, slices[2], x, y + h - bottom, w, bottom);
	}

	/**
	 * Cuts the rectangle (x, y, w, h) out of the image as a drawable of its own.
	 */
	private static Object cut(Bitmap bitmap, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return null;
		}
		return GraphicsHelper.toDrawable(Bitmap.createBitmap(bitmap, x, y, w, h));
	}

	/**
	 * Splits the image at x = spec[0] and x = spec[1] into left, middle and right; without a spec
	 * it is split in thirds.
	 */
	public static Object[] sliceRow(Object image, int[] spec) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int a = spec != null && spec.length > 0 ? Math.max(0, Math.min(spec[0], w)) : w / 3;
		int b = spec != null && spec.length > 1 ? Math.max(a, Math.min(spec[1], w)) : w - w / 3;
		return new Object[] { cut(bitmap, 0, 0, a, bitmap.getHeight()), cut(bitmap, a, 0, b - a, bitmap.getHeight()),
				cut(bitmap, b, 0, w - b, bitmap.getHeight()) };
	}

	/**
	 * Splits the image at y = spec[0] and y = spec[1] into top, middle and bottom.
	 */
	public static Object[] sliceColumn(Object image, int[] spec) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap == null) {
			return null;
		}
		int h = bitmap.getHeight();
		int a = spec != null && spec.length > 0 ? Math.max(0, Math.min(spec[0], h)) : h / 3;
		int b = spec != null && spec.length > 1 ? Math.max(a, Math.min(spec[1], h)) : h - h / 3;
		return new Object[] { cut(bitmap, 0, 0, bitmap.getWidth(), a), cut(bitmap, 0, a, bitmap.getWidth(), b - a),
				cut(bitmap, 0, b, bitmap.getWidth(), h - b) };
	}

	/**
	 * Left, middle and right pieces, cut insets[0] pixels in from each side.
	 */
	public static Object[] sliceThree(Object image, int[] insets) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap == null) {
			return null;
		}
		int inset = insets != null && insets.length > 0 ? insets[0] : bitmap.getWidth() / 3;
		return sliceRow(image, new int[] { inset, bitmap.getWidth() - inset });
	}

	/**
	 * Nine pieces cut insets[0] pixels in from each edge (insets[1..3] for the other edges when
	 * given: top, right, bottom).
	 */
	public static Object[] sliceNine(Object image, int[] insets) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int left = insets != null && insets.length > 0 ? insets[0] : Math.min(w, h) / 3;
		int top = insets != null && insets.length > 1 ? insets[1] : left;
		int right = insets != null && insets.length > 2 ? insets[2] : left;
		int bottom = insets != null && insets.length > 3 ? insets[3] : top;
		left = Math.min(left, w / 2);
		right = Math.min(right, w - left);
		top = Math.min(top, h / 2);
		bottom = Math.min(bottom, h - top);
		int[] xs = { 0, left, w - right };
		int[] ws = { left, w - left - right, right };
		int[] ys = { 0, top, h - bottom };
		int[] hs = { top, h - top - bottom, bottom };
		Object[] pieces = new Object[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				pieces[row * 3 + col] = cut(bitmap, xs[col], ys[row], ws[col], hs[row]);
			}
		}
		return pieces;
	}

	/**
	 * A copy of the image at w by h; the image itself when it cannot be scaled.
	 */
	public static Object scale(Object image, int w, int h) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap == null || w <= 0 || h <= 0) {
			return image;
		}
		if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
			return image;
		}
		return GraphicsHelper.toDrawable(Bitmap.createScaledBitmap(bitmap, w, h, true));
	}

	public static Object scaleImage(Object image, int w, int h) {
		return scale(image, w, h);
	}

	public static Object createBounds(Object image, int w, int h) {
		return scale(image, w, h);
	}

	/**
	 * Scales the image to fit inside w by h, keeping its proportions.
	 */
	public static Object fitImage(Object image, int w, int h) {
		Bitmap bitmap = bitmapOf(image);
		if (bitmap == null || w <= 0 || h <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return image;
		}
		float ratio = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return scale(image, Math.max(1, (int) (bitmap.getWidth() * ratio)), Math.max(1, (int) (bitmap.getHeight() * ratio)));
	}

	/**
	 * Decodes a stream into an image; a name ending in ".gif" gives an animated GifPlayer.
	 */
	public static Object decodeImage(InputStream stream, String path) {
		return GraphicsHelper.decodeImageStream(stream, 0, path != null && path.toLowerCase().endsWith(".gif"));
	}

	/**
	 * Fills the rectangle with a vertical gradient from c1 at the top to c2 at the bottom.
	 */
	public static void fillGradient(Object g, int x, int y, int w, int h, int c1, int c2, Object paint) {
		if (g == null || w <= 0 || h <= 0) {
			return;
		}
		Paint p = new Paint(paint instanceof Paint ? (Paint) paint : new Paint());
		p.setStyle(Paint.Style.FILL);
		p.setShader(new LinearGradient(x, y, x, y + h, 0xff000000 | c1, 0xff000000 | c2, Shader.TileMode.CLAMP));
		((Canvas) g).drawRect(x, y, x + w, y + h, p);
	}

	public static void fillHighlight(Object g, int x, int y, int w, int h, int c1, int c2, Object paint) {
		fillGradient(g, x, y, w, h, c1, c2, paint);
	}

	/**
	 * A size by size box: the checked or unchecked check box image, with a focus frame around it
	 * when focused and drawn half transparent when disabled.
	 */
	public static void drawCheckBox(Object g, int x, int y, int size, int style, boolean checked, boolean enabled,
			boolean focused, Object paint, int width) {
		drawToggle(g, checked ? Assets.getCheckedIcon() : Assets.getUncheckedIcon(), x, y, size, enabled, focused);
	}

	public static void drawCheckBox(Object g, int x, int y, int size, int style, boolean checked, boolean enabled,
			boolean focused, Object paint, int width, int align, boolean decorated) {
		drawCheckBox(g, x, y, size, style, checked, enabled, focused || decorated, paint, width);
	}

	public static void drawRadio(Object g, int x, int y, int size, int style, boolean checked, boolean enabled,
			boolean focused, Object paint, int width, int align, boolean decorated) {
		drawToggle(g, checked ? Assets.radioCheckedIcon() : Assets.radioIcon(), x, y, size, enabled, focused || decorated);
	}

	/**
	 * The check box centred on (cx, cy).
	 */
	public static void drawCheckMark(Object g, int cx, int cy, int size, int style, boolean checked, boolean enabled,
			boolean focused, Object paint, int width) {
		drawCheckBox(g, cx - size / 2, cy - size / 2, size, style, checked, enabled, focused, paint, width);
	}

	private static void drawToggle(Object g, RemoteImage image, int x, int y, int size, boolean enabled, boolean focused) {
		if (g == null || size <= 0) {
			return;
		}
		Bitmap bitmap = bitmapOf(image);
		if (bitmap != null) {
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			if (!enabled) {
				p.setAlpha(0x80);
			}
			((Canvas) g).drawBitmap(bitmap, null, new Rect(x, y, x + size, y + size), p);
		}
		if (focused) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			p.setColor(0xff000000 | Constants.FOCUS_COLOR);
			((Canvas) g).drawRect(x, y, x + size, y + size, p);
		}
	}
}

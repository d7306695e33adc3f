/*
 * Freehand drawing box. beginTouch arms it and records the start point; while armed, each
 * checkTouchMove draws a segment from the previous point to the new one onto image; onTouchEnd
 * disarms it. A second bitmap, backImage, receives images passed to setImage. getValue wraps the
 * drawing, encoded as a header plus the coordinates of each matching black pixel, with the
 * component name and type "picbox".
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.ByteEncoder;
import java.util.Vector;

public class PictureBox extends AbstractComponent implements Bindable {

	Object image = null;
	Object backImage = null;
	public boolean dragging = false;
	private boolean armed = false;

	int imageWidth = 0;
	int imageHeight = 0;

	int prevX;
	int prevY;
	int pointerX;
	int pointerY;

	int widthPadding = 2 * ScreenConfig.densityScale;
	int heightPadding = 2 * ScreenConfig.densityScale;
	int marginLeft3 = 5 * ScreenConfig.densityScale;
	int marginTop3 = 5 * ScreenConfig.densityScale;

	private int encodingMode = 1;

	int lineColor = 2 * ScreenConfig.densityScale;

	public PictureBox(int width, int height) {
		try {
			setX(this.widthPadding);
			setY(this.heightPadding);
			// With width 100 at density 1, the component becomes 95 wide and the bitmaps 93 wide,
			// leaving one pixel on each side for paintOverlay's offset of 1.
			setWidth(width - this.marginLeft3);
			setHeight(height - this.marginTop3);
			this.imageWidth = this.width;
			this.imageHeight = this.height;
			this.image = GraphicsHelper.createBlankBitmap(
					this.imageWidth - 2, this.imageHeight - 2);
			this.backImage = GraphicsHelper.createBlankBitmap(
					this.imageWidth - 2, this.imageHeight - 2);
			refreshImages2();
			setWrapped(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawChangedPixels(Object g) {
		GraphicsHelper.setPaintColor(g, 0, paint);
		int imageW = GraphicsHelper.getDrawableWidth(image);
		int imageH = GraphicsHelper.getDrawableHeight(image);
		// Both ends must lie strictly inside the bitmap; a coordinate of 0 counts as outside, so a
		// point zeroed by onTouchEnd never yields a segment.
		if (this.pointerX > 0 && this.pointerX < imageW && this.prevX > 0
				&& this.prevX < imageW && this.pointerY > 0
				&& this.pointerY < imageH && this.prevY > 0
				&& this.prevY < imageH) {
			GraphicsHelper.drawLine2(g, prevX, prevY, pointerX, pointerY,
					this.lineColor, paint);
		}
		// The previous point advances even when the segment is skipped, so the next segment starts
		// from the latest pointer position.
		this.prevX = this.pointerX;
		this.prevY = this.pointerY;
	}

	@Override
	public String getDisplayText() {
		return this.name;
	}
	public void setImage(Object image, boolean force) {
		if (image != null) {
			this.image = image;
			// An image whose width does not fit the component is scaled to the internal bitmap
			// size; a null image is ignored.
			if (GraphicsHelper.getDrawableWidth(this.image) + 2 != this.width) {
				this.image = GraphicsHelper.cloneDrawable(image, this.imageWidth - 2,
						this.imageHeight - 2);
			}
			// backImage gets the image as it was passed, not the scaled copy kept in this.image.
			GraphicsHelper.drawImage(GraphicsHelper.createCanvas(this.backImage), image, 0,
					0, 0);
		}
	}

	@Override
	public boolean[] checkTouchMove(int x, int y) {
		if (this.armed) {
			this.pointerX = x;
			this.pointerY = y;
			this.dragging = true;
			drawChangedPixels(GraphicsHelper.createCanvas(this.image));
		}
		// A fresh array with both entries false.
		return new boolean[2];
	}

	@Override
	public Object getValue() {
		Vector v = new Vector();
		v.addElement(new Object[] { this.name, "picbox", "true", getData() });
		return v;
	}

	@Override
	public void setValue(Object v) {
	}

	@Override
	public void beginTouch(int x, int y) {
		this.dragging = true;
		this.armed = true;
		this.pointerX = x;
		this.pointerY = y;
		this.prevX = this.pointerX;
		this.prevY = this.pointerY;
	}

	@Override
	public void paintOverlay(Object g) {
		int x = this.getScreenX();
		int y = this.getScreenY();
		GraphicsHelper.setPaintColor(g, 204<<16 | 204<<8 | 204, paint);
		GraphicsHelper.drawImage(g, this.image, x + 1, y + 1, 51);
	}

	@Override
	public void setTag(Object tag) {
	}

	@Override
	public void onTouchEnd(int x, int y) {
		this.armed = false;
		this.pointerX = x;
		this.pointerY = y;
		// Zeroing the previous point makes drawChangedPixels reject any segment from the last
		// position.
		this.prevX = 0;
		this.prevY = 0;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.image = null;
		this.backImage = null;
	}

	public void clearDrag() {
		this.dragging = false;
	}

	public void resize(int width, int height) {
		setX(this.widthPadding);
		setY(this.heightPadding);
		setWidth(width - this.marginLeft3);
		setHeight(height - this.marginTop3);
		this.imageWidth = this.width;
		this.imageHeight = this.height;
		// Unlike the constructor, the existing bitmaps are rescaled to the new size rather than
		// replaced, so the drawing is kept.
		this.image = GraphicsHelper.cloneDrawable(this.image,
				this.imageWidth - 2, this.imageHeight - 2);
		this.backImage = GraphicsHelper.cloneDrawable(this.backImage, this.imageWidth
				- 2, this.imageHeight - 2);
	}

	@Override
	public void refresh() {
	}

	/**
	 * Fills both images with white.
	 */
	public void refreshImages2() {
		dragging = false;
		if (this.image != null) {
			Object g = GraphicsHelper.createCanvas(this.image);
			GraphicsHelper.setPaintColor(g, 16777215, paint);
			GraphicsHelper.fillRect(g, 0, 0, GraphicsHelper.getDrawableWidth(this.image), GraphicsHelper
					.getDrawableHeight(this.image), paint);
		}
		if (this.backImage != null) {
			Object g = GraphicsHelper.createCanvas(this.backImage);
			GraphicsHelper.setPaintColor(g, 16777215, paint);
			GraphicsHelper.fillRect(g, 0, 0, GraphicsHelper.getDrawableWidth(this.backImage), GraphicsHelper
					.getDrawableHeight(this.backImage), paint);
		}
	}

	/**
	 * Encodes the image as a header (77, 83, 1, 16, width, height) followed
	 * by the x/y coordinates of every opaque black pixel.
	 */
	public byte[] encodeImage() {
		// The buffer grows in steps of 100 bytes. Each matching pixel adds 4 bytes, so the final
		// length is 8 + 4 × the number of matching pixels.
		byte[] encoded = new byte[100];
		int index = 0;
		encoded[index++] = (byte) 77;
		encoded[index++] = (byte) 83;
		encoded[index++] = (byte) 1;
		encoded[index++] = (byte) 16;
		int imageH = GraphicsHelper.getDrawableHeight(this.image);
		int imageW = GraphicsHelper.getDrawableWidth(this.image);
		// Width and height are each stored as two bytes, high byte first.
		encoded[index++] = (byte) (imageW >>> 8);
		encoded[index++] = (byte) imageW;
		encoded[index++] = (byte) (imageH >>> 8);
		encoded[index] = (byte) imageH;
		// Pixels are read one row at a time into this buffer, which is reused for every row.
		int[] rowPixels = new int[imageW];
		int k = index + 1;
		int j = 0;
		while (j < imageH) {
			GraphicsHelper.getPixels2(this.image, rowPixels, 0, imageW, 0, j, imageW,
					1);
			for (int counter = 0; counter < rowPixels.length; counter++) {
				// Only the exact hex string matches, so any pixel that differs in alpha or colour
				// is skipped.
				if (Integer.toHexString(rowPixels[counter]).equals(
						"ff000000")) {
					if (k >= encoded.length) {
						byte[] bs = new byte[encoded.length + 100];
						System.arraycopy(encoded, 0, bs, 0, encoded.length);
						encoded = bs;
					}
					// Column 300 in row 2 gives the bytes 1, 44, 0, 2.
					encoded[k++] = (byte) (counter >>> 8);
					encoded[k++] = (byte) counter;
					encoded[k++] = (byte) (j >>> 8);
					encoded[k++] = (byte) j;
				}
			}
			j++;
		}
		// The array is trimmed to the k bytes actually written.
		if (k != encoded.length) {
			byte[] bs = new byte[k];
			System.arraycopy(encoded, 0, bs, 0, k);
			encoded = bs;
		}
		return encoded;
	}

	public Object getData() {
		Object bs = encodeImage();
		// At its initial encodingMode of 1 the raw bytes are returned; mode 0 passes them through
		// ByteEncoder.encode instead.
		if (encodingMode == 0) {
			return ByteEncoder.encode((byte[]) bs);
		} else {
			return bs;
		}
	}

	@Override
	public String getDataType() {
		return "txt";
	}

}

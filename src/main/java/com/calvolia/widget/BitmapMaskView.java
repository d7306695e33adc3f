/*
 * Box that paints a background below a top strip of gap + textHeight pixels and, until an image is
 * chosen, the wrapped query text; a tap below the strip opens a SignPage built on picture and
 * sourceImage. An image handed to processBack is kept whole in sourceImage and as a copy scaled to
 * the box in picture, which paintOverlay draws. getValue and getData export encodeMask's byte
 * array, raw or through ByteEncoder.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.ByteEncoder;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

public class BitmapMaskView extends AbstractComponent implements Bindable, BackProcessor {

	/**
	 * Scaled copy of sourceImage that paintOverlay draws; its height comes from usableWidth, so it
	 * follows the last painted box.
	 */
	Object picture = null;
	Object sourceImage = null;
	public boolean hasSelection;
	/**
	 * Set by paintOverlay to the box height below the top strip (height - gap - textHeight), not
	 * to a width.
	 */
	private int usableWidth;
	public int tileSize;
	public int extraCount;
	public String query;
	/**
	 * 0 makes getData return ByteEncoder output, any other value the raw bytes; starts at 1.
	 */
	private int outputFormat;
	int gap;
	int textHeight;
	public ArrayList lines;

	public BitmapMaskView(int widthSpec, int heightSpec) {
		// 默认值
		hasSelection = false;
		usableWidth = 0;
		tileSize = 0;
		extraCount = 0;
		query = "";
		outputFormat = 1;
		gap = ScreenConfig.densityScale * 1;
		textHeight = GraphicsHelper.getFontSize(Constants.defaultFont);

		setWidth(widthSpec);
		// Height keeps the screen's short-to-long side ratio: widthSpec 300 on a screen with
		// screenWidth 480 and screenHeightAlt 800 gives 480 * 300 / 800 = 180.
		if (ScreenConfig.screenHeightAlt > ScreenConfig.screenWidth)
			setHeight(ScreenConfig.screenWidth * widthSpec / ScreenConfig.screenHeightAlt);
		else
			setHeight(ScreenConfig.screenHeightAlt * widthSpec / ScreenConfig.screenWidth);
		this.lines = new ArrayList();
	}

	@Override
	public boolean[] checkTouchMove(int x, int y) {
		return new boolean[2];
	}

	@Override
	public Object getValue() {
		Vector container = new Vector();
		Object[] item = { this.name, "picbox", "true", getData() };
		container.addElement(item);
		return container;
	}

	@Override
	public void beginTouch(int x, int y) {
	}

	@Override
	public void paintOverlay(Object brush) {
		if (!(isVisible()))
			return;

		int x = getScreenX();
		int y = getScreenY();
		int width = getWidth();
		int height = getHeight();

		// The paint starts at 0xCCCCCC; only the disabled case without images switches to
		// inputBackgroundColor, so the enabled fallback rectangle keeps 0xCCCCCC.
		GraphicsHelper.setPaintColor(brush, 0xCCCCCC, this.paint);

		// 绘制提示背景。
		if (!(isVisibleFlag())) {
			Object[] background = Assets.getSignBoxDisabledImages();
			if ((background == null) || (background.length == 0)) {
				// 背景颜色
				GraphicsHelper.setPaintColor(brush, Constants.inputBackgroundColor, this.paint);
				GraphicsHelper.fillRect(brush, x, gap + textHeight + y, width,
						height - gap - textHeight, this.paint);
			} else
				// 背景图片
				Renderer.drawNinePatch(brush, background, x,
						textHeight + y + gap, width, height - gap
						- textHeight);
		} else {
			Object[] background = Assets.getSignBoxImages();

			if ((background == null) || (background.length == 0)) {
				GraphicsHelper.fillRect(brush, x, gap + textHeight + y,
						width, height - gap - textHeight, this.paint);
			} else
				Renderer.drawNinePatch(brush, background, x,
						textHeight + y + gap, width, height - gap
						- textHeight);
		}
		this.usableWidth = (height - gap - textHeight);

		if ((this.picture != null) && (this.hasSelection)) {

			GraphicsHelper.drawImage(brush, this.picture, x + 1, gap + y + textHeight + 1, 51);
		} else {
			GraphicsHelper.saveAndClip(brush, x, gap + textHeight + y,
					width, height - gap - textHeight);
			for (int i = 0; i < this.lines.size(); ++i) {
				GraphicsHelper.drawAlignedText(brush, (String) this.lines
						.get(i), x + (width >> 1), y
						+ (gap + textHeight) * i
						+ (height - gap >> 1),
						81,
						this.paint);
			}
			GraphicsHelper.restoreCanvas(brush);
		}
	}

	@Override
	public void setTag(Object obj) {
	}

	@Override
	public void setValue(Object obj) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onTouchEnd(int x, int y) {
		// Taps on the top strip, or while isVisibleFlag is false, do nothing.
		if ((!(isVisibleFlag())) || (y <= gap + textHeight))
			return;

		SignPage cart = new SignPage(this.picture, this);
		cart.picker.setImage(this.sourceImage, false);
		cart.picker.refresh();

		UiManager.openFrame(cart, "_blank");
	}

	@Override
	public void dispose() {
		super.dispose();
		// Both bitmaps are recycled and the fields nulled, so paintOverlay falls back to the text
		// lines afterwards.
		GraphicsHelper.recycleBitmap(this.picture);
		GraphicsHelper.recycleBitmap(this.sourceImage);
		this.picture = null;
		this.sourceImage = null;
	}

	/**
	 * Blanks both bitmaps in place with one fill colour and drops the selection flag, keeping the
	 * bitmaps allocated.
	 */
	public void clearImages() {
		this.hasSelection = false;
		if (this.picture != null) {
			Object brush = GraphicsHelper.createCanvas(this.picture);
			GraphicsHelper.setPaintColor(brush, 16777215, this.paint);
			GraphicsHelper.fillRect(brush, 0, 0,
					GraphicsHelper.getDrawableWidth(this.picture),
					GraphicsHelper.getDrawableHeight(this.picture),
					this.paint);
		}
		if (this.sourceImage != null) {
			Object brush = GraphicsHelper.createCanvas(this.sourceImage);
			GraphicsHelper.setPaintColor(brush, 16777215, this.paint);
			GraphicsHelper.fillRect(brush, 0, 0,
					GraphicsHelper.getDrawableWidth(this.sourceImage),
					GraphicsHelper
					.getDrawableHeight(this.sourceImage),
					this.paint);
		}
	}

	@Override
	public void setWidthValue(int value) {
		setWidth(value);
		this.tileSize = (getScreenX() * 2 + value);
		this.lines.clear();
		TextWrapper.create().wrapTextLimited(this.lines, this.query,
				this.tileSize, this.tileSize,
				GraphicsHelper.createDefaultImage(), 0, false, true, false,
				false, this.paint, -1);
	}

	/**
	 * Scans sourceImage row by row and stores an (x, y) pair for each pixel whose hex text is
	 * exactly ff000000. Output is a fixed 4-byte header, width and height from
	 * StringUtil.shortToBytes, then each coordinate as two bytes, high first; two matching pixels
	 * give t = 4 and 8 + 2 * 4 = 16 bytes.
	 */
	public byte[] encodeMask() {
		int height = GraphicsHelper
				.getDrawableHeight(this.sourceImage);
		int width = GraphicsHelper.getDrawableWidth(this.sourceImage);
		int[] colors = null;
		int t = 0;
		if (this.sourceImage != null) {
			colors = new int[100];
			int[] segment = new int[width];
			for (int i = 0; i < height; ++i) {
				GraphicsHelper.getPixels2(this.sourceImage,
						segment, 0, width, 0,
						i, width, 1);
				for (int j = 0; j < segment.length; ++j) {
					String hex = Integer
							.toHexString(segment[j]);
					if (hex.equals("ff000000")) {
						// Capacity grows by 100 and t is always even, so one check before writing
						// a pair leaves room for both values.
						if (t >= colors.length) {
							int[] newColors = new int[colors.length + 100];
							System.arraycopy(colors, 0, newColors, 0,
									colors.length);
							colors = newColors;
						}
						colors[(t++)] = j;
						colors[(t++)] = i;
					}
				}
			}

			// Cuts the array to the t values written; with no matches it becomes empty and only
			// the 8 header bytes remain.
			if (t != colors.length) {

				int[] trimmed = new int[t];

				System.arraycopy(colors, 0, trimmed, 0, t);
				colors = trimmed;
			}
		}

		byte[] sign = null;

		int length = 8;
		if (colors != null) {

			length += 2 * colors.length;
		}

		sign = new byte[length];
		sign[0] = 77;
		sign[1] = 83;

		sign[2] = 1;

		sign[3] = 16;

		int p = 4;
		if (colors != null) {
			byte[] cols = StringUtil.shortToBytes(width);
			sign[(p++)] = cols[0];
			sign[(p++)] = cols[1];

			byte[] rows = StringUtil.shortToBytes(height);

			sign[(p++)] = rows[0];
			sign[(p++)] = rows[1];

			int i = 0;
			for (; i < colors.length; ++i) {
				// Only the low 16 bits of each coordinate are kept, high byte first.
				sign[(p++)] = (byte) (colors[i] >> 8 & 0xFF);
				sign[(p++)] = (byte) (colors[i] & 0xFF);
			}
		} else {

			sign[(p++)] = 0;

			sign[(p++)] = 0;

			sign[(p++)] = 0;

			sign[(p++)] = 0;
		}
		return sign;
	}

	public void setOutputFormat(int output_format) {
		this.outputFormat = output_format;
	}

	public Object getData() {
		byte[] bytes = encodeMask();
		return ((this.outputFormat == 0) ? ByteEncoder
				.encode(bytes)
				: bytes);
	}

	public void updateCrop() {
		if (this.sourceImage == null)
			return;

		int drawWidth = getWidth() - ScreenConfig.densityScale * 1;
		int drawHeight = this.usableWidth - ScreenConfig.densityScale * 1;
		this.picture = GraphicsHelper.cloneDrawable(this.sourceImage,
				drawWidth, drawHeight);
	}

	@Override
	public Object processBack(Object image) {
		// A null image blanks the current bitmaps rather than releasing them; the argument is
		// returned in both cases.
		if (image != null) {
			this.picture = GraphicsHelper.cloneDrawable(image,
					getWidth() - ScreenConfig.densityScale * 1,
					this.usableWidth - ScreenConfig.densityScale * 1);
			this.sourceImage = image;
			this.hasSelection = true;
		} else {
			clearImages();
		}
		return image;
	}

	@Override
	public String getDataType() {
		return "binary";
	}

	public String getDisplayText() {
		return getDataType();
	}
}

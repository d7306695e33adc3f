/*
 * Table cell that paints an optional highlight fill, then up to four border edges chosen by bits
 * in borderFlags, then its text centred vertically in the row. The constructor strips a marker
 * character from the front of the text. For either of two trailing markers, it also strips that
 * marker and clears the right or bottom border bit. takeBorderFlags hands out the cell's own flags
 * on the first call and all four borders on every later call.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;

public class Cell extends TextCanvas {
	public int marginX = 1, marginY = 1;
	public int offsetX = 0, offsetY = 0;
	public boolean selected = false;
	public String hText6 = "";
	public boolean highlighted = false;
	boolean consumed = false;
	
	/**
	 * Horizontal gap between the cell's left edge and the start of its text, scaled by screen
	 * density.
	 */
	private int textOffset = 1 * ScreenConfig.densityScale;
	
	/**
	 * Bit meanings follow paint: 8 is left, 4 is top, 2 is right and 1 is bottom, so 15 draws all
	 * four edges.
	 */
	int borderFlags = 15;

	public int color = Constants.DEFAULT_COLOR;
	public int height;

	public Cell(String t) {
		super(t);
		if (t != null && !t.equals("")) {
			// The leading marker is removed first so the trailing checks below test the already
			// stripped text.
			if (t.substring(0, 1).equals("酅")) {
				setText(t.substring(1));
				t = t.substring(1);
			}
			if (t.endsWith("龉")) {
				setText(t.substring(0, t.length() - 1));
				// 15 & 13 = 13 clears bit 2, so the right edge is not drawn; mask 14 below clears
				// bit 1, the bottom edge.
				this.applyBorderMask(13);
			} else if (t.endsWith("麢")) {
				setText(t.substring(0, t.length() - 1));
				this.applyBorderMask(14);
			}
		}
	}
	
	@Override
	public int measureText() {
		// The width is the text width plus 2 density units, with a floor of 10 units; at density 2
		// a 15-pixel text gives 19, which is raised to 20.
		int w = super.measureText() + 2 * ScreenConfig.densityScale;
		if (w <= 10 * ScreenConfig.densityScale) {
			w = 10 * ScreenConfig.densityScale;
		}
		return w;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void paint(Object g, int offsetX2, int offsetY2) {
		if (this.highlighted) {
			GraphicsHelper.setPaintColor(g, Constants.HIGHLIGHT_COLOR, font);
			// The fill is inset by one pixel so it leaves the border lines visible; here right
			// serves as the cell width, just as in the edge lines below.
			GraphicsHelper.fillRect(g, offsetX2 + left + 1,
					offsetY2 + top + 1, right - 1, height - 1, font);
		}
		GraphicsHelper.setPaintColor(g, Constants.BORDER_COLOR, font);
		if ((this.borderFlags & 8) == 8)
			GraphicsHelper.drawLineSegment(g, offsetX2 + left, offsetY2 + top,
					offsetX2 + left, offsetY2 + top + height, font);
		if ((this.borderFlags & 4) == 4)
			GraphicsHelper.drawLineSegment(g, offsetX2 + left, offsetY2 + top,
					offsetX2 + left + right, offsetY2 + top, font);
		if ((this.borderFlags & 2) == 2)
			GraphicsHelper.drawLineSegment(g, offsetX2 + left + right,
					offsetY2 + top, offsetX2 + left + right, offsetY2 + top
							+ height, font);
		if ((this.borderFlags & 1) == 1)
			GraphicsHelper.drawLineSegment(g, offsetX2 + left,
					offsetY2 + top + height, offsetX2 + left + right,
					offsetY2 + top + height, font);
		
		GraphicsHelper.applyTextPaint(g, getCanvas(), font);
		GraphicsHelper.setPaintColor(g, Constants.TEXT_COLOR, font);
		
		String t = getText();
		// The text is placed textOffset inside the left edge and centred by splitting the gap
		// between the row height and canvasSize.
		GraphicsHelper.drawAlignedText(g, t, offsetX2 + left + textOffset,
				offsetY2 + top + (height - this.canvasSize) / 2, 0,
				font);
	}

	/**
	 * Returns the border flags the first time, all borders (15) afterwards.
	 */
	public int takeBorderFlags() {
		int flags;
		if (!this.consumed) {
			this.consumed = true;
			flags = this.borderFlags;
		} else {
			flags = 15;
		}
		return flags;
	}

	public void applyBorderMask(int mask) {
		this.borderFlags = (this.borderFlags & mask);
	}
}

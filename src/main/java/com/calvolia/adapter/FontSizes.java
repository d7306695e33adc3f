/*
 * Holds seven shared text sizes that start at fixed values and are recomputed for the device by
 * updateFontSizes; the getters, including the markup size codes, read the values current at call
 * time. Instances carry per-text options: a default size, auto sizing, multiline, gravity and
 * underline flags.
 */
package com.calvolia.adapter;

import android.graphics.Paint;

public class FontSizes {
	private static float fontSizeHuge = 36f;
	private static float fontSizeXLarge = 28f;
	private static float fontSizeLarge = 22f;
	private static float fontSizeMedium = 18f;
	private static float fontSizeNormal = 16f;
	private static float fontSizeSmall = 14f;
	private static float fontSizeXSmall = 12f;

	/**
	 * Copied from fontSizeNormal when an instance is made, so a later updateFontSizes leaves it
	 * unchanged.
	 */
	public float defaultFontSize = fontSizeNormal;
	public boolean autoSize = false;
	public boolean multiline = false;
	public int gravity = 0;
	public boolean underlined = false;

	public static float getFontSizeHuge() {
		return fontSizeHuge;
	}

	public static void updateFontSizes(float width, float height) {
		// Devices whose model starts with "lepad" get fixed sizes; Huge and XLarge keep their
		// previous values on this path.
		if (PlatformInfo.androidModel.startsWith("lepad")) {
			fontSizeLarge = 22f;
			fontSizeMedium = 20f;
			fontSizeNormal = 18f;
			fontSizeSmall = 16f;
			fontSizeXSmall = 14f;
		} else {
			// Otherwise each size is the default text size of a new Paint plus an offset, scaled
			// by PlatformInfo.fontDensity: with a default of 12 and density 1.5, Normal is
			// (12+4)*1.5 = 24 and Huge (12+34)*1.5 = 69.
			Paint f = new Paint();
			fontSizeHuge = ((float) f.getTextSize() + 34) * PlatformInfo.fontDensity;
			fontSizeXLarge = ((float) f.getTextSize() + 18) * PlatformInfo.fontDensity;
			fontSizeLarge = ((float) f.getTextSize() + 10) * PlatformInfo.fontDensity;
			fontSizeMedium = ((float) f.getTextSize() + 6) * PlatformInfo.fontDensity;
			fontSizeNormal = ((float) f.getTextSize() + 4) * PlatformInfo.fontDensity;
			fontSizeSmall = ((float) f.getTextSize() + 2) * PlatformInfo.fontDensity;
			fontSizeXSmall = ((float) f.getTextSize()) * PlatformInfo.fontDensity;
		}
	}

	public static float getFontSizeXLarge() {
		return fontSizeXLarge;
	}

	public static float getFontSizeLarge() {
		return fontSizeLarge;
	}

	public static float getFontSizeMedium() {
		return fontSizeMedium;
	}

	public static float getFontSizeNormal() {
		return fontSizeNormal;
	}

	public static float getFontSizeSmall() {
		return fontSizeSmall;
	}

	public static float getFontSizeXSmall() {
		return fontSizeXSmall;
	}

	// The size codes of the markup (4 < 8 < 0 < 16 < 20 < 32 < 40) in the order of the seven sizes.
	public static float getSize4() {
		return getFontSizeXSmall();
	}

	/**
	 * getMediumSize returns the Normal size and getLargeSize the Medium size, one step below their
	 * names.
	 */
	public static float getSmallSize() {
		return getFontSizeSmall();
	}

	public static float getMediumSize() {
		return getFontSizeNormal();
	}

	public static float getLargeSize() {
		return getFontSizeMedium();
	}

	public static float getSize20() {
		return getFontSizeLarge();
	}

	public static float getSize32() {
		return getFontSizeXLarge();
	}

	public static float getSize40() {
		return getFontSizeHuge();
	}
}

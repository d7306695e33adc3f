/*
 * Sizes a color-wheel dialog from the screen metrics and shows a ColorWheelView that reports
 * through a DialogSelectionListener wrapping this dialog. The sizes, alpha and center radius are
 * static, so each new dialog overwrites the values that every wheel reads.
 */
package com.calvolia.adapter.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class ColorPickerDialog extends Dialog {
	private int initialColor;
	SizeChangeListener callback;
	static int wheelSize = 100;
	static int wheelHeight = 100;
	static int alpha;
	static int centerRadius = 32;// 半径

	public ColorPickerDialog(Context context, SizeChangeListener l,
			int initialColor, int selectAlpha, DisplayMetrics metrics) {
		super(context);
		// Takes half of each screen side minus 20 pixels, then uses the smaller value for both so
		// the wheel is square; e.g. 480x800 gives 220 for both.
		wheelSize = (metrics.widthPixels >> 1) - 20;
		wheelHeight = (metrics.heightPixels >> 1) - 20;
		if (wheelSize < wheelHeight) {
			wheelHeight = wheelSize;
		} else {
			wheelSize = wheelHeight;
		}
		// Integer math yields a third of wheelSize; e.g. 220*100=22000, /3=7333, /100=73.
		ColorPickerDialog.centerRadius = ColorPickerDialog.wheelSize * 100
				/ 3 / 100;
		this.callback = l;
		this.initialColor = initialColor;
		alpha = selectAlpha;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 定义一个监听事件
		DialogSelectionListener listener = new DialogSelectionListener(this);
		// 添加色轮
		ColorWheelView cwv = new ColorWheelView(getContext(), listener,
				initialColor);
		setContentView(cwv);
		setTitle("Pick a Color");
	}

}

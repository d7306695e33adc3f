/*
 * Builds AbsoluteLayout parameters from a left, top, width and height.
 */
package io.dcloud.adapter.view;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * 
 * 各种view 的 LayoutParams 辅助类
 * 
 */
public class LayoutParamsFactory {

	/**
	 * 创建绝对布局的 LayoutParams
	 */
	public static AbsoluteLayout.LayoutParams createLayoutParams(int left, int top,
			int width, int height) {
		// The platform constructor takes width, height, x, y, so the arguments are reordered here.
		return new AbsoluteLayout.LayoutParams(width, height, left, top);
	}
}

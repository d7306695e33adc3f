package com.calvolia.widget;

/**
 * Single-method callback, so it can be implemented inline.
 */
public interface OffsetListener {
	/** 位置变化回调
	 * 参数  @param x x轴变化量
	 * 参数  @param y y轴变化量
	 */
	public void onPositionChanged(int x, int y);
}

/*
 * Reports a scroll as handled only when its horizontal distance exceeds its vertical distance, so
 * mostly sideways drags count as consumed.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.GestureDetector;
import android.view.MotionEvent;

/*
 * 横向滚动手势监听器类
 * 
 * */
public class HorizontalScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return Math.abs(distanceX) > Math.abs(distanceY);
	}
}

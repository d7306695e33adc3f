/*
 * Touch listener that always returns false, so it never consumes a touch and the view's normal
 * handling still runs.
 */
package com.calvolia.adapter.map;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener{

    final BaiduMapView owner;

	NoOpTouchListener(BaiduMapView baiduMapView) {
    	this.owner = baiduMapView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}

/*
 * Treats a touch on the map as a tap when the finger barely moves between down and up. A tap hides
 * the owner's info window and clears gpsOpen. When the map config is locked, the tap is also
 * forwarded to handleTouchAsync and reported as handled. All other events go to the default
 * overlay handling.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.ui.GraphicsHelper;

import java.util.ArrayList;

/**
 * 处理地图点击，点击（未明显移动）时隐藏弹出框
 * 
 *
 */
class TouchOverlay extends Overlay{
	
	final BaiduMapView owner;
	private final ArrayList items = new ArrayList();
	private final ArrayList listItems = new ArrayList();
	private int downX;
	private int downY;//按下时坐标点在屏幕上的位置
	Paint paint = new Paint();
	
	public TouchOverlay(BaiduMapView mapView) {
		this.owner=mapView;
		paint.set(GraphicsHelper.defaultPaint);
		paint.setTextSize(FontSizes.getFontSizeNormal());
	}

    @Override
    public boolean draw(Canvas canvas, MapView arg1, boolean arg2, long when) {
    	
    	super.draw(canvas, arg1, arg2);
    	
    	// Returns the shadow flag it was given.
    	return arg2;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		
		int action=e.getAction();
		int x=(int)e.getX();
		int y=(int)e.getY();
		
		if(action==MotionEvent.ACTION_DOWN){
			downX=x;
			downY=y;
		}else if(action==MotionEvent.ACTION_UP){
			// A tap must stay within DEFAULT_FONT_SIZE pixels horizontally and DEFAULT_LINE_SIZE
			// pixels vertically of the down point. If both were 20, moving from (100,100) to
			// (110,130) would fail the vertical bound and fall through to super.
			if(Math.abs(x-downX)<GraphicsHelper.DEFAULT_FONT_SIZE&&Math.abs(y-downY)<GraphicsHelper.DEFAULT_LINE_SIZE){
				if (owner.config.getMapLocked()) {
					owner.handleTouchAsync(e);
				}
				owner.infoWindow.setVisibility(View.GONE);
				owner.gpsOpen=false;
				// True reports the tap as handled only when the map is locked; otherwise false
				// lets other handlers see it.
				return owner.config.getMapLocked();
			}
		}
		return super.onTouchEvent(e, mapView);
	}
	
}

/*
 * Map overlay that draws an open line through geographic points held in microdegrees, re-projected
 * to pixels on every draw so it follows panning and zooming. Points come from MarkerItems, from
 * addPoint (longitude first), or from setPoints' flat longitude/latitude list. Color, alpha and
 * width work as in the polygon overlay, but the path is never closed or filled.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.Constants;

import java.util.ArrayList;

public class PolylineOverlay extends Overlay{
	private ArrayList pixelPoints;
	private int color = Constants.DEFAULT_LINE_COLOR;
	private float alpha = (float) 1;
	private float width = (float) 5.0f;
	
	Path path = new Path();
	
	private ArrayList points = new ArrayList();
	
	public PolylineOverlay(ArrayList list) {
		if(list!=null && list.size()>0){
        	for(int i=0;i<list.size();i++){
        		MarkerItem p = (MarkerItem)list.get(i);
        		points.add(new GeoPoint(p.getPoint().getLatitudeE6(), p.getPoint().getLongitudeE6()));
        	}
        }
	}
	
	private ArrayList toPixels(MapView view,ArrayList list) {
		pixelPoints = new ArrayList();

		Projection projection = view.getProjection();

		// With no projection or no point list, an empty list is returned and drawLine draws
		// nothing.
		if(projection == null || list == null)
			return pixelPoints;
		
		if(list.size()>0){
			for (int i=0;i<list.size();i++) {
				Point pxPos = new Point();
				projection.toPixels((GeoPoint) list.get(i), pxPos);
				pixelPoints.add(pxPos);
			}
		}

		return pixelPoints;
	}
	
	private void drawLine(Canvas canvas,ArrayList list, Paint paint) {
		// A line needs at least two points, so a single point draws nothing.
		if(list != null && list.size() >= 2){
		path.reset();
		path.moveTo(((Point) list.get(0)).x, ((Point) list.get(0)).y);
		for (int i = 1; i < list.size(); i++) {
			path.lineTo(((Point) list.get(i)).x, ((Point) list.get(i)).y);
		}
		paint.setPathEffect(new CornerPathEffect(10));
		canvas.drawPath(path, paint);
		}
	}
	
	public void addPoint(double lng, double lat) {
		GeoPoint point = new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6));
		this.points.add(point);
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setColor(int color) {
		// Sets the top byte of an RGB value to 0xFF; draw then replaces it through setAlpha.
		this.color = (color + -16777216);
	}

	public void setPoints(ArrayList list) {
		this.points = new ArrayList();
		if(list!=null && list.size()>0){
        	// Consecutive pairs are (longitude, latitude); an unpaired last element is skipped.
        	for(int i=0;i+1<list.size();i+=2){
        		GeoPoint point = new GeoPoint((int) (((Double)list.get(i+1)) * 1e6), (int) (((Double)list.get(i)) * 1e6));
    			this.points.add(point);
        	}
        }
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		pixelPoints = toPixels(mapView, this.points);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		
		// Width 0 would otherwise draw a hairline, so alpha 0 hides the line.
		if(0 == this.width){
			paint.setAlpha(0);
		}else{
			paint.setStrokeWidth(this.width);
			paint.setAlpha((int) (alpha * 255f));
		}
		paint.setStyle(Paint.Style.STROKE);
		drawLine(canvas,pixelPoints, paint);
	}
}

/*
 * Map overlay that draws a closed polygon outline, with an optional fill, through geographic
 * points held in microdegrees. Points come from MarkerItems in the constructor, from addPoint, or
 * from a flat longitude/latitude list in setPoints. On every draw they are projected to screen
 * pixels with the map's current projection, so the shape follows panning and zooming. The outline
 * uses color, alpha and width; the fill is drawn only when fillColor is non-zero.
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

public class PolygonOverlay extends Overlay{
	/**
	 * Screen positions rebuilt by toPixels on every draw; they match only the projection of that
	 * draw.
	 */
	private ArrayList pixelPoints;
	
	private int color = Constants.DEFAULT_LINE_COLOR;
	private float alpha = (float) 1;
	private float width = (float) 5.0f;

	/**
	 * Zero means no fill, and draw then skips drawFill.
	 */
	private int fillColor = 0;
	private float fillAlpha = (float) 1;

	private ArrayList points = new ArrayList();
	
	/**
	 * Shared by drawOutline, which resets it before each use.
	 */
	Path path = new Path();
	
	public PolygonOverlay(ArrayList list) {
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
		for (int i=0;i<list.size();i++) {
			Point pxPos = new Point();
			projection.toPixels((GeoPoint) list.get(i), pxPos);
			pixelPoints.add(pxPos);
		}
		return pixelPoints;
	}
	
	private void drawFill(Canvas canvas, ArrayList list, Paint paint) {
		// Fewer than three points cannot enclose an area, so nothing is filled.
		if(list != null && list.size()>2){
		paint.setColor(fillColor);
		// Alpha from 0 to 1 maps to 0 to 255; 0.5 gives 127. This replaces the alpha byte of
		// fillColor.
		paint.setAlpha((int) (fillAlpha * 255f));
		
		Path path = new Path();
		path.moveTo(((Point) list.get(0)).x, ((Point) list.get(0)).y);
		for (int i = 1; i < list.size(); i++) {
			path.lineTo(((Point) list.get(i)).x, ((Point) list.get(i)).y);
		}
		path.close();
		
		canvas.drawPath(path, paint);
		}
	}
	
	private void drawOutline(Canvas canvas,ArrayList list, Paint paint) {
		if(list != null && list.size()>2){
		path.reset();
		path.moveTo(((Point) list.get(0)).x, ((Point) list.get(0)).y);
		for (int i = 1; i < list.size(); i++) {
			path.lineTo(((Point) list.get(i)).x, ((Point) list.get(i)).y);
		}
		// The explicit segment back to the first point plus close makes the last corner join like
		// the others.
		path.lineTo( ((Point) list.get(0)).x, ((Point) list.get(0)).y);
		path.close();
		
		// Corners are rounded with a 10-pixel radius.
		paint.setPathEffect(new CornerPathEffect(10));
		canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * Longitude comes first here, while GeoPoint takes latitude first.
	 */
	public void addPoint(double lng, double lat) {
		GeoPoint point = new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6));
		this.points.add(point);
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setColor(int color) {
		// Adding -16777216 to an RGB value from 0 to 0xFFFFFF sets the top byte to 0xFF, so
		// 0xFF0000 becomes 0xFFFF0000. In draw, setAlpha then overrides that byte.
		this.color = (color + -16777216);
	}

	public void setPoints(ArrayList list) {
		this.points = new ArrayList();
		if(list!=null && list.size()>0){
        	// The list alternates longitude and latitude, so [116.4, 39.9, 121.5, 31.2] gives two
        	// points. A trailing odd element is ignored, and each element must be a Double.
        	for(int i=0;i+1<list.size();i+=2){
        		GeoPoint point = new GeoPoint((int) (((Double)list.get(i+1)) * 1e6), (int) (((Double)list.get(i)) * 1e6));
    			this.points.add(point);
        	}
        }
	}
	
	public void setWidth(float width) {
		this.width = width;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public void setFillAlpha(float alpha) {
		this.fillAlpha = alpha;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		pixelPoints = toPixels(mapView, this.points);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		
		// Paint draws stroke width 0 as a one-pixel hairline, so width 0 hides the outline with
		// alpha 0 instead.
		if(0 == this.width){
			paint.setAlpha(0);
		}else{
			paint.setStrokeWidth(this.width);
			paint.setAlpha((int) (alpha * 255f));
		}
		
		paint.setStyle(Paint.Style.STROKE);
		drawOutline(canvas,pixelPoints, paint);
		
		// The fill gets a fresh Paint, so the stroke style and corner effect do not apply to it.
		// Because it is drawn after the outline, it covers the outline's inner half.
		if (0 != fillColor) {
			drawFill(canvas, pixelPoints, new Paint());
		}
	}
}

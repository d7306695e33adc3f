/*
 * Backs a script polygon on a map. The PROTOTYPE_ID call builds a PolygonOverlay from an array of
 * MapPosition values, and the style properties and path methods then act on that overlay. Each of
 * the five properties pairs a read id with the next id as its write, caching the accepted value in
 * a field so reads return it without asking the overlay. Style values that fail their checks are
 * ignored, while coordinates that fail are replaced by 0.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.map.MarkerItem;
import com.calvolia.adapter.map.PolygonOverlay;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapPoint;

import java.util.ArrayList;
import java.util.List;

public class PolygonObject extends e {

	private static final int PROTOTYPE_ID = 530000;
	private static final int PROTOTYPE_ID_STROKESTYLE = 
            PROTOTYPE_ID + 1;
	private static final int PROTOTYPE_ID_STROKEOPACITY = 
            PROTOTYPE_ID + 3;
	private static final int PROTOTYPE_ID_LINEWIDTH = 
            PROTOTYPE_ID + 5;
	private static final int PROTOTYPE_ID_SETPATH = 
            PROTOTYPE_ID + 7;
	private static final int PROTOTYPE_ID_ADDPOINT = 
            PROTOTYPE_ID + 8;
	private static final int PROTOTYPE_ID_FILLSTYLE = 
            PROTOTYPE_ID + 9;
	private static final int PROTOTYPE_ID_FILLOPACITY = 
            PROTOTYPE_ID + 11;

    public static final e polygonPrototype = new e(e.OBJECT_PROTOTYPE)
    .addNative("strokeStyle", PROTOTYPE_ID_STROKESTYLE, -1)
    .addNative("strokeOpacity", PROTOTYPE_ID_STROKEOPACITY, -1)
    .addNative("lineWidth", PROTOTYPE_ID_LINEWIDTH, -1)
    .addNative("setPath", PROTOTYPE_ID_SETPATH, 1) //多个代表地址的数组
    .addNative("addPoint", PROTOTYPE_ID_ADDPOINT, 2)
    .addNative("fillStyle", PROTOTYPE_ID_FILLSTYLE, -1)
    .addNative("fillOpacity", PROTOTYPE_ID_FILLOPACITY, -1);

    public PolygonObject() {
        super(polygonPrototype);
    }
    
	PolygonOverlay polygon; 
	private String strokeColor = "#000000";
	/**
	 * Opacity setters keep these fields within 0.0 to 1.0, and the width setter only requires a
	 * non-negative value.
	 */
	private double strokeOpacity = 1.0;
	/**
	 * A read before any fill color is accepted returns this initial value, not the overlay's own
	 * fill.
	 */
	private String fillColor = ""; 
	private double fillOpacity = 1.0; 
	private double strokeWidth = 5.0;
	
    public PolygonOverlay getPolygon() {
		return polygon;
	}
    
    public void evalNative(int funcId, f stack, int bp, int stackSize) {
        switch (funcId) {
        case PROTOTYPE_ID + 0:
			// A non-array value, and array entries that are not MapPosition, are skipped, so the
			// overlay can be built with fewer points or none.
			Object obj = stack.e(bp + 2);
			ArrayList<MarkerItem> points = new ArrayList<MarkerItem>();
			if (obj instanceof f) {
				com.a.b.b.f arr = (f) obj;
				for ( int i = 0; i< arr.a(); i++){
					obj = arr.e(i);
					if (obj instanceof MapPosition) {
						MapPosition e = (MapPosition) obj;
						MapPoint mapPoint = (MapPoint) e.handle;
						points.add(mapPoint.getMapPoint());
						 
					}
				}
			}
			// Each call replaces the overlay, and the cached style fields are not reapplied to the
			// new one.
			polygon = new PolygonOverlay(points);
            break;
			
        case PROTOTYPE_ID_STROKESTYLE:
        	stack.a(bp, strokeColor);
        	break;
        	
        case PROTOTYPE_ID_STROKESTYLE + 1:
        	if(polygon != null){
        		boolean ret = true;
        		String color =  stack.f(bp);
        		
        		// Same rule as the line object: #00ff00 or 0x00ff00 pass, while null or a bare
        		// name leaves the overlay and strokeColor unchanged.
        		if(color == null || !(color.startsWith("#") || color.startsWith("0x")))
        			ret = false;
        		
        		if(ret){
        			int colorValue =  StringUtil.parseColor(color);
        			polygon.setColor(colorValue);
        			strokeColor = color;
        		}
        	}
        	break;
        	
        case PROTOTYPE_ID_STROKEOPACITY:
        	stack.a( bp, Double.valueOf(strokeOpacity));
        	break;
        	
        case PROTOTYPE_ID_STROKEOPACITY + 1:
        	double p =  stack.d(bp);
        	// NaN fails both range comparisons, so only 0.0 to 1.0 is stored. For example, 0.5
        	// reaches setAlpha as 0.5f, and 1.2 is ignored.
        	if(p != Double.NaN && p >= 0.0 && p <= 1.0){
        		strokeOpacity = p;
        		polygon.setAlpha((float)strokeOpacity);
        	}
        	break;
        	
        case PROTOTYPE_ID_LINEWIDTH:
        	stack.a(bp, Double.valueOf( strokeWidth));
        	break;
        	
        case PROTOTYPE_ID_LINEWIDTH + 1:
        	double d = stack.d(bp );
        	// Any non-negative width is kept, e.g. 3 becomes setWidth(3.0f), while negatives and
        	// NaN fail the comparison and are ignored.
        	if(d != Double.NaN && d >= 0){
        		strokeWidth = d;
        		polygon.setWidth((float)strokeWidth);
        	}
        	break;
        	
        // Entries are read as a flat list: even indexes are checked as longitudes within ±180 and
        // odd indexes as latitudes within ±90. Non-numbers, NaN and out-of-range values become 0,
        // so pairs stay aligned; [116.4, 39.9, 200, 95] becomes [116.4, 39.9, 0, 0]. A non-array
        // value gives an empty path.
        case PROTOTYPE_ID_SETPATH:
        	obj = stack.e(bp + 2);
        	ArrayList<Double> path = new ArrayList<Double>();
        	if (obj instanceof f) {
				com.a.b.b.f arr = (f) obj;
				for ( int i = 0; i< arr.a(); i++){
					obj = arr.e(i);
					if (obj instanceof Double && !Double.isNaN(((Double)obj).doubleValue())) {
						if(obj instanceof Double && ((Double)obj).doubleValue() != Double.NaN){
							Double point = (Double) obj;
							if((i % 2 != 0) && (point.doubleValue() < -90.0 || point.doubleValue() > 90.0)){
								path.add(Double.valueOf(0));
							}else if((i % 2 == 0) && (point.doubleValue() < -180.0 || point.doubleValue() > 180.0)){
								path.add(Double.valueOf(0));
							}else{
								path.add(point);
							}
						}
						 
					}else{
						path.add(Double.valueOf(0));
					}
				}
			}
        	polygon.setPoints(path);
        	break;
        	
        case PROTOTYPE_ID_ADDPOINT:
        	// Invalid coordinates are replaced rather than rejected, e.g. (190, 45) is added as
        	// (0, 45) and (10, NaN) as (10, 0).
        	double lon = stack.d( bp + 2);
        	double lat = stack.d( bp + 3);
        	if(Double.isNaN(lon) || lon < -180.0 || lon > 180.0){
        		lon = 0;
        	}
        	if(Double.isNaN(lat) || lat < -90.0 || lat > 90.0){
        		lat = 0;
        	}
        	this.polygon.addPoint(lon, lat);
        	break;
        	
        case PROTOTYPE_ID_FILLSTYLE:
        	stack.a(bp, fillColor);
        	break;
        	
        case PROTOTYPE_ID_FILLSTYLE + 1:
        	// The fill color uses the same # or 0x prefix rule and is also skipped while polygon
        	// is null.
        	if(polygon != null){
        		boolean ret = true;
        		String color =  stack.f(bp);
        		
        		if(color == null || !(color.startsWith("#") || color.startsWith("0x")))
        			ret = false;
        		
        		if(ret){
        			int colorValue =  StringUtil.parseColor(color);
        			polygon.setFillColor(colorValue);
        			fillColor = color;
        		}
        	}
        	break;
        	
        case PROTOTYPE_ID_FILLOPACITY:
        	stack.a(bp, Double.valueOf(fillOpacity));
        	break;
        	
        case PROTOTYPE_ID_FILLOPACITY + 1:
        	double op =  stack.d(bp);
        	// As with stroke opacity, only 0.0 to 1.0 is stored, e.g. 0.25 reaches setFillAlpha as
        	// 0.25f.
        	if(op != Double.NaN && op >= 0.0 && op <= 1.0){
        		fillOpacity = op;
        		polygon.setFillAlpha((float)fillOpacity);
        	}
        	break;
        	
        default:
            super.evalNative(funcId, stack, bp, stackSize);
        }
    }
    
    public String toString() {
        return "[object Polygon]";
    }

}

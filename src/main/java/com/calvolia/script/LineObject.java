/*
 * Wraps a route line overlay for map scripts. The PROTOTYPE_ID call builds a RouteLineOverlay
 * between the map points of two MapPosition values, and strokeStyle reads or sets its color. The
 * color setter does nothing until that line exists, and it keeps strokeColor in step with the
 * overlay.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.map.MarkerItem;
import com.calvolia.adapter.map.RouteLineOverlay;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapPoint;

class LineObject extends e {

	private static final int PROTOTYPE_ID = 330000;
	private static final int PROTOTYPE_ID_STROKESTYLE = 
            330001;

    public static final e linePrototype = new e(e.OBJECT_PROTOTYPE)
    .addNative("strokeStyle", PROTOTYPE_ID_STROKESTYLE, -1);

    public LineObject() {
        super(linePrototype);
    }

    /**
     * Starts as #000000 and changes only after a color passes the prefix check, so reads report
     * the last accepted value.
     */
    private String strokeColor = "#000000";
	private RouteLineOverlay line; 
	
    public RouteLineOverlay getLine() {
		return line;
	}
    
    public void evalNative(int funcId, f stack, int bp, int stackSize) {
        switch (funcId) {
        case PROTOTYPE_ID + 0:
        	Object from = stack.e(bp + 2);
        	Object to = stack.e(bp + 3);
        	// If either value is not a MapPosition, line keeps its previous overlay, which may
        	// still be null.
        	if(from instanceof MapPosition && to instanceof MapPosition ){
        		MarkerItem f = ((MapPoint) ((MapPosition)from).handle).getMapPoint();
        		MarkerItem t = ((MapPoint) ((MapPosition)to).handle).getMapPoint();
        		line = new RouteLineOverlay(f, t);
        	}
            break;
			
        case PROTOTYPE_ID_STROKESTYLE:
        	stack.a(bp, strokeColor);
        	break;
        	
        case PROTOTYPE_ID_STROKESTYLE + 1:
        	if(line != null){
        		boolean ret = true;
        		String color =  stack.f(bp);
        		
        		// Only strings starting with # or 0x pass, e.g. #ff0000 or 0xff0000. A value such
        		// as red, or null, leaves both the overlay and strokeColor unchanged.
        		if(color == null || !(color.startsWith("#") || color.startsWith("0x")))
        			ret = false;
        		
        		if(ret){
        			int colorValue =  StringUtil.parseColor(color);
        			line.setColor(colorValue);
        			strokeColor = color;
        		}
        	}
        	break;
    	
        default:
            super.evalNative(funcId, stack, bp, stackSize);
        }
    }
    
    
    public String toString() {
        return "[object Line]";
    }

}

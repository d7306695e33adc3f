/*
 * Wraps a map circle for scripts: op 380000 builds a CircleOverlay around a MapPosition's point,
 * and the strokeStyle property reads or sets its color. The last accepted color string is kept in
 * color so it can be read back.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.MarkerItem;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapPoint;

class Circle extends e {
	public static final e CIRCLE_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("strokeStyle", 380001, -1);
	
	/**
	 * Stays null until op 380000 receives a MapPosition; color changes are ignored while it is
	 * null.
	 */
	private CircleOverlay shape;
	
	public CircleOverlay getShape() {
		return shape;
	}
	
	public Circle() {
		super(CIRCLE_PROTOTYPE);
	}
	
	private String color = "#000000";
	public void evalNative(int op, f frame, int bp, int argCount) {
		switch (op) {
		case 380000: {
			Object obj = frame.e(bp+2);
			double r = frame.d(bp+3);
			// Any other argument leaves shape as it was, and the handle must be a MapPoint or the
			// cast throws.
			if(obj instanceof MapPosition) {
				MarkerItem item = ((MapPoint)((MapPosition)obj).handle).getMapPoint();
				shape = new CircleOverlay(item, r);
			}
			}break;
		case 380001:
			frame.a(bp, color);
			break;
		case 380002: {
			if(shape != null) {
				String color = frame.f(bp);
				// Only strings starting with "#" or "0x" are parsed: "#ff0000" is applied and
				// stored, while "red" is ignored and color keeps its old value.
				if(color != null && ( 
						color.startsWith("#")|| 
						color.startsWith("0x"))) {
					int col = StringUtil.parseColor(color);
					shape.setColor(col);
					this.color = color;
				}
			}
			}break;
		default: super.evalNative(op, frame, bp, argCount);
		}
	}
	
	public String toString() {
		return "[object Circle]";
	}
}

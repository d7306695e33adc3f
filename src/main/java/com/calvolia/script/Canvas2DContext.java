/*
 * Lets scripts draw through a 2D context: each script name in CANVAS_PROTOTYPE is tied to an op
 * code, and evalNative sends that code to the PaintCanvas given by setGraphics. Arguments are read
 * as strings from frame.f starting at bp + 2 and parsed to integers, while getters pass their
 * value to frame.a at bp. After every op that returns normally or fails with
 * NumberFormatException, the host's context is refreshed through Navigator.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.a.b.b.i;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.PaintCanvas;

public class Canvas2DContext extends e{
	/**
	 * Each entry pairs a script name with an op code and a count that matches the arguments its
	 * case reads, e.g. 4 for strokeRect, which reads bp + 2 to bp + 5; entries with -1 read
	 * nothing past bp.
	 */
	protected static final e CANVAS_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("fillStyle", 270001, -1)
		.addNative("strokeStyle", 270003, -1)
		.addNative("lineWidth", 270005, -1)
		.addNative("clickx", 270018, -1)
		.addNative("clicky", 270019, -1)
		.addNative("strokeRect", 270007, 4)
		.addNative("fillRect", 	 270008, 4)
		.addNative("clearRect",  270009, 4)
		.addNative("beginPath",  270010, 0)
		.addNative("moveTo",     270011, 2)
		.addNative("lineTo",     270012, 2)
		.addNative("stroke",     270013, 0)
		.addNative("closePath",  270014, 0)
		.addNative("fillText", 	 270015, 3)
		.addNative("drawImage",  270016, 5)
		.addNative("fill", 	 	 270017, 0);
	
	private MSCDocument host = null;
	
	public Canvas2DContext(MSCDocument host) {
		super(CANVAS_PROTOTYPE);
		this.host = host;
	}
	
	/**
	 * Must be set through setGraphics before any op that uses it; while it is null those cases
	 * throw NullPointerException, which the catch below does not handle.
	 */
	private PaintCanvas graphics;
	
	public void setGraphics(PaintCanvas graphics) {
		this.graphics = graphics;
	}
	
	public void evalNative(int op, f frame, int bp, int argCount) {
		try{
			
		switch(op) {
		case 270018:
			frame.a(bp, String.valueOf(graphics.getOffsetX()));
			break;
		case 270019:
			frame.a(bp, String.valueOf(graphics.getOffsetY()));
			break;
		case 270001:
			frame.a(bp, String.valueOf(graphics.foregroundColor));
			break;
		case 270002:
			graphics.acceptValue(frame.f(bp));
			break;
		case 270005:
			frame.a(bp, graphics.strokeWidth);
			break;
		case 270006:
			graphics.setStrokeWidth(frame.f(bp));
			break;
		case 270003:
			frame.a(bp, String.valueOf(graphics.strokeColor));
			break;
		case 270004:
			graphics.fixHttpScheme(frame.f(bp));
			break;
		case 270010:
			graphics.clearPaths();
			break;
		case 270009:
			// x, y, w, h and later succ live in the switch's shared scope, so the later cases only
			// assign them; moving or removing this case or the drawImage case means moving these
			// declarations too.
			int x = Integer.parseInt(frame.f(bp+2)); 
			int y = Integer.parseInt(frame.f(bp+3)); 
			int w = Integer.parseInt(frame.f(bp+4)); 
			int h = Integer.parseInt(frame.f(bp+5));
			graphics.fillPadded(x, y, w, h);
			break;
		case 270014:
			graphics.finishSegment();
			break;
		case 270016:
			String src = frame.f(bp+2);
			int dx = 0;
			int dy = 0;
			int dw = 0;
			int dh = 0;
			boolean succ = true;
			// Any failure here, whether a bad number or an exception from drawImage, ends in
			// throwing i built from frame.c(bp) rather than being only printed.
			try{
				dx = Integer.parseInt(frame.f(bp+3)); 
				dy = Integer.parseInt(frame.f(bp+4)); 
				dw = Integer.parseInt(frame.f(bp+5));
				dh = Integer.parseInt(frame.f(bp+6));
				graphics.drawImage(src, dx, dy, dw, dh);
			}catch(Exception e) {
				succ = false;
			}
			if(!succ) {
				throw new i(frame.c(bp));
			}
			break;
		case 270017:
			graphics.flushAllPaths();
			break;
		case 270008: {
			succ = true;
			try{
				x = Integer.parseInt(frame.f(bp+2)); 
				y = Integer.parseInt(frame.f(bp+3)); 
				w = Integer.parseInt(frame.f(bp+4)); 
				h = Integer.parseInt(frame.f(bp+5));
				graphics.fillRect(x, y, w, h);
			}catch(Exception e) {
				e.printStackTrace();
				succ = false;
			}
			// frame.a receives 0 once the rectangle is drawn, and -1 when a coordinate did not
			// parse or fillRect threw.
			if(succ) {
				frame.a(bp, 0);
			}else{
				frame.a(bp, -1);
			}
			} break;
		case 270015:
			String text = frame.f(bp + 2);
			String sx = frame.f(bp + 3);
			String sy = frame.f(bp + 4);
			x = 0;
			y = 0;
			succ = true;
			// The literal string "null" counts as 0, so text "hi" with sx "null" and sy "5" is
			// drawn at (0, 5); any other unparsable coordinate clears succ and nothing is drawn.
			if("null".equals(sx)) {
				x = 0;
				succ = true;
			}else try{
				x = Integer.parseInt(sx); 
				succ = true;
			}catch(Exception e) {
				succ = false;
			}
			if("null".equals(sy)) {
				y = 0;
			}else try{
				y = Integer.parseInt(sy); 
			}catch(Exception e) {
				succ = false;
			}
			if(succ) {
				graphics.drawLabel(text, x, y);
			}
			break;
		case 270012:
			x = Integer.parseInt(frame.f(bp + 2));
			y = Integer.parseInt(frame.f(bp + 3));
			graphics.addPoint(x, y);
			break;
		case 270011:
			x = Integer.parseInt(frame.f(bp + 2));
			y = Integer.parseInt(frame.f(bp + 3));
			graphics.startPath(x, y);
			break;
		case 270013:
			graphics.flushPaths();
			break;
		case 270007:
			x = Integer.parseInt(frame.f(bp+2)); 
			y = Integer.parseInt(frame.f(bp+3)); 
			w = Integer.parseInt(frame.f(bp+4)); 
			h = Integer.parseInt(frame.f(bp+5));
			graphics.drawBorder(x, y, w, h);
			break;
		default: super.evalNative(op, frame, bp, argCount);
		}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		// Runs after every op that got this far, getters included.
		Navigator.refresh(host.context, null);
	}
	
	public String toString() {
		return "[object Context2D]";
	}

}

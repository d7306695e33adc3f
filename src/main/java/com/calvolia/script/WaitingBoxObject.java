/*
 * Drives a waiting MessageBox from script. show creates the box and records the caption; after
 * that, caption writes update the visible text and close hides it. oncancel only stores or returns
 * a callback, and the non-block style attaches a DialogCloseListener holding this object.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MessageBox;

class WaitingBoxObject extends e {

	private static final int PROTOTYPE_ID = 50000;
	private static final int PROTOTYPE_ID_CAPTION = PROTOTYPE_ID + 1;
	private static final int PROTOTYPE_ID_ONCANCEL = PROTOTYPE_ID + 3;

	public static final e waitingBoxPrototype = new e(e.OBJECT_PROTOTYPE)
      .addNative("oncancel", PROTOTYPE_ID_ONCANCEL, -1)
      .addNative("caption", PROTOTYPE_ID_CAPTION, -1)
      .addNative("close", PROTOTYPE_ID_CAPTION+4, 0);

	public WaitingBoxObject(e parent) {
		super(waitingBoxPrototype);
		this.parent = parent;
	}
	protected MessageBox box;
	protected e parent;
	protected String caption;
	protected c_2 callback;
	
	/**
	 * A null caption is stored as empty. Style block only updates the message, while any other
	 * style shows it with a close listener attached.
	 */
	void show(String caption, String style) {
		this.caption = caption;
		if (this.caption == null) {
			this.caption = "";
		}
		if (StringUtil.isEqual("block", style)) {
			this.box = new MessageBox(1);
			this.box.updateMessage(this.caption);
		} else {
			this.box = new MessageBox(1);
			this.box.addListener(new DialogCloseListener(this));
			this.box.showMessage(this.caption, true,false);
		}
	}

	public void evalNative(int funcId, f stack, int bp, int stackSize) {
	       switch (funcId) {
	      case PROTOTYPE_ID_CAPTION:
	    	  stack.a(bp, caption);
	    	  break;
	      // Before show runs, box is null, so a caption write only updates the field.
	      case PROTOTYPE_ID_CAPTION+1: 
	    	  this.caption= stack.f(bp);
	    	  if (this.box != null) {
	    		  this.box.showText(this.caption);
	    	  }
	    	  break;
	      case PROTOTYPE_ID_ONCANCEL:
	    	  stack.a(bp,this.callback);
	    	  break;
	      // The cast accepts only a c_2 or null; any other value throws ClassCastException.
	      case PROTOTYPE_ID_ONCANCEL+1: 
	    	  this.callback = (c_2) stack.e(bp);
	    	  break;
	      // PROTOTYPE_ID + 5 is 50005, the same id as the close native registered as
	      // PROTOTYPE_ID_CAPTION + 4.
	      case PROTOTYPE_ID+5:
	    	  if (this.box != null) {
	    		  this.box.hide();
	    	  }
	    	  break;
	      default:
	            super.evalNative(funcId, stack, bp, stackSize);
	      }
	 }

	public String toString() {
		return "[object WaitingBox]";
	}

}

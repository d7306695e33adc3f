/*
 * Paragraph that, after painting its own overlay, asks the owning tab container to lay out its
 * buttons with the same graphics object.
 */
package com.calvolia.widget;

class QueueForwardingBox extends Paragraph {
	final TabContainer queue;
	 QueueForwardingBox(TabContainer owner, int width, int height) {
	        super(width, height);
	        this.queue = owner;
	    }
	
	    @Override
	    public void paintOverlay(Object graphics) {
	        super.paintOverlay(graphics);
	        this.queue.layoutButtons(graphics);
	    }
	
}

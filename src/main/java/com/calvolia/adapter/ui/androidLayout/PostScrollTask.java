/*
 * Runnable that holds a tap position and, when run, dispatches it as a click on a
 * HorizontalScrollContainer. The click is therefore handled later, on whichever thread runs the
 * task.
 */
package com.calvolia.adapter.ui.androidLayout;

class PostScrollTask implements Runnable{
	final HorizontalScrollContainer owner;
	final int x;
	final int y;
	PostScrollTask(HorizontalScrollContainer comp,int _x,int _y){
		owner = comp;
		x = _x;
		y = _y;
	}

	@Override
	public void run() {
		owner.dispatchClick(x, y);
		
	}

}

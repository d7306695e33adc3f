/*
 * Reports a touch end to the owner's model, adding the vertical scroll view's current scroll to
 * the offsets so they are in content coordinates.
 */
package com.calvolia.adapter.ui.androidLayout;

class TouchEndRunnable implements Runnable
{
	final int dx;
	final int dy;
	final TouchScrollView host;
	
	TouchEndRunnable(TouchScrollView touchScrollView, int pdx, int pdy)
	{
		host = touchScrollView;
		dx = pdx;
		dy = pdy;
	}
	
	/** 
	 * 处理滚动逻辑
	 * @see java.lang.Runnable#run() 
	 */
	@Override
	public void run()
	{
		host.owner.model.onTouchEnd(dx+host.owner.verticalScroll.getScrollX(), dy+host.owner.verticalScroll.getScrollY());
	}
	
}

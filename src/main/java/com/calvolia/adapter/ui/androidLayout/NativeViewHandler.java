/*
 * Runs view work for a SlidingPageLayout on the looper passed in, chosen by msg.what. 0 redraws
 * the whole layout and every ElementLayout in BaiduMapView.sessionList, 1 redraws one rectangle, 2
 * opens the click dispatcher on the active canvas and root frame, and 3 shows the current page
 * again.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.widget.ClickDispatcher;
import com.calvolia.widget.UiManager;

class NativeViewHandler extends Handler
{
	final SlidingPageLayout view;
	
	/**
	 * @param layout2 要刷新的布局
	 * @param looper 
	 */
	public NativeViewHandler(SlidingPageLayout layout2, Looper looper)
	{
		super(looper);
		view = layout2;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 1://更新了显示区域，刷新那个显示区域
				Bundle data = msg.getData();
				int l = data.getInt("left");
				int t = data.getInt("top");
				int w = data.getInt("width");
				int h = data.getInt("height");
				// The bundle gives width and height, but invalidate wants right and bottom: left
				// 10 with width 50 gives right 60.
				view.invalidate(l, t, l+w, t+h);
				break;
			case 2:
				ClickDispatcher.getInstance().open(UiManager.getActiveCanvas(),UiManager.rootFrame, null);
				break;
			case 3://显示当前页面
				com.calvolia.widget.BasePage currentIndex = view.currentPage;
				view.showPage(currentIndex);
				break;
			case 0://更新刷新view
				view.invalidate();
				int index = BaiduMapView.sessionList !=null?BaiduMapView.sessionList.size():0;
				for(int i = 0 ; i < index; i++){
					((ElementLayout)BaiduMapView.sessionList.elementAt(i)).invalidate();
				}
				break;
				
			default: break;
		}
		super.handleMessage(msg);
	}
}

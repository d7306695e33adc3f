/*
 * Replays head and layout scroll requests on the looper it is given, which lets callers off the UI
 * thread hand them over. The what code picks the target: 1 scrolls the page's headView from an
 * int[]. Codes 3 and 4 call back a ScrollHeadView or a ScrollerLayout with arguments packed into
 * an Object[].
 */
package com.calvolia.adapter.ui.androidLayout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ScrollMessageHandler extends Handler{
	final RefreshScrollView page;
	ScrollMessageHandler(RefreshScrollView view,Looper loop){
		super(loop);
		page = view;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// obj holds kind, fromY and toY; the duration is fixed at 1000 ms.
			int resort[] = (int[])msg.obj;
			if (page.headView != null)
				page.headView.smoothScroll(resort[0], resort[1], resort[2], 1000);
			break;
		}
		case 3: {
			if(msg.obj instanceof Object[]){
				Object[] obj = (Object[])msg.obj;
				// The message is dropped silently if the target or any of the four Integer
				// arguments has the wrong type.
				if(obj[0]!=null && obj[0] instanceof ScrollHeadView && obj.length>=5){
					ScrollHeadView view = (ScrollHeadView)obj[0];
					if(obj[1] instanceof Integer && obj[2] instanceof Integer && obj[3] instanceof Integer
							&& obj[4] instanceof Integer){
						view.smoothScroll((Integer)obj[1],(Integer)obj[2], (Integer)obj[3], (Integer)obj[4]);
					}
				}
			}
			break;
		}
		case 4: {
			if(msg.obj instanceof Object[]){
				Object[] obj = (Object[])msg.obj;
				if(obj[0]!=null && obj[0] instanceof ScrollerLayout && obj.length>=5){
					ScrollerLayout view = (ScrollerLayout)obj[0];
					if(obj[1] instanceof Integer && obj[2] instanceof Integer && obj[3] instanceof Integer
							&& obj[4] instanceof Integer){
						view.startScrolling((Integer)obj[1],(Integer)obj[2], (Integer)obj[3], (Integer)obj[4]);
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

}

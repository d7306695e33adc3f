package com.calvolia.adapter.ui.androidLayout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WebViewUiHandler extends Handler {
	final NativeWebView native_;
	WebViewUiHandler(NativeWebView nativeWebView, Looper mainLooper) {
		super(mainLooper);
		native_ = nativeWebView;
	}
	
	@Override
    public void handleMessage (Message msg){
		// Skips this message while a newer one with the same what is queued on uiHandler, so a
		// burst is handled once, with the latest.
		if(native_.uiHandler.hasMessages(msg.what)){
			return;
		}
		switch(msg.what){
			case 0:		// load or post the url
				// obj is a String array: the url first and optional post data second. Post data is
				// set before loading.
				if(msg.obj!=null){
					String[] strs = (String[])msg.obj;
					String url = strs[0];
					
					if(strs.length>1){
						native_.postData = strs[1];
					}
					
					native_.loadOrPost(url);
				}
				break;
			case 1:		// apply the background colour
				if(msg.obj!=null){
					// obj must be an Integer; it is unboxed here.
					int pos = (Integer)msg.obj;
				
					native_.setBackgroundColorOnUi(pos);
				}
				break;
			default:
				break;
		}
	}
	
}

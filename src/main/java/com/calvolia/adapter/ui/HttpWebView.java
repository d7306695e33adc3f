/*
 * Displays the page named by the launching intent's "url" extra in a full-window web view, and
 * calls the "selfHttpWebView" handler on the first pause and "showWindow" on destroy.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.androidLayout.NativeWebView;

public class HttpWebView extends Activity {
	private NativeWebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras() ;
		String urlString = bundle.getString("url");
	
		webView = new NativeWebView(this, null);
		webView.loadUrl(urlString);
		setContentView(webView);
	}
	@Override
	protected void onDestroy() {
		PlatformUtil.callHandler("showWindow", (Object) null);
		super.onDestroy();
		webView.destroy();
	}
	/**
	 * Set on the first pause, so later pauses of this instance skip the "selfHttpWebView" handler.
	 */
	private boolean paused;
 	@Override
	protected void onPause() {
		if(!paused){
			PlatformUtil.callHandler("selfHttpWebView", (Object) null);
			paused=true;
		}
 		super.onPause();
	}
}

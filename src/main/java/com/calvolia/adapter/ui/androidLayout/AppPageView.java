/*
 * Embeds a web page in the layout. The constructor builds a FrameLayout container and a
 * WebAppDelegate, then creates a WebAppHost that uses the delegate, starts the host in one of two
 * modes and registers it with the running MscMain instance. The page model's outer size sets the
 * container's layout params. executeJs forwards script to the delegate, which can only run it
 * after the host has given it a WebView.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.calvolia.mscapp.MscMain;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.InputItem;

import io.dcloud.app.AppType;

public class AppPageView extends BaseView{
	/**
	 * Shared by every page rather than held per instance. WebAppDelegate reads it in buildConfig
	 * and ready, so it holds the mode chosen by the most recent setupPage call.
	 */
	static boolean useWebApp = false;
	WebAppDelegate webAppDelegate;
	
	static Object lock = new Object();
	public AppPageView(Context context,AbstractComponent model) {
		super(context,model);
		setupPage((InputItem)model,this);
	}
	
	public void setupPage(InputItem pageData,AppPageView view){
		FrameLayout container = new FrameLayout(MscMain.getActivity());
		if(MscMain.getInstance(MscMain.getActivity())!=null) {
			// A page with a describe() value loads that value as a WEBVIEW page. Without one it
			// runs as a WEBAPP whose start page comes from the app manifest.
			if(pageData.describe()!=null) {
				useWebApp = false;
			}
			else {
				useWebApp = true;
			}
			webAppDelegate = new WebAppDelegate(container,pageData,view);
			io.dcloud.WebAppHost platformListener = new io.dcloud.WebAppHost(MscMain.getActivity(),webAppDelegate);
			if(useWebApp){
				platformListener.onCreate(null, container, AppType.WEBAPP, webAppDelegate);
			}
			else
				platformListener.onCreate(null, AppType.WEBVIEW, webAppDelegate);
			MscMain.getInstance(MscMain.getActivity()).setPlatformListener(platformListener);
		}
		AbsoluteLayout.LayoutParams sp = new AbsoluteLayout.LayoutParams(
				pageData.getOuterWidth(), pageData.getOuterHeight(), 0, 0);
		addView(container, sp);
	}
	public void executeJs(String js){
		if(webAppDelegate!=null)
			webAppDelegate.executeJs(js);
	}
}

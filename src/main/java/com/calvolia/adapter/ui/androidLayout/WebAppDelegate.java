/*
 * Drives the startup of one embedded page through callbacks from the host. attach sends a config
 * text built from the current app directory. ready registers the MSC feature, picks the start URL
 * and creates the app config; in WEBVIEW mode it also captures the WebView and attaches it to the
 * container. The mode comes from the static AppPageView.useWebApp, so it must be set before these
 * callbacks run. executeJs later runs script in the captured WebView.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.callback.MainApplication;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptHelper;
import com.calvolia.widget.InputItem;

import io.dcloud.adapter.util.DataUtil;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.app.AppFacade;
import io.dcloud.core.ActionDispatcher;
import io.dcloud.core.AppConfig;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.LifecycleListener;
import io.dcloud.core.PageView;
import io.dcloud.core.SplashScreen;
import io.dcloud.core.ViewFactory;

import java.io.IOException;

/**
 * Callback object handed to io.dcloud.WebAppHost by AppPageView. It supplies the app id, config text and
 * launch URL, and keeps the WebView when one is created.
 */
class WebAppDelegate implements ViewFactory, LifecycleListener {
	InputItem pageData;
	String appId;
	/**
	 * Feature name that ready both registers and adds to the config; the two uses must match.
	 */
	String mscModule = "MSC";
	String featureImpl = "com.calvolia.adapter.dhs.WebViewMode_FeatureImpl";
	WebView webView;
	String configText;
	FrameLayout container;
	String wwwDir;
	String manifestName;

	public WebAppDelegate(FrameLayout layout,InputItem data,AppPageView page) {
		this.configText = "";
		this.appId = "HelloH5";
		this.wwwDir = "www/";
		this.manifestName = "manifest.json";
		this.container = layout;
		// An updateTailRange value replaces the default appId. appId also names the manifest
		// directory and the app that is created.
		if(data.updateTailRange()!=null){
			appId = data.updateTailRange();
		}
		pageData = data;
	}
	
	/**
	 * Extracts the launch_path value from the manifest text by plain scanning, without a JSON
	 * parser. For "launch_path": "index.html", start lands on the colon, the next quote opens the
	 * value and the following quote closes it, giving index.html. Returns an empty string when the
	 * key is absent, and the manifest path itself if reading fails.
	 */
	private String getLaunchPath(){
		String mainifestPath = getAppPath();
		try {
			
			String content = new String (DataUtil.readAll(DataUtil.openStream(mainifestPath)));
			String word = "launch_path";
			int keyIndex = content.indexOf(word);
			if(keyIndex<0) return "";
			int start = keyIndex+word.length()+1;
			String sign = "\"";
			boolean begin = false;
			int firstIndex = 0;
			int i=0;
			for(i=start;i<content.length();i++){
				String tmp = "" +content.charAt(i);
				if(sign.equals(tmp)){
					if(!begin){
						firstIndex = i+1;
						begin = true;
					}else break;
				}
			}
			// no closing quote was found
			if(i>=content.length()) i = 0;
			return content.substring(firstIndex, i);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mainifestPath;
		
	}

	private String getAppPath(){
		// For example, app dir demo and appId app1 give apps/demo/app1/www/manifest.json.
		return "apps/"+MainApplication.currentAppDir+"/"+appId+"/"+wwwDir+manifestName;
	}
	/**
	 * Produces three key=value lines separated by CRLF. Only in WEBAPP mode do runtime_apps and
	 * www name appId and the www directory; otherwise both are /.
	 */
	private String buildConfig(){
		String appname = getAppName();
		String fs_root_path = new StringBuffer().append(PlatformInfo.rootDisk).append(".").append(MainApplication.currentAppDir).
				append("/apps/").append(appname).toString();
		String runtime_apps = appId+"/";
		String www = wwwDir;
		if(AppPageView.useWebApp){
			return "fs_root_path="+fs_root_path+"\r\n"+"runtime_apps="+runtime_apps+"\r\n"+"www="+www;
		}
		return "fs_root_path="+fs_root_path+"\r\n"+"runtime_apps=/\r\n"+"www=/";
		
	}
	private String getAppName() {
		MscApplication app = AppManager.findApp(MainApplication.currentAppDir);
		// Falls back to the directory name when AppManager finds no app for it.
		String name = MainApplication.currentAppDir;
		if(app!=null) name = app.getAppName();
		return name;
	}
	@Override
	public SplashScreen createView(Context ctx, ActionDispatcher dispatcher,
			AppConfig config) {
		// No splash view is supplied.
		return null;
	}
	@Override
	public void attach(FeatureContext context) {
		try {
			AppFacade.setDispatcher(context);
			// The config is built and printed before initFeatures runs. Any exception is printed
			// and startup continues.
			configText = buildConfig();
			AppFacade.print(configText);
			AppFacade.initFeatures();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	public void executeJs(String js){
		// Does nothing until ready has captured a WebView, which happens only in WEBVIEW mode. Off
		// the main thread, the call is posted as a JavascriptCallback.
		if(webView!=null){
			if(PlatformUtil.isOnMainThread()){
				webView.loadUrl("javascript:"+js);
			}else PlatformUtil.sendMessageZero(new JavascriptCallback(this,js), null);
		}
	}
	@Override
	public void ready(FeatureContext context) {
		try {
			// The feature's script text comes from expandJs.properties. A read failure is printed
			// and the rest of setup still runs.
			AppFacade.registerFeature(mscModule, featureImpl, new String (DataUtil.readAll(DataUtil.openStream("expandJs.properties"))));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		String id = appId;
		String pkgName = NetworkUtils.appContext.getPackageName();
		String url = AppPageView.useWebApp?getLaunchPath():pageData.describe();
		byte type = 0;
		AppConfig config;
		// appMode 0 loads the page from bundled assets with type 1; in every other mode, type
		// stays 0.
		if(AppManager.currentApp.appMode==0){
			type = 1;
			url = "file:///android_asset/apps/"+getAppName()+pageData.describe();
			config = AppFacade.createApp(id, pkgName, url, type);
		}
		// A page of an installed app is a file of that app (as NativeWebView loads its pages).
		else config = AppFacade.createApp(id, pkgName, AppPageView.useWebApp || StringUtil.isUrl(url) ? url : "file://" + ScriptHelper.resolvePath(url), type);
		// This fixed feature list is enabled for every page.
		config.addFeature(mscModule);
		config.addFeature("Runtime");
		config.addFeature("Accelerometer");
		config.addFeature("Audio");
		config.addFeature("Barcode");
		config.addFeature("Camera");
		config.addFeature("Console");
		config.addFeature("Contacts");
		config.addFeature("Device");
		config.addFeature("Downloader");
		config.addFeature("Events");
		config.addFeature("File");
		config.addFeature("Geolocation");
		config.addFeature("Maps");
		config.addFeature("Messaging");
		config.addFeature("Orientation");
		config.addFeature("Payment");
		config.addFeature("Proximity");
		config.addFeature("Push");
		config.addFeature("Share");
		config.addFeature("Speech");
		config.addFeature("Splashscreen");
		config.addFeature("Statistic");
		config.addFeature("Storage");
		config.addFeature("UI");
		config.addFeature("XMLHttpRequest");
		config.addFeature("Zip");
		// WEBAPP mode only sets the app params. WEBVIEW mode takes the page view's WebView, which
		// executeJs needs, adds a back-key listener and attaches the view to the container.
		if(AppPageView.useWebApp) {
			AppFacade.setAppParams(config, null);
		}else{
			PageView pv = AppFacade.getAppView(config);
			webView = pv.boundsChanged();
			webView.setOnKeyListener(new WebBackKeyListener(this));
			AppFacade.attachWindow(container, config,pv);
		}
		
		// ResetWebAppRunnable runs after either branch.
		StringUtil.runTask(new ResetWebAppRunnable(this));
	}

}

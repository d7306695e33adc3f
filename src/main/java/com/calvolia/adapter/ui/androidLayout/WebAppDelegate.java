package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.callback.MainApplication;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.InputItem;

import java.io.IOException;

/**
 * Callback object handed to io.dcloud.a_2 by AppPageView. It supplies the app id, config text and
 * launch URL, and keeps the WebView when one is created.
 */
class WebAppDelegate implements io.dcloud.b.k, io.dcloud.b.l {
	InputItem pageData;
	String appId;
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
		// When updateTailRange() returns null, appId stays "HelloH5".
		if(data.updateTailRange()!=null){
			appId = data.updateTailRange();
		}
		pageData = data;
	}
	
	/**
	 * Returns the first quoted value after the "launch_path" key in the manifest. For
	 * "launch_path": "index.html" it returns index.html. If the manifest cannot be read, the
	 * manifest path itself is returned.
	 */
	private String getLaunchPath(){
		String mainifestPath = getAppPath();
		try {
			
			String content = new String (io.dcloud.e.l.b(io.dcloud.adapter.util.d.a(mainifestPath)));
			String word = "launch_path";
			// The +1 steps past the key's closing quote, so the next quote found opens the value.
			int start = content.indexOf(word)+word.length()+1;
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
		// For example, "apps/<currentAppDir>/HelloH5/www/manifest.json".
		return "apps/"+MainApplication.currentAppDir+"/"+appId+"/"+wwwDir+manifestName;
	}
	/**
	 * Builds three CRLF-separated key=value lines. In web-app mode runtime_apps is appId + "/" and
	 * www is "www/"; otherwise both are "/".
	 */
	private String buildConfig(){
		String appname = getAppName();
		String fs_root_path = new StringBuffer().append("/sdcard/.").append(MainApplication.currentAppDir).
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
		String name = MainApplication.currentAppDir;
		// Falls back to the directory name when AppManager has no app registered for it.
		if(app!=null) name = app.getAppName();
		return name;
	}
	@Override
	public io.dcloud.b.r a(Context ctx, io.dcloud.b.e dispatcher,
			io.dcloud.b.a_2 config) {
		return null;
	}
	@Override
	public void a(io.dcloud.b.w context) {
		try {
			io.dcloud.f.b_2.a(context);
			// The config is built at call time, so it reflects currentAppDir as it is when this
			// callback runs.
			configText = buildConfig();
			io.dcloud.f.b_2.a(configText);
			io.dcloud.f.b_2.a();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * webView is only set in WebView mode, so in web-app mode the script is dropped. Off the main
	 * thread, loadUrl is deferred through sendMessageZero.
	 */
	public void executeJs(String js){
		if(webView!=null){
			if(PlatformUtil.isOnMainThread()){
				webView.loadUrl("javascript:"+js);
			}else PlatformUtil.sendMessageZero(new JavascriptCallback(this,js), null);
		}
	}
	@Override
	public void b(io.dcloud.b.w context) {
		try {
			// A failure to read expandJs.properties is only logged; the rest of setup still runs.
			io.dcloud.f.b_2.a(mscModule, featureImpl, new String (io.dcloud.e.l.b(io.dcloud.adapter.util.d.a("expandJs.properties"))));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		String id = appId;
		String pkgName = io.dcloud.e.g.p;
		String url = AppPageView.useWebApp?getLaunchPath():pageData.describe();
		byte type = 0;
		io.dcloud.b.a_2 config;
		// appMode 0 replaces any launch path with an asset URL built from the app name plus
		// pageData.describe().
		if(AppManager.currentApp.appMode==0){
			type = 1;
			url = "file:///android_asset/apps/"+getAppName()+pageData.describe();
			config = io.dcloud.f.b_2.a(id, pkgName, url, type);
		}
		else config = io.dcloud.f.b_2.a(id, pkgName, url, type);
		// Each name is added to config before config is passed on below.
		config.d(mscModule);
		config.d("Runtime");
		config.d("Accelerometer");
		config.d("Audio");
		config.d("Barcode");
		config.d("Camera");
		config.d("Console");
		config.d("Contacts");
		config.d("Device");
		config.d("Downloader");
		config.d("Events");
		config.d("File");
		config.d("Geolocation");
		config.d("Maps");
		config.d("Messaging");
		config.d("Orientation");
		config.d("Payment");
		config.d("Proximity");
		config.d("Push");
		config.d("Share");
		config.d("Speech");
		config.d("Splashscreen");
		config.d("Statistic");
		config.d("Storage");
		config.d("UI");
		config.d("XMLHttpRequest");
		config.d("Zip");
		// Web-app mode keeps no WebView, so executeJs and WebBackKeyListener have no effect here.
		if(AppPageView.useWebApp) {
			io.dcloud.f.b_2.a(config, null);
		}else{
			io.dcloud.b.p pv = io.dcloud.f.b_2.a(config);
			webView = pv.a();
			webView.setOnKeyListener(new WebBackKeyListener(this));
			io.dcloud.f.b_2.a(container, config,pv);
		}
		
		// Runs after either branch.
		StringUtil.runTask(new ResetWebAppRunnable(this));
	}

}

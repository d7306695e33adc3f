/*
 * Drives a host Activity's lifecycle for an app runtime as a single shared instance, with most of
 * its state kept in static fields that other runtime classes read. onCreate checks storage, then
 * measures the screen, parses configuration, sets window flags, runs initApp and registers a
 * network receiver. initApp takes the app id from the launch intent, prepares that app's cache
 * folders, installs fonts, shows the loading page and starts a background init thread. Key, menu
 * and result events go first to an optional platform listener and then to the layout manager.
 * onDestroy releases services, resets the static flags and may kill the process.
 */
package com.calvolia.mscapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.data.CallAdapter;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.data.WifiHelper;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.sms.SmsHandler;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.SlidingPageLayout;
import com.calvolia.adapter.ui.androidLayout.BaseView;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.Strings;
import com.calvolia.display.ScreenConfig;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.WelcomePage;
import com.calvolia.widget.ScreenPanel;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.UiManager;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.FontParser;
import com.calvolia.runtime.ImageCache;
import com.calvolia.runtime.StringUtil;

import io.dcloud.core.ActivityEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers such as checkNetwork, isAirplaneModeOn and getActivity dereference the static
 * activity, so getInstance must have run before they are called and they must not run after
 * onDestroy clears it.
 */
public class MscMain {

	// 是否弹出菜单
	public static boolean menuOpen = false;

	// 是否在前台
	public static boolean foreground = false;
	
	// 是否加载了字库
	public static boolean fontsLoaded = false;

	// 缓存可用字库列表
	public static List fontList = null;
	// 是否来自短信
	public static boolean fromSmsFlag = false;

	// 是否显示主菜单
	public static boolean menuShowing = false;

	// 是否注册了网络状态监听器
	public static boolean receiverRegistered = false;

	// 网络是否可用
	public static boolean netAvailable = true;

	// 网络状态是否能用
	public static boolean netReady = true;

	// 由于网络状态能用导致的第一次重测
	public static boolean netCheckPending = false;

	/**
	 * Created in initNetAndDb and cleared in onDestroy, so onNewIntent and onStop check it for
	 * null before use.
	 */
	public static MainApplication mainDialogHolder = null;
	
	public static String defaultTimeout = "16000";
	//启动应用的appid
	public static String appId=null;
	
	public static  boolean debugMode = false;
	public static String bootParam = null;  
	
	/**
	 * Created at most once in registerNetReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver networkReceiver;

	// 自定义参数集合
	private HashMap params = new HashMap();

	/**
	 * Set only when the singleton is constructed; a later getInstance call with another Activity
	 * does not replace it until onDestroy clears both this and the instance.
	 */
	static Activity activity = null; 
	
	//是否来自短信启动
	boolean fromSms=false;
	
	/**
	 * initApp sets this to true after the loading page is shown; onStart's fallback init path runs
	 * only while it is still false.
	 */
	private boolean initialized = false;
	
	//当前Activity是否收到新的onNewIntent
	Boolean newIntentReceived=false;
	
	
	// 状态栏的高度
	int statusBarHeight = 0;
	
	//Activity生命周期变量
	boolean resumed = false;
	boolean stopped = false;
	
	//当前菜单
	public static Menu optionsMenu;
	/**
	 * One-shot flag: clearMenu consumes it once and skips hiding the popup for that single call.
	 */
	public static boolean skipMenuRefresh;
	
	/**
	 * Filled by initApp from the app's configuration and passed to loadPage by both initApp and
	 * onStart's fallback path.
	 */
	public static String loadingUrl;
	
	//启动时传入的url
	String startUrl = null;
	
	/**
	 * Holds a copy of the last key-down until the matching key-up. A second key-down with the same
	 * code before that key-up is routed to onKeyLongPress.
	 */
	KeyEvent lastKeyEvent = null;
	
	/**
	 * Consumed once in onResume, which then switches to the configured APN and clears it.
	 */
	public boolean apnChanged = false;
	
	//单例对象
	static MscMain instance = null;
	
	/**
	 * Optional; when present it is told about events first and may consume key events.
	 */
	io.dcloud.WebAppHost platformListener = null;
	
	
	private MscMain(Activity activity){
		MscMain.activity = activity;
	}
	
	/**
	 * Synchronized so concurrent first calls still build only one instance; the Activity argument
	 * is used only when the instance is created.
	 */
	public synchronized static MscMain getInstance(Activity activity){
		MscLogger.log("msc", "Main.getInstance() msc start!!!");
		
		if(instance==null)
			instance = new MscMain(activity);
		return instance;
	}

	/**
	 * Copies the bundled fonts into the app's folder once per process, then parses every ttf or
	 * otf file found there and records each font name with its path. A name seen earlier wins: if
	 * a.ttf and b.TTF both report the name X, only a.ttf's path is kept. The result accumulates
	 * across calls. It is null if no font-extension file was found, or when copying or listing
	 * fails.
	 */
	public static List loadFonts(){
		String modelPath = null;
		try {
			modelPath = ScreenConfig.appsPath+appId+"/res/fonts/";
			//、把res/fonts/下面的字库拷到手机的文件目录下面
			if(!fontsLoaded){
				FileUtil.createDirs(modelPath);
				PlatformUtil.copyAssetDir("res/fonts/", modelPath);
				fontsLoaded = true;
			}
			
			String[] fonts = null;
			File[] files = null;
			
			if(FileUtil.exists(modelPath)){
				files = FileUtil.listFiles(new File(modelPath));
				
				if(files!=null&&files.length>0){
					fonts = new String[files.length];
					
					for(int i=0;i<files.length;i++)
						fonts[i] = files[i].getAbsolutePath();
				}
			}
			
			if(fonts!=null&&fonts.length>0){
				for(int i=0;i<fonts.length;i++){
					//读全局字体类型
					if(fonts[i].endsWith(".ttf") || fonts[i].endsWith(".TTF") || fonts[i].endsWith(".OTF") || fonts[i].endsWith(".otf")){
						FontParser fp = new FontParser();
						try{
							// The list is created before parsing, so it is non-null as soon as one
							// font-extension file exists, even if that file fails to parse.
							if(fontList==null)
								fontList = new ArrayList();
								
							fp.parse(fonts[i]);
							String name = fp.getFontName();
							if(name!=null&&!Strings.fontPaths.containsKey(name)){
								Strings.fontPaths.put(name, files[i].getAbsolutePath());
								fontList.add(name);
							}
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
				
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return fontList;
	}

	/**
	 * Pushes a new screen size to each visible layer in turn: the content page (resize before
	 * relayout), the overlay page, the open dialog and every dialog stacked beneath it, then the
	 * popups and the lock-event listeners.
	 */
	public static void changeScreen(int width, int height) {
		System.out.println("1452 changeScreen  " + width + " height " + height);
		// The stored height excludes ScreenConfig.sizeLevel. With a sizeLevel of 50, a 1920-pixel
		// height is stored as 1870.
		ScreenConfig.applyScreenSize(width, height - ScreenConfig.sizeLevel, false);
		MessageBox.resizing = true;
		if (UiManager.getContentPage() != null) {
			UiManager.getContentPage().resize();
			UiManager.getContentPage().relayout();
		}
		if (UiManager.getOverlayPage() != null) {
			UiManager.getOverlayPage().onScreenChanged();
		}
		if (DialogManager.currentDialog != null) {
			DialogManager.currentDialog.resize();
			// Each element of the dialog stack is cast to MapStatusSink, so every stacked dialog
			// must implement it or this loop throws.
			for (int i = 0; i < DialogManager.dialogStack.size(); i++) {
				((MapStatusSink) DialogManager.dialogStack.elementAt(i)).resize();
			}
			MessageBox.resizing = false;
		}
		ScreenPanel.globalFlag = true;
		if (PopupManager.currentPopup != null) {
			UiManager.relayoutPopups();
		}
		LockEventManager.notifyScreenChanged();
	}

	public static void setOrientation(Activity act, int orientation){
		act.setRequestedOrientation(orientation);
	}
	
	/**
	 * FLAG_FORCE_NOT_FULLSCREEN is set in the non-fullscreen case so the status bar stays shown.
	 * Android accepts requestWindowFeature only before content is added, so it can throw, and any
	 * failure here is logged without stopping startup.
	 */
	private void setFullScreen(boolean fullscreen) {
		Window window = activity.getWindow();
		if (fullscreen) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		Rect rectangle = new Rect();
		statusBarHeight = rectangle.bottom - rectangle.top;
		// 主动监听布局变化，判断软键盘是否弹出
		try {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			
			final View contentView = activity.getWindow().getDecorView()
					.findViewById(android.R.id.content);
			
			if(contentView!=null) contentView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new KeyboardLayoutListener(this,contentView));
			
		} catch (Throwable e) {
			MscLogger.logException(e);
			e.printStackTrace();
		}
		
		
		
	}

	/**
	 * Clears the drawable cache, builds a WelcomePage for the given loading url, and wraps it in a
	 * BaseView. It makes the page the current frame and puts that view as the only child of the
	 * sliding layout, scrolled to the origin. The base view is attached to the page before the
	 * page becomes current.
	 */
	private void loadPage(String loading)
	{
		DrawableCache.getInstance().clear();
		
		UiManager.pageCache = new WelcomePage(loading,appId);
		BaseView mBaseView = new BaseView(getActivity(), UiManager.pageCache);
		
		UiManager.pageCache.setBaseView(mBaseView);
		FrameManager.setCurrentFrame(UiManager.pageCache);
		SlidingPageLayout.getInstance().removeAllViews();
		SlidingPageLayout.getInstance().addView(mBaseView,0);
		SlidingPageLayout.getInstance().scrollTo(0, 0);
	}
	
	public static Activity getActivity(){
		return activity;
	}
	
	/**
	 * Besides returning the BootAppid extra (null when absent), this sets fromSms from the
	 * isFromSms extra. It sets startUrl from the url extra. An intent without a url extra leaves
	 * the earlier startUrl in place. For example, isFromSms "true" and BootAppid "A1" give fromSms
	 * true and the result "A1".
	 */
	private String readAppIdFromIntent(Intent intent){
		//读来自短信的标记
		String isfromSms = intent.getStringExtra("isFromSms");

		if(isfromSms != null && "true".equals(isfromSms)){
			fromSms = true;
		}
		else{
			fromSms = false;
		}
		
		//读来自桌面或者短信的启动参数
		String appId = null;
		CharSequence intentAppId = intent.getCharSequenceExtra("BootAppid");
		CharSequence url = intent.getCharSequenceExtra("url");
		
		if(intentAppId!=null){
			appId = intentAppId.toString();
		}

		if(url!=null){
			startUrl = url.toString();
		}
		
		return appId;
	}
	
	/**
	 * Airplane mode is checked first, then whether there is an active network; either case clears
	 * netAvailable. The last step sets netAvailable back to true whenever netCheckPending is
	 * false, so a cleared value survives only while that flag is set.
	 */
	public static void checkNetwork() {
		ConnectivityManager cManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cManager.getActiveNetworkInfo();

		if (isAirplaneModeOn()) {//优先判断是否设置了飞行模式
			netAvailable = false;
		} else {
			if (netInfo == null) {// 存在非飞行模式下，无网络的情况
				netAvailable = false;
			}
		}

		if (!netCheckPending) {
			netAvailable = true;
		}
	}

	public static void resetNetFlag() {

		netCheckPending = false;

	}
	
	/**
	 * The order matters. The logger comes first so every later step can log, and the crash handler
	 * is installed before any real work. The previous layout manager is reset before
	 * LayoutManager.init. Cache folders are prepared before the loading url is read. Fonts are
	 * loaded before the loading page so it draws with the global typeface. The init thread starts
	 * last.
	 */
	private void initApp(){
		
		initLogger();
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this)); // 未捕获异常处理
		
		HttpHelper.networkState = -1;
		
		//取得启动参数
		String intentAppId = readAppIdFromIntent(activity.getIntent());

		if(intentAppId!=null){
			MscLogger.logAtLevel("MAIN", "appid from intent : "+intentAppId+" , is from sms : "+fromSms, "I");
			// An empty BootAppid leaves the previously stored appId unchanged.
			if(intentAppId!=null&&!"".equals(intentAppId))
				appId = intentAppId;
		}
		
		//重新启动进程时，先解除现有Window管理器
		releaseWindowManager();

		initialized = false;
		//程序的初始化
		if(!initialized ){

			PlatformInfo.platform();

			MscLogger.logAtLevel("MAIN", "begian to initialize root path... ", "I");
			PlatformInfo.iniRootPath();

			//初始化图片缓存
			ImageCache.init(); 
			
			
			//初始化整体布局管理器
			LayoutManager.init(activity);
			
			if(appId!=null&&!"".equals(appId)){
				
				MainApplication.currentAppDir = appId;
				
				boolean isAppNeedRestart = false;
				String startUrl = "";
				String preferenceValue = PlatformUtil.getPreferenceValue(appId);
				try {
						// enabled is true only when the app's stored preference is empty and the
						// platform is not in debug mode.
						boolean enable = StringUtil.isEmpty(preferenceValue);
						enable = enable && !PlatformUtil.debugMode;
						MainApplication.enabled = enable;
					
					// With an existing root folder, a disabled app that is not up to date gets its
					// cache folder renamed aside under a time-stamped name kept in pendingUrl. An
					// enabled app instead has the whole root folder renamed aside, with the new
					// name kept in pendingAppId. Without a root folder the preference is cleared
					// and the app enabled.
					if (FileUtil.exists(ScreenConfig.rootPath)) {
						if (!MainApplication.enabled) {
							 isAppNeedRestart = AppManager.isAppUpToDate(appId, false);
							if (!isAppNeedRestart) {
								try {
									MainApplication.pendingUrl = "jscache" + System.currentTimeMillis();
									FileUtil.rename(ScreenConfig.rootPath
											+ "data/apps/" + appId
											+ "/" + ScreenConfig.cacheDir,
											MainApplication.pendingUrl);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							if(FileUtil.exists(ScreenConfig.rootPath))
		    				{
								MainApplication.pendingAppId = ScreenConfig.hardwareModel + System.currentTimeMillis();
								FileUtil.rename(ScreenConfig.rootPath, MainApplication.pendingAppId);
		    				}
						}
					} else {
						PlatformUtil.savePreferenceString(appId, "");
						MainApplication.enabled = true;
					}
					startUrl = AppManager.resolveAppDir(appId);

					loadingUrl = MainApplication.readLoadingHref(appId,startUrl, isAppNeedRestart);

				} catch (Throwable th) {
					th.printStackTrace();
				}
				
				MscLogger.logAtLevel("MAIN", "auto run app : "+appId+" , loading url : "+loadingUrl, "I");
				MscLogger.log("Main","pkw 解析完成的loading地址："+loadingUrl);
			}
			
			//设置全局字库
			loadFonts();
			String globalFontName = ScreenConfig.extraInfo;
			// The global font applies only when some font was found and extraInfo names one; its
			// typeface is cached by name so a restart does not load the file again.
			if(fontList!=null && !StringUtil.isEmpty(globalFontName)){
				//设置字体
				String fontPathStr = (String) Strings.fontPaths.get(globalFontName);
				Typeface typeface;
				
				//做缓存
				if(!GraphicsHelper.cache.containsKey(globalFontName)){
					typeface = GraphicsHelper.loadTypeface(fontPathStr);
					GraphicsHelper.cache.put(globalFontName, typeface);
				}
				else{
					typeface = (Typeface) GraphicsHelper.cache.get(globalFontName);
				}
				
				GraphicsHelper.setDefaultTypeface(typeface);
				
				// 全局字体也做控件的默认字体
				if(typeface!=null){
					StyledView.DEFAULT_TYPEFACE = typeface;
				}
				
			}
			MscLogger.logAtLevel("MAIN", " begian to initialize loading page ", "I");
			
			MscLogger.logAtLevel("MAIN", " golbal font_faimly "+ScreenConfig.extraInfo, "I");
			//加载loading页面
			loadPage(loadingUrl);

			MscLogger.startTimer("");
			// Set before the init thread starts, so onStart's fallback path cannot rebuild the
			// loading page while that thread runs.
			initialized = true;
			new InitThread(this).start();
		}
		
		if(GpsManager.isGpsAllowed()){
			GpsManager.ready = true;
		}
		
		MscLogger.log("init","init complete!");
	}

	private void initLogger()
	{
		
		//设置日志保存目录
		MscLogger.setLogDir(PlatformInfo.rootDisk+ScreenConfig.hardwareModel);
		//是否将日志存储在sdcard上
		if(MscLogger.checkFileLogging()){
			MscLogger.createLogFile();
		}
		
		MscLogger.setLogLevel("D");
		MscLogger.logAtLevel("MAIN", " open the MSCLogger system, the log type is "+MscLogger.getLogLevel(), "I");
	}
	
	/**
	 * A layout manager left from an earlier run in the same process is reset so its views do not
	 * carry over.
	 */
	private void releaseWindowManager() 
	{
		if(LayoutManager.getInstance()!=null)
			LayoutManager.getInstance().reset();
	}
	
	/**
	 * Failure to load the warning icon is tolerated: the dialog is still shown, just without the
	 * icon, and the stream is always closed. Confirming uses ExitClickListener; cancelling uses
	 * CancelDialogListener.
	 */
	private void showSdCardError()
	{
		Drawable drawable = null;
		InputStream is = null;
		try{  
			is=activity.getAssets().open(ScreenConfig.imageDirectory+"msg_warning.png", AssetManager.ACCESS_STREAMING);  
			if(is!=null){
				drawable=Drawable.createFromStream(is, "ERROR");   
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		AlertDialog.Builder b = new AlertDialog.Builder(activity); 
		b.setTitle("ERROR");
		b.setMessage(Strings.sdCardError);
		if(drawable!=null)
			b.setIcon(drawable);
		b.setPositiveButton(Strings.confirmText, new ExitClickListener(this));

		AlertDialog d = b.create();
		d.setOnCancelListener(new CancelDialogListener(this));
		d.show();
	}


	/**
	 * screenHeightAlt keeps the raw pixel height, which onConfigurationChanged compares against.
	 * screenHeight drops sizeLevel, as changeScreen does. The status bar height is updated before
	 * the image folder is chosen.
	 */
	private static void initPlatform(){
		//初始化平台信息
		PlatformInfo.init(activity);
		//设置当前Activity
		PlatformUtil.setActivity(activity);
		//初始化屏幕尺寸
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		ScreenConfig.screenHeightAlt = dm.heightPixels;
		ScreenConfig.screenHeight = ScreenConfig.screenHeightAlt - ScreenConfig.sizeLevel;

		ScreenConfig.screenWidth = dm.widthPixels;
		
		ScreenConfig.updateStatusBarHeight();
		// The skin folder for this screen size, before the first page loads its images.
		ScreenConfig.selectImageDirectory();

	}
	
	/**
	 * The flag changes at once; the menu key work itself runs on a new thread, as it does in
	 * hideMenu.
	 */
	private void showMenu() 
	{
		menuShowing = true;
		
		new KeyMenuSetThread(this).start();
  
	}

	private void hideMenu() 
	{
		menuShowing = false;
		
		new KeyMenuResetThread(this).start();
  
	}
	
	/**
	 * Reads the system setting with a default of 0, so a missing setting counts as off; the boxed
	 * int is compared as text against "1".
	 */
	static boolean isAirplaneModeOn() {
		boolean result = false;
		Object value = "0";
		value = Settings.System.getInt(getActivity().getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		result = "1".equals(value.toString()) ? true : false;
		return result;
	}

	/**
	 * A missing key gives an empty string, never null: with no "id" extra, getParam("id") returns
	 * "".
	 */
	public String getParam(String key) {
		String param = (String) params.get(key);
		if (param == null) param = "";
		return param;
	}
	
	/**
	 * PlatformUtil handles the result before the listener gets it as an array of request code,
	 * result code and intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PlatformUtil.handleActivityResult(requestCode, resultCode, data);
		if (platformListener != null) platformListener.onActivityEvent(ActivityEvent.OnActivityResult,
				new Object[] { requestCode, resultCode, data });
	}

	/**
	 * Errors from the listener are only logged. The screen is resized only when the raw height or
	 * the width changed: turning 1080x1920 into 1920x1080 stores the new pair and then calls
	 * changeScreen(1920, 1080). The stored pair is updated before changeScreen so a repeat event
	 * with the same size is ignored.
	 */
	public void onConfigurationChanged(int requestCode, Configuration config) {
		
		try {
			if (platformListener != null) platformListener.onConfigurationChanged(requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		if (!(ScreenConfig.screenHeightAlt == dm.heightPixels && ScreenConfig.screenWidth == dm.widthPixels)) {
			ScreenConfig.screenHeightAlt = dm.heightPixels;
			ScreenConfig.screenWidth = dm.widthPixels;
			System.out.println("1452 changeScreenBySystem " + dm.widthPixels + " h " + dm.heightPixels);
			changeScreen(dm.widthPixels, dm.heightPixels);
		}
	}

	/**
	 * The listener is skipped for intents whose flags equal that exact value. The intent's string
	 * extras replace params, and once mainDialogHolder exists the intent becomes the Activity's
	 * current one before its BootAppid and url are dispatched.
	 */
	public void onNewIntent(Intent intent) {
		if (platformListener != null && intent.getFlags() != 274726912)
			platformListener.onNewIntent(intent);
		MscLogger.logAtLevel("MAIN", ">>>>>>>>>>>>>>>MSC onNewIntent<<<<<<<<<<<<<<", "I");
		setIntentParams(intent);
		newIntentReceived = true;
		CharSequence b = intent.getCharSequenceExtra("BootAppid");
		CharSequence u = intent.getCharSequenceExtra("url");
		if (mainDialogHolder != null) {
			activity.setIntent(intent);
			mainDialogHolder.dispatchCommand(b, u);
		}
	}
	
	/**
	 * MessageManager.isStarting is true only while this runs. Without an SD card only the error
	 * dialog is shown, and initialized stays false so onStart can try again. Window flags and
	 * features are set before initApp builds any content.
	 */
	public void onCreate(Bundle savedInstanceState) {
		MessageManager.isStarting = true;
		MscLogger.logAtLevel("MAIN", ">>>>>>>>>>>>>>>MSC onCreate<<<<<<<<<<<<<<", "I");

		// 如果sd卡不可用，显示出错提示画面
		if (!PlatformInfo.checkSDCard()) {
			showSdCardError();
		} else {
			initPlatform();// 应用页面初始化
			
			MainApplication.parseControlXml();
			MainApplication.parseGlobalXml();
			
			
			setFullScreen(MainApplication.fullScreen);
			initApp();
			registerNetReceiver();
		}
		
		MessageManager.isStarting = false;
	}


	public void setPlatformListener(io.dcloud.WebAppHost platformlistener) {
		this.platformListener = platformlistener;

	}

	public void putParam(String key, String value) {
		this.params.put(key, value);
	}

	/**
	 * A listener that returns true consumes the key. The menu key opens the menu but still goes on
	 * to the layout manager. A repeated key-down is treated as a long press; otherwise the event
	 * is copied and dispatched unless keys are suppressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (platformListener != null) {
			boolean handled = platformListener.onActivityEvent(ActivityEvent.OnKeyDown,new Object[] { keyCode, event });
			if (handled) {
				return handled;
			}
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){
			this.showMenu();
		}
		
		if(lastKeyEvent!=null&&lastKeyEvent.getKeyCode()==keyCode)
			return onKeyLongPress(keyCode, event);
		else{
			MscLogger.log("KeyEvent", "keydown keyCode:"+keyCode+";time:"+System.currentTimeMillis());
			lastKeyEvent = new KeyEvent(event);
			boolean result = false;
			if (!PlatformUtil.suppressKeys)
				result =  LayoutManager.getInstance().dispatchKeyDown(keyCode, event);
			return result;
		}
	}

	/**
	 * Returns true so the system shows the menu only while keys are not suppressed; the menu is
	 * kept so later code can fill it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (platformListener != null) {
			platformListener.onActivityEvent(ActivityEvent.OnCreateOptionMenu, menu);
		}
		if (!PlatformUtil.suppressKeys)
		{
			optionsMenu = menu;
			if (AppManager.currentApp != null && AppManager.currentApp.hasOptionsMenu())
				PlatformUtil.requestRepaint();
			return true;
		}
		
		return false;
	}

	/**
	 * Back from a stop after a finished init, GPS is toggled to match the saved state. With
	 * neither started nor ready set, allowed GPS is toggled; with only ready set, GPS that is not
	 * allowed is toggled.
	 */
	public void onStart() {
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onStart<<<<<<<<<<<<<<");
		
		MscLogger.log("Main","PlatformInfo的density"+PlatformInfo.density);
		
		foreground = true;
		if(initialized&&stopped ){
			//退出后再回到前台
			if (GpsManager.started) {
				if (!GpsManager.isGpsAllowed()) {
					GpsManager.toggleGps();
				}
				if (GpsManager.ready) {
					if (!GpsManager.isGpsAllowed()) {
						GpsManager.toggleGps();
					}
				} else if (GpsManager.isGpsAllowed()) {
					GpsManager.toggleGps();
				}
			} else if (GpsManager.ready) {
				if (!GpsManager.isGpsAllowed()) {
					GpsManager.toggleGps();
				}
			} else if (GpsManager.isGpsAllowed()) {
				GpsManager.toggleGps();
			}
		}

		// Fallback for a start whose init did not finish, such as after onCreate found no SD card.
		// It rebuilds the platform, layout and loading page but not the rest of initApp.
		if (PlatformInfo.checkSDCard()&&!initialized) {
			if(GpsManager.isGpsAllowed()){
				GpsManager.ready = true;
			}
			initPlatform();// 应用页面初始化
			LayoutManager.init(activity);//初始化整体布局管理器
			loadPage(loadingUrl);
			initialized = true;
		}
	}

	/**
	 * Params are replaced, not merged. Only String extras are kept, looked up by trimmed key: an
	 * extra under " id " is read as "id", and one with a null value is skipped.
	 */
	public void setIntentParams(Intent intent) {
		getParams().clear();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Set set = bundle.keySet();
			MscLogger.logDebug("Main setIntentParam set.size = "+set.size());
			for (Iterator it = set.iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (!StringUtil.isEmpty(key)) {
					String value = intent.getStringExtra(key.trim());
					if (value != null) {
						putParam(key.trim(), value);
					}
				}
			}
		}
	}

	public void clearMenu(Menu menu) {
		menu.clear();
		menuOpen = false;
		
		if (skipMenuRefresh)
			skipMenuRefresh = false;
		else
		{
		    PlatformUtil.hideCurrentPopup();
		}
	}

	/**
	 * Passes the repeated key to the layout manager as a key-up, or returns false while keys are
	 * suppressed.
	 */
	public boolean onKeyLongPress (int keyCode, KeyEvent event) {
		if (platformListener != null)
			platformListener.onActivityEvent(ActivityEvent.onKeyLongPress, new Object[] { keyCode, event });
		
		MscLogger.log("KeyEvent", "keypress keyCode:"+keyCode+";time:"+System.currentTimeMillis());
		
		return !PlatformUtil.suppressKeys ? LayoutManager.getInstance().dispatchKeyUp(keyCode, event) : false;
	}
	
	/**
	 * Clears lastKeyEvent so the next key-down counts as new. While keys are suppressed only the
	 * back key is handled, by sending a refresh message; any other key returns false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (platformListener != null) {
			boolean handled = platformListener.onActivityEvent(ActivityEvent.OnKeyUp,new Object[] { keyCode, event });
			if (handled) {
				return handled;
			}
			System.out.println("tjm onKeyDown" + handled);
		}
		
		if(keyCode == KeyEvent.KEYCODE_MENU){
			this.hideMenu();
		}
		
		MscLogger.log("KeyEvent", "keyup keyCode:"+keyCode+";time:"+System.currentTimeMillis());
		
		boolean result = false;
		
		if (lastKeyEvent != null)
			lastKeyEvent = null;
		
		
		//suppressKeys 为true时，只处理返回键
		if (PlatformUtil.suppressKeys) {
			result = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				PlatformUtil.sendRefreshMessage();
				
				result = true;
			}
		}
		else
			result = LayoutManager.getInstance().dispatchSpecialKey(keyCode, event);
		
		return result;
	}
	
	/**
	 * The APN session stays open when the user is leaving through PicViewActivity.
	 */
	public void onPause() {
		if(platformListener!=null){
			platformListener.onPause();
		}
		
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onPause<<<<<<<<<<<<<<");
		
		if (!PicViewActivity.exitingByUser)
			PlatformUtil.closeApnSession();
	}

	
	/**
	 * When the current app has alarmCovered set and another package is on top, a warning toast
	 * names the app. Packages that are not user apps get no warning. Neither does a package with a
	 * safeApp entry starting with its name plus a dot: top package p matches entry p.Launcher. Any
	 * failure is logged and the stop goes on.
	 */
	public void onStop() {
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onStop<<<<<<<<<<<<<<");
		
		try {
			if(AppManager.currentApp != null && AppManager.currentApp.alarmCovered && getActivity() != null) {
				String topActivityPkg =  ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE))
						.getRunningTasks(1).get(0).topActivity.getPackageName();
				if(!topActivityPkg.equals(getActivity().getPackageName())) {
					boolean sign = true;
					PackageInfo currentTopPackageInfo = getActivity().getPackageManager().getPackageInfo(topActivityPkg, PackageManager.GET_CONFIGURATIONS);
					// sign stays true when the package has no application info, so such a package
					// is still checked against safeApp.
					if(currentTopPackageInfo != null && currentTopPackageInfo.applicationInfo != null)
						sign = PlatformUtil.isUserApp(currentTopPackageInfo.applicationInfo);
					if(sign) {
						if(PlatformInfo.safeApp != null) {
							int length = PlatformInfo.safeApp.size();
							for(int i = 0;i < length;i++) {
								if(((String) PlatformInfo.safeApp.get(i)).startsWith(topActivityPkg + ".")) {
									sign = false;
									break;
								}
							}
						}
						if(sign)
							PlatformUtil.showToast("\n"+StringUtil.format(Strings.leaveWarningFormat,new String[]{AppManager.currentApp.appName})+"\n",getActivity());
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		stopped = true;
		
		foreground = false;
		
		if (mainDialogHolder != null) {
			mainDialogHolder.onStop();
		}
		
	}

	/**
	 * The current page is refreshed only when both PicViewActivity flags are set, and both are
	 * then cleared so it happens once. A new intent since the last resume is handled on a separate
	 * thread.
	 */
	public void onResume() {
		if (platformListener != null) {
			platformListener.onResume();
		}
		try {
			MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onResume<<<<<<<<<<<<<<");
			if (PicViewActivity.exitingByUser && PicViewActivity.restartRequested) {
				BasePage currentPage = FrameManager.getCurrentFrame();
				if (currentPage != null) {
					currentPage.refresh();
				}
				PicViewActivity.exitingByUser = false;
				PicViewActivity.restartRequested = false;
			}
			if (APNManager.apnSwitchEnabled) {
				APNManager manager = APNManager.getInstance();
				if (manager != null) {
					manager.refresh();
					if (apnChanged) {
						apnChanged = false;
						PlatformUtil.changeApn(APNManager.apnName);
						MscLogger.log("NET", "onresume apn change to the appoited");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MscLogger.logDebug("Mian OnResume isOnNewIntent = " + newIntentReceived);
		if (newIntentReceived) {
			new Thread(new ResumeRunnable(this)).start();
		}
	}

	/**
	 * Services are released in order. An exception skips the remaining releases, but finally still
	 * resets the static state despite the return in catch. The process is killed when neither the
	 * phone-state nor the message service is running, or whenever forceExit is set, because &&
	 * binds tighter than ||.
	 */
	public void onDestroy() {
		if (platformListener != null) {
			platformListener.onDestroy();
		}
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onDestroy<<<<<<<<<<<<<<");
		try {
			if (MusicService.getInstance() != null) {
				MusicService.getInstance().onDestroy();
			}
			WifiHelper.getInstance().release();
			LayoutManager.getInstance().reset();
			// mainDialogHolder may still be null here, for example after an init failure, so its
			// own try keeps the remaining teardown running.
			try {
				mainDialogHolder.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageManager.msgID = null;
			PlatformUtil.shutdown();
			PlatformUtil.cleanUp();
			PlatformInfo.isBootStart = false;
			PlatformInfo.netWorkInited = false;
			SqliteStore.close();
			HttpHelper.resetNetwork();
			SmsHandler.release();
			CallAdapter.stop();
			if (networkReceiver != null) {
				activity.unregisterReceiver(networkReceiver);
			}
			BaiduMapView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			PicViewActivity.exitingByUser = false;
			PicViewActivity.leavingForChild = false;
			PicViewActivity.restartRequested = false;
			PicViewActivity.destroying = false;
			activity = null;
			instance = null;
			appId = null;
			mainDialogHolder = null;
			receiverRegistered = false;
			netCheckPending = false;
			netAvailable = true;
			apnChanged = false;
			if (!PhoneStateService.isRunning && !MessageService.startService || PlatformUtil.forceExit) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
	
	/**
	 * Builds mainDialogHolder first, then cell, APN, language and database state, then starts it
	 * and passes the app id with the optional start url. A database failure is only logged, so the
	 * holder still starts. It ends the timer begun in initApp.
	 */
	public void initNetAndDb() {
		mainDialogHolder = MainApplication.create();
		
		MscLogger.logAtLevel("MAIN", "begin to initialize net parameters...", "I");
		PlatformInfo.initGsmCdmaCell();
		
		// 初始化可用的APN
		MscLogger.logAtLevel("MAIN", "begin to initialize apn...", "I");
		APNManager.getOrCreateInstance(activity).initialize();
		
		MscLogger.logAtLevel("MAIN", "begin to initialize SysLanguage...", "I");
		PlatformInfo.getSysLanguage();
		PlatformInfo.getSysLanguageCountry(activity);

		MscLogger.logAtLevel("MAIN", "MAIN-----> begin to initialize database...", "I");
		try{
			SqliteStore.initialize(activity.getApplicationContext());
			MscLogger.logAtLevel("MAIN", "begin to initialize MSCCORE...", "I");

		}catch (Exception e) {
			e.printStackTrace();
		}
		
	
		mainDialogHolder.onStart();
		String[] commands=null;
		if (startUrl!=null) {
			 commands = new String[]{startUrl};
		}
		mainDialogHolder.initialize(appId, commands);
		
		PlatformUtil.savePreferenceString("iconId", String.valueOf(ResourceIds.icon));
		MscLogger.stopTimer("");
	}
	
	/**
	 * 注册网络广播
	 */
	public void registerNetReceiver()
	{
		// receiverRegistered makes repeat calls do nothing until onDestroy clears it. checkNetwork
		// runs first so the network flags hold a value before any broadcast arrives.
		try{
			if (!receiverRegistered) {
				checkNetwork();
				receiverRegistered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				if(networkReceiver==null)networkReceiver = new NetworkStateReceiver(this);
				getActivity().registerReceiver(networkReceiver, filter);
			}
		}catch(Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Returns the live map, so callers see and cause the clears made by setIntentParams.
	 */
	public HashMap getParams() {
		return this.params;
	}


}

/*
 * Holds the settings and life cycle of one loaded app and routes its resource reads either to
 * packaged assets (appMode 0) or to the file system (any other mode). readConfig, reached through
 * restoreState, pull-parses global.xml into this object's fields and rebuilds the CSS file list
 * from SQLite. initNetwork calls readGlobalXml, which walks global.xml's child tags to set shared
 * static settings in other classes and write per-app SQLite tables. beforeOpen creates the
 * verifier and script binding that onStart uses; openHomePage and openLoginPage then push pages
 * onto pageStackHistory. onResume, stopApp and dispose tear this down. jsCache and cssRecord are
 * static, so they are shared by every instance.
 */
package com.calvolia.app;

import android.content.Intent;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.gps.BaiduGpsManager;
import com.calvolia.adapter.gps.OsGpsManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.callback.MscCore;
import com.calvolia.css.CssUtils;
import com.calvolia.css.StyleSource;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetWork;
import com.calvolia.net.TelecomConfig;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.service.RegexEngine;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.InfoCenterScreen;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.DateTimePicker;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.FrameWindow;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.InfoListLoader;
import com.calvolia.widget.ListItemCell;
import com.calvolia.widget.ListItemPanel;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MenuNode;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.PageLoader;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.Renderer;
import com.calvolia.widget.RemoteImage;
import com.calvolia.widget.LinkComponent;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.TabContainer;
import com.calvolia.widget.TextContainer;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.TreeView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WidgetContainer;
import com.calvolia.widget.ToolBar;
import com.calvolia.widget.ClickDispatcher;

import xml.impl.stream.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Most public fields are filled by readConfig (attributes of global.xml's tags) or readGlobalXml
 * (child elements of global.xml), so their values depend on which of the two has run.
 */
public class MscApplication {
	public static int status;
	/**
	 * Taken from MessageService.getNetConfig, or newly built for appId when that returns null;
	 * resetCookies later re-initialises or drops its cookie manager.
	 */
	public TelecomConfig netConfig;
	/**
	 * Set by setDialogPage only when its flag is true; stopApp and dispose clear it.
	 */
	public RequestTask dialogPage;
	/**
	 * Made true only by a thirdSDK tag in global.xml whose attribute of that name is "true";
	 * startSangfor and stopSangfor do nothing while it is false.
	 */
	private boolean sangfor = false;
	
	public boolean rerequest = false;
	/**
	 * Starts true and stopApp sets it true again; isRunning returns its negation.
	 */
	public boolean stopped = true ;
	/**
	 * Guard for requestAlt, so only one request is started until cancelRequests clears it.
	 */
	public boolean altRequested = false ;
	boolean initialized = false;
	public String title = "" ;
	/**
	 * 0 means resources come from packaged assets under appRoot; any other value means the file
	 * system. switchToFs sets 2, and onStart logs 2 as FS mode and any other value as JAR mode.
	 */
	public byte appMode = 2;
	public String homeHref = null ;
	/**
	 * The href of the home tag, "home.xml" when the attribute is absent, trimmed; getHomeData and
	 * isJsApp branch on its form.
	 */
	public String homePage = null;
	public String adId = null;
	public String name = null;
	public String appName = "  ";
	public String appId = null;
	public String appVersion = null;
	public boolean showSslProgress = true;
	/**
	 * Comma-separated list from the waitingstyle attribute, "number" by default; readConfig splits
	 * it into waitingStyles.
	 */
	public String waitingStyle = null;
	public String[] waitingStyles = null;
	public String customerName = null;
	public boolean showLogout = true;
	public String partnerId = null;
	public String defaultUrl = null;
	
	public boolean dialogTitle = false;
	/**
	 * Column 3 of the APPLICATION_ table for appId, parsed as a long; an unparsable value falls
	 * back to the current time.
	 */
	public long startTime = 0 ;
	/**
	 * Set from the defaulturl tag in readConfig: true when the readonly attribute is empty or
	 * "true", false for any other value.
	 */
	public boolean readOnly = false ;
	/**
	 * The same rule as readOnly, but read from the defaultapn element in readGlobalXml.
	 */
	public boolean readOnlyFlag = false;
	public String loginHref = null ;
	public String progressHref = null;
	public String fontFamily = null;
	public boolean loaded = false ;
	/* 应用图标URL */
	String appIcon = null ;
	public static boolean sticky = false ;
	public static boolean debugMode = false ;
	public static boolean ready = true ;
	/**
	 * Column 2 of the APPLICATION_ table, parsed with a fallback of 1.
	 */
	public int timeoutCount = 0;
	/**
	 * Set at the end of readConfig from hasMscDat, and only when the APPLICATION_ table was found
	 * and global.xml could be opened.
	 */
	public boolean cssLoaded = false;
	/**
	 * True only when column 1 of the APPLICATION_ table holds exactly "1".
	 */
	public boolean wordBreakFlag = false;
	/**
	 * Static map of script file cache entries, shared by all instances; onStart empties and
	 * refills it.
	 */
	private static HashMap jsCache = new HashMap() ;
	public String partnerName = "";
	public String themeName = "";

	public String website = "";
	public String telephone = "";
	public String supportText = "";
	public boolean hidden = false;
	public boolean locked = false;
	public boolean promoted = false;

	/**
	 * Starts from ScreenConfig.scaleMode; readConfig replaces it with ScreenConfig.parseSizeLevel
	 * of the system tag's fontsize, and isLargeScreen compares it with 2.
	 */
	public int fontSize = ScreenConfig.scaleMode;

	/**
	 * Static copy of fontFamily, so the value is visible without an instance; the last readConfig
	 * to run wins.
	 */
	public  static String fontFamilyName = null;
	public String loadingHref = null;
	public String autoLogin = null;
	/**
	 * Set by readGlobalXml to appsDataPath+appId+"/"; loadData prefixes it to names that start
	 * with "jsdata:".
	 */
	public String jsDataPath=null;
	public String appPath = null;
	public String appRoot = null;
	public String appDir = null;
	public String certTable = null;
	/**
	 * Cleared by onResume and stopApp, set through setEnabled or setLoginFlag.
	 */
	boolean enabled = false ;
	public String[] extraParams = null;
	public boolean wifiEnabled = false;
	public boolean confirmed = false;

    /**
     * Stays "" unless the defaultapn element has a non-empty apn value. readGlobalXml then formats
     * it from appName and reports "Default" as the current APN while it is empty.
     */
    public String apnName = "";
    public String apnValue = "";
    /**
     * Created by beforeOpen through createVerifier; onStart with verify set, handleBack and
     * verifyFlag dereference it, so beforeOpen must come first.
     */
    public MSCVerify verifier = null;
    
	public String direction = "ltr";
	public Object pageData = null ;

    /**
     * Both flags come from the fileselector tag's primarykey. "left" gives true/true, "right"
     * gives true/false, and any other value leaves both unchanged.
     */
    public boolean leftPrimary = false;
    public boolean primaryLeft = false;
    /**
     * Created by initNetwork; every use checks for null, so the cache calls do nothing before
     * initNetwork has run.
     */
    public AppCacheManager appCache = null ;
    /*皮肤名称*/
    public String themeMode = "msc";	
    public boolean alarmCovered;
	public boolean suspended = false;
	/**
	 * Read from global.xml only on Android; applyGpsPolicy treats "revert", "on" and any other
	 * value differently.
	 */
	public String gpsOnExit = "revert";
	public  boolean autoShow = false;
	public boolean secure = false;
	/**
	 * Pages opened through openPage, bottom to top; currentPage, findPage and closePages read it.
	 */
	private Stack pageStackHistory = null;
	public Object dataHolder = null;
	/**
	 * Ordered CSS file names for this app, persisted as a comma-joined row under
	 * appId+"_MSCCSSRECORD".
	 */
	public ArrayList cssFiles = new ArrayList();
	/**
	 * Collects the link hrefs of global.xml, each followed by a comma; restoreCssRecord rebuilds
	 * cssFiles from it.
	 */
	public StringBuffer cssBuffer = new StringBuffer();
	public static String cssRecord = null;
	/**
	 * Limited to "auto", "normal", "rotate270" or "rotateHorizon"; any other display orientation
	 * is replaced by "auto".
	 */
	public String orientation = "auto";
	public String remark = null;
	
	/**
	 * With appMode 0 the app is read from packaged assets under "apps/"+appPath. For example,
	 * appPath "demo/" gives appRoot "apps/demo/". Any other mode reads from
	 * appsPath+appPath. appDir is always appsPath+appId+"/". The preference written
	 * under appId is what onStart checks to decide on switchToFs.
	 */
	public MscApplication(String appId, String appPath, byte appMode) {
		this.appId = appId;
		this.appPath = appPath;
		this.appMode = appMode;
        appDir  = ScreenConfig.appsPath + this.appId + "/";
	    if(this.appMode == 0){
            appRoot = "apps/" + this.appPath;
            PlatformUtil.savePreferenceString(appId,AppManager.uncopyState);
        }else{
            
            PlatformUtil.savePreferenceString(appId,AppManager.copiedState);
            appRoot=ScreenConfig.appsPath + this.appPath;
        }
		// Created here so currentPage, findPage and openPage can use the stack without a null
		// check.
		pageStackHistory = new Stack();
	}
	
	/**
	 * 
	 * @Description:读取WORDTREAK设置
	 * @return String
	 */
	private String readWordBreakSetting() {
		// Returns "" when the shared WORDBREAK_MSC table has no row. setWordBreak("") leaves
		// wordBreak as it was, so applyWordBreak then changes nothing.
		String str = "";
		Object table = SqliteStore.ensureTable("WORDBREAK_MSC", true);
		if (SqliteStore.count(table) > 0) {
			str = SqliteStore.getText(table, 1);
		}
		return str;
	}
	
	/**
	 * 
	 * @Description: 读取css编号
	 * @return void
	 */
  	private void loadCssRecord(){
		// cssRecord is static, so it is cleared first and set only when this app's table has a row.
		cssRecord = null;
		// Same table name that saveSetting writes from saveCssRecord, clearCssRecord,
		// restoreCssRecord and readConfig, so the record is kept per appId.
		Object table = SqliteStore.ensureTable(appId+"_MSCCSSRECORD", true);
		if (table != null) {
			if (SqliteStore.count(table) > 0) {
				cssRecord = SqliteStore.getText(table, 1);
			}
			SqliteStore.reserved(table);
		}
	}  
  	
	/**
	 * 
	 * @Description:恢复COOKIES
	 * @return void
	 */
	private void resetCookies(){
		//恢复COOKIES
		if(netConfig != null && netConfig.mCookieManager != null)
		{
			// The cookie manager is kept and re-initialised only when the aps tag left both
			// service and boot true; in every other case it is dropped.
			if(MessageService.service==true && MessageService.boot==true)
			{	
				netConfig.mCookieManager.reInit();					
			}
			else
			{
				netConfig.mCookieManager = null;
			}			
		}	
	}

	/**
	 * 
	 * @Description:初始化并启动Sangfor
	 * @return void
	 */
	private void startSangfor() {
		// The service is created by class name through ServiceLocator and may be null when that
		// class cannot be loaded. Start and stop send the same release-then-find sequence with
		// different argument strings.
		if (sangfor) {
			RegexEngine service = (RegexEngine) ServiceLocator
					.createInstance("com.sangfor.vpn.SangSDKManager");
			if (service != null) {
				service.release(PlatformUtil.context);
				service.find(String.valueOf(1), null);
			}
		}
	}	

	/**
	 * 
	 * @Description:停止Sangfor
	 * @return void
	 */
	private void stopSangfor() {
		if (sangfor) {
			RegexEngine service = (RegexEngine) ServiceLocator
					.createInstance("com.sangfor.vpn.SangSDKManager");
			if (service != null) {
				service.release(PlatformUtil.context);
				service.find(String.valueOf(4), null);
			}
		}
	}	

	/**
	 * 
	 * @Description:初始化GPS
	 * @return void
	 */
	final void initGps() {
		// When location is not yet enabled, listeners are registered and a fix is requested with
		// ZeroResultListener; otherwise the location is sent to the server at once through
		// updateLocation.
		if (!BaiduGpsManager.isGpsEnabled()) {//判断GPS没有启用的情况下
			//注册GPS及百度定位监听器
			PlatformUtil.runGpsCommand((BackProcessor) null, "initGPS");
			// 发定位请求
			PlatformUtil.runGpsCommand(new ZeroResultListener(this), "start");
		} else {
			updateLocation();
		}
	}

	/**
	 * 
	 * @Description: 更新定位位置
	 * @return void
	 */
	final void updateLocation() {
		// Each missing value is sent as "-1"; for example, a null cell id gives cellid=-1. The GPS
		// command strings are not always the parameter names: "altitudes" fills the altitude
		// parameter. The task is handed to AppManager's srcProcessor with target "_blank".
		RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
		task.setKeepAlive(false);
		task.setName("?action=updateLocation");
		String cid = PlatformInfo.getCellID();
		task.addParam("cellid", cid == null ? "-1" : cid);
		String lac = PlatformInfo.getLac();
		task.addParam("lac", lac == null ? "-1" : lac);
		String longitude = (String) PlatformUtil.runGpsCommand((BackProcessor) null,
				"longitude");
		task.addParam("longitude", longitude == null ? "-1" : longitude);
		String latitude = (String) PlatformUtil.runGpsCommand((BackProcessor) null,
				"latitude");
		task.addParam("latitude", latitude == null ? "-1" : latitude);
		String altitude = (String) PlatformUtil.runGpsCommand((BackProcessor) null,
				"altitudes");
		task.addParam("altitude", altitude == null ? "-1" : altitude);
		String speed = (String) PlatformUtil.runGpsCommand((BackProcessor) null,
				"speed");
		task.addParam("speed", speed == null ? "-1" : speed);
		task.setTarget("_blank");
		AppManager am = AppManager.instance;
		am.srcProcessor.processHref(task);
	}

	/**
	 * 
	 * @Description:通知子元素
	 * @param container
	 * @param c
	 * @return void
	 */
	private static void notifyChildren(BasePage container,
			StyledView c) {
		// Re-applies styles to a view tree, always passing the topmost container so that rules
		// resolve against it. Container types yield a child list that is walked below; menu and
		// panel types style their items in place and return without a list.
		List list = null;
		if (c instanceof BasePage) {
			list = ((BasePage) c).entries;
		} else if (c instanceof ListItemCell) {
			ListItemCell cell = (ListItemCell) c;
			// A cell without contentView has no list, so only the cell itself gets styled.
			list = cell.contentView != null ? cell.contentView.entries : null;
		} else if (c instanceof TabContainer) {
			list = ((TabContainer) c).entries;
		} else if (c instanceof MenuNode) {
			ArrayList items = ((MenuNode) c).getTreeChildren();
			if (items != null) {
				int cnt = items.size();
				for (int i = 0; i < cnt; i++) {
					MenuNode item = (MenuNode) items.get(i);
					item.attachStyle(container, item.styleText);
				}
			}
		} else if (c instanceof ListItemPanel) {
			TreeView panel = ((ListItemPanel) c).getContent();
			// updateTailRange is called twice; only its tree children are styled, not the panel
			// itself.
			if (panel != null && panel.updateTailRange() != null) {
				ArrayList items = panel.updateTailRange().getTreeChildren();
				if (items != null) {
					int cnt = items.size();
					for (int i = 0; i < cnt; i++) {
						MenuNode item = (MenuNode) items.get(i);
						item.attachStyle(container, item.styleText);
					}
				}

			}
		} else if (c instanceof WidgetContainer) {
			list = ((WidgetContainer) c).entries;
		} else if (c instanceof TextContainer) {
			list = ((TextContainer) c).children;
		} else if (c instanceof MenuEntry) {
			ArrayList children = ((MenuEntry) c).children;
			// The children list of a MenuEntry is used without a null check, so each MenuEntry
			// passed here must have one. Nested entries recurse and are styled by their id as
			// text, not by their styleText.
			for (int i = 0; i < children.size(); i++) {
				MenuEntry child = (MenuEntry) children.get(i);
				child.attachStyle(container, child.id + "");
				if (child.children != null && child.children.size() > 0) {
					notifyChildren(container, child);
				}
			}
		}
		// 所有元素都以最上层的container作为参数
		c.attachStyle(container,c.styleText);
		// 菜单等元素没有子元素列表
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			StyledView v = (StyledView) list.get(i);
			// A combo box is styled, then its dropdown tree is handled as a new root, though with
			// the same top container.
			if (v instanceof TreeComboBox) {
				v.attachStyle(container,v.styleText);
				TreeComboBox comboBox = (TreeComboBox) v;
				if (comboBox.host != null && comboBox.host.getContent() != null) {
					notifyChildren(container, comboBox.host.getContent()
							.updateTailRange());
				}
			}
			else if(v instanceof PhoneBookComponent){
				PhoneBookComponent temp = (PhoneBookComponent) v;
				temp.attachStyle(container,temp.styleText);
			}
			else if (v instanceof ToolBar) {
				// 工具栏不处理
			} else if (v instanceof WidgetContainer || v instanceof TextContainer) {
				notifyChildren(container, v);
			} else if (v instanceof LinkComponent) {
				// Text runs (spans) are left alone.
			} else if (v instanceof AbstractComponent) {
				v.attachStyle(container,v.styleText);
			}
		}
	}
	

	/**
	 * Keeps a single-row table: row 1 is updated when present, otherwise inserted. For example,
	 * saveSetting("x_MSCCSSRECORD", "a.css,") twice leaves one row holding "a.css,".
	 */
	public static void saveSetting(String id ,String result)
	{
		Object table = SqliteStore.ensureTable(id, true);	

		if(table != null)
		{		
			if (SqliteStore.count(table) > 0) 
			{
				SqliteStore.updateValue(table, 1, result);
			}
			else
			{
				SqliteStore.insertValue(table,result);
			}
			SqliteStore.reserved(table);		
		}
	}

	/**
	 * 
	 * @Description:打开应用界面（）
	 * @param xml
	 * @param src
	 * @param command
	 * @param destroy
	 * @return boolean
	 */
	private boolean openPage(String xml, byte src, String command,
			boolean destroy) {
		// The page on the current app stack, when there is one, is used as the outgoing page
		// instead of the UI manager's frame.
		Stack stack = AppManager.getCurrentStack();
		BasePage top = UiManager.getCurrentFrame();
		top = stack.size() > 0 ? (BasePage) stack.peek() : top;
		if (UiManager.getInstance().mainQueue != null) {
			UiManager.getInstance().mainQueue.clear();
		}
		if (PopupManager.currentPopup != null) {
			PopupManager.hideCurrent();
		}
		boolean ret = false;
		BasePage p = null;
		// Without destroy, a page in the history whose transitionType equals src is reused instead
		// of built again; with destroy the history is emptied first, so a new page is always
		// built.
		if (!destroy) {
			int cnt = pageStackHistory.size();
			for (int i = 0; i < cnt; i++) {
				p = (BasePage) pageStackHistory.elementAt(i);
				if (p.transitionType == src) {
					break;
				}
				p = null;
			}
		} else {
			pageStackHistory.clear();
		}
		// Only local page names are built here. A URL, or a reused page, skips the load, and a URL
		// leaves p null so the empty page is queued below.
		if (p == null && !StringUtil.isUrl(xml)) {
			Object cntElement = loadData(xml, false);
			String type = XmlUtil.getAttributeOrDefault(cntElement, "type",
					"form");
			// Pages of type "servermsg" go to MscCore as a resource and count as success without
			// opening any frame.
			if (type.equals("servermsg")) {
				MscCore.getInstance().loadResource(cntElement, null);
				return true;
			}
			// html and htm names become a FrameWindow; anything else goes through
			// FrameManager.createFrame.
			if (xml.endsWith(".html") || xml.endsWith(".htm")) {
				p = new FrameWindow(null, xml, (byte) 18);
			} else {
				p = FrameManager.createFrame(cntElement, xml, src, null);
			}

			// Only the login path (src 0 from openLoginPage) gets the shared ClickDispatcher as
			// its command listener.
			if (src == 0) {
				p.setCommandListener(ClickDispatcher.getInstance());
			}
		}
		if (p == null) {
			UiManager.getInstance().enqueueLoad(Strings.emptyPage, false, null,
					(byte) 1, false);
		} else {
			// The frame switch runs only when UiManager.isFrameClosed returns true for the
			// outgoing page; the steps after it run whenever a page was obtained.
			if(UiManager.isFrameClosed(top)) {
				UiManager.switchFrame(stack, top, pageStackHistory, p, command);
			}
			InfoCenterScreen.unreadCount = 0; 
			FrameManager.getInstance().ensureScreenLayout();
			ret = true;			
			InfoListLoader.getInstance().loadInfoList(
					AppManager.currentApp.appId, true);
			FrameManager.getInstance().pageState.dataHandle = InfoListLoader
					.getInstance().data;

		}
		// True only when a page was obtained; the servermsg branch also returns true early.
		return ret;
	}

	/**
	 * 
	 * @Description:保存CSS记录
	 * @return void
	 */
	private void saveCssRecord(){		
		// Each pending file is moved to the end of cssFiles and its sheet is parsed again. For
		// example, cssFiles [a.css, b.css] with pending [a.css] becomes [b.css, a.css].
		if(pendingCss!=null)
		{
			for(String cssFile:(ArrayList<String>) pendingCss){
				if(cssFiles!=null)
				{
					for(int i=0;i<cssFiles.size();i++)
					{
						if(cssFile.equals(cssFiles.get(i))){
							cssFiles.remove(i);
						}
					}
				}
				cssFiles.add(cssFile);
				// The old sheet is removed before the reload, so a file that has become empty ends
				// up with no sheet at all.
				if(CssUtils.hasSheet(cssFile)){
					CssUtils.getSheets().remove(cssFile);
				}
				String content=StringUtil.readText(cssFile);
				if(!StringUtil.isEmpty(content)){
					Object element=CssUtils.createSheet(null, null, null);
					CssUtils.loadInto(element, content);
					CssUtils.putSheet(cssFile, element);
				}
			}
		}
		// The record ends with a comma, as in "b.css,a.css,"; String.split drops the trailing
		// empty piece when readConfig splits it.
		StringBuffer sb = new StringBuffer();
		if(cssFiles!=null)
		{
			for(int i=0;i<cssFiles.size();i++)
			{
				sb.append(cssFiles.get(i)).append(",");
			}
		}
		saveSetting(appId+"_MSCCSSRECORD",sb.toString());		
	}

	/**
	 * 
	 * @Description:获取jsCache
	 * @return HashMap
	 */
	public static HashMap getJsCache(){
		return jsCache;
	}

	/**
	 * 
	 * 设置APP标志
	 * 
	 * @param flag
	 *            ：标志名字
	 * @param value
	 * @return void
	 * 
	 */
	public static void setAppFlag(String flag, boolean value)
	{
		// Writes only into an existing row: when the table has no row, nothing is stored.
		// readConfig reads the table named with appId in this pattern and treats row 1 text "1" as
		// wordBreakFlag.
		StringBuffer sb = new StringBuffer();
		sb.append("APPLICATION").append('_').append(flag);
		Object table = SqliteStore.ensureTable(sb.toString(), false);
		if(table != null)
		{		
			if (SqliteStore.count(table) > 0) 
			{
				SqliteStore.updateValue(table, 1, value?"1":"0");
			}
			SqliteStore.reserved(table);		
		}
	}

	/**
	 * @Description:内部读取Element数据
	 * @param resName
	 * @param global
	 * @return Object
	 */
	private Object loadElementData(String resName, boolean global) {
		// In asset mode, non-global names are opened as assets; global names and every name in
		// file mode are opened as files. Any failure is logged and returns null, and both the
		// stream and the file handle are closed in finally.
		InputStream input = null;
		Object reader = null;
		Object element = null;
		try {
			long time = System.currentTimeMillis();
			if (appMode == 0 && !global) {
				input =PlatformUtil.openAsset(resName);
				element = StringUtil.readStream(input);
				MscLogger.log("getElementData0","jar mode path:"+resName+" time:"+(System.currentTimeMillis()-time));
			} else {
				reader = FileUtil.openFile(resName);
				if (reader != null) {
					input = FileUtil.openStream(reader);
					element = StringUtil.readStream(input);
					MscLogger.log("getElementData0","sdcard mode path:"+resName+" time:"+(System.currentTimeMillis()-time));
				}
			}
		} catch (Throwable e) {
			MscLogger.logDebug("getElementData0 msg：" + e.getMessage());
		} finally {
			IoUtil.close(input);
			try {
				FileUtil.closeFile(reader);
			} catch (IOException e) {
			
				e.printStackTrace();
			}
		}
		return element;
	}
	
	/**
	 * Only "break" and "no" change the flag. readConfig's default "false", or any other text,
	 * leaves the current value.
	 */
	private void setWordBreak(String mode) {
		if ("break".equals(mode)) {
			wordBreak = true;
		} else if ("no".equals(mode)) {
			wordBreak = false;
		}
	}

	/**
	 * @param mode
	 */
	private void saveWordBreak(String mode) {
		// WORDBREAK_MSC has no app id in its name, so every app reads and writes the same row.
		Object table = SqliteStore.ensureTable("WORDBREAK_MSC", true);
		if (SqliteStore.count(table) > 0) {
			SqliteStore.updateValue(table,1, mode);
		} else {
			SqliteStore.insertValue(table, mode);
		}
	}
	
	/**
	 * File names waiting for saveCssRecord, kept in order without duplicates.
	 */
	ArrayList pendingCss = null;
	/**
	 * Accepts only names ending in ".css" that exist under the current app's id. A repeated name
	 * is moved to the end of the list, and false is returned on IOException or when the name is
	 * not accepted.
	 */
	private boolean addCssFile(String file) {
		try {
			if (file.endsWith(".css")
					&& FileUtil.exists(StringUtil.joinPath(AppManager.currentApp.appId,
							file))) {
				if(pendingCss==null)
				{
					pendingCss=new ArrayList();
				}
				else
				{
					for(Iterator i=pendingCss.iterator();i.hasNext();){
						if(file.equals((String)i.next())){
							i.remove();
						}
					}
				}
				pendingCss.add(file);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void restoreState() {
			readConfig();
	}

	/**
	 * 初始化assets网络配置
	 */
	public boolean initNetwork() {
		// Network state is reset before global.xml is read again, so readGlobalXml can apply the
		// network tag's retry count and timeout. The network check runs only after that.
		APNManager.reset();
		PlatformUtil.clearCaches();
		MscMain.resetNetFlag();
		NetWork.reInitReadTimeout();
		SettingsStore.resetDownloadMode();
			readGlobalXml();
		MscMain.checkNetwork();
        // A new cache manager replaces any earlier one on each call; the index is then loaded when
        // either installer check finds an archive for appId.
        appCache = new AppCacheManager(appId);
        if(MscuInstaller.hasMscu(appId) || MscuInstaller.mscuExists(appId)){
        	MscuInstaller.loadMscuIndex(appId);
        }
		return true;
	}

	public void onPause() {
		
	}

	/**
	 * Stops the app first, then releases the verifier and saves the request cache map.
	 */
	public void dispose() {
		stopApp();
		dialogPage = null ;
		if(verifier != null){
			DrawableCache.getInstance().release(verifier);
			verifier.dispose();
			verifier = null ;
		}
        if(appCache != null){
        	appCache.saveCacheMap();
        }
	}
	
	/**
	 * Runs the cleanup for leaving the app. It closes all pages, drops the script binding so
	 * initDataLoader builds a new one, stops the message service unless it runs at boot, and saves
	 * the request cache.
	 */
	public void onResume() {
		applyGpsPolicy();
		closePages();
		suspended = false ;
		enabled = false;
		// networkState -1 is written only when NetManager reports its service as not started.
		if(!NetManager.isStartedService()){
			HttpHelper.networkState = -1 ;
		}
		ScriptBridge.reset(dataLoader);
		dataLoader = null ;
		if(MessageService.service == true && MessageService.boot == false)
		{
			NetManager.stopMsgService();
		}		
		resetCookies();
        if(appCache != null){
        	appCache.saveCacheMap();
        }
        PlatformUtil.clearAssetCache();
        stopSangfor();
	}

    /**
     * Walks bottom to top, ends each page's transition with its own type, disposes it, then
     * empties the stack.
     */
    public void closePages(){
		if(pageStackHistory != null){
			int cnt = pageStackHistory.size();
			for(int i = 0;i < cnt;i++){
				BasePage p = (BasePage) pageStackHistory.elementAt(i);
				p.exitFrame(p.transitionType);
				p.dispose();
			}
			pageStackHistory.removeAllElements();
		}
	}

	/**
	 * Null on an empty history; topPage returns the same value.
	 */
	public BasePage currentPage() {
		return pageStackHistory.isEmpty() ? null
				: (BasePage) pageStackHistory.peek();
	}
	
	public Stack pageHistory()
	{
		return pageStackHistory;
	}

	public BasePage topPage() {
		return currentPage();
	}
	
    public boolean isSangfor()
    {
    	return sangfor;
    }
    /**
     * -1 when there is no verifier; otherwise its signState as an int.
     */
    public int verifyCode(){
    	MscLogger.logDebug("Application.verify is null"  + (verifier == null ? " right":" wrong"));
    	return verifier != null ? (int) verifier.signState:-1;
    }
    
	public boolean verifyFlag(){
		return verifier.overdue;
	}

	/**
	 * The task is created once and kept; each call that passes the guard starts a new HrefThread
	 * with this app.
	 */
	public void requestAlt() {
		if (altRequested) return ;
		altRequested = true;
		if (altPage == null) {
			altPage = RequestFactory.createTask(appId);
			altPage.setKeepAlive(false);
			altPage.setType("ALT");
			altPage.active = false;
		}
		altPage.setFollowRedirect(true);
		new HrefThread(this).start();
	}

	// 发送POL请求
	public void requestPol() {
		AppManager am = AppManager.instance;
		if(polPage != null && am != null && am.srcProcessor != null){
			NetManager.cancelRequest(polPage,true);
			DrawableCache.getInstance().release(polPage);
		}
		// Each poll is a new task with flags 2, caching off and no keep-alive; it is sent only if
		// the processor is present.
		polPage = RequestFactory.createTask(appId);
		polPage.setType("POL");
		polPage.setFlags(2);
		polPage.setCacheEnabled(false);
		polPage.setKeepAlive(false);
		polPage.active = false;
		// Cell id and lac are attached only to the first poll after cellChanged is set. The flag
		// is then cleared, so later polls omit them.
		if(ScreenConfig.cellChanged){
			polPage.addParam("cellid", ScreenConfig.getCellId());
			polPage.addParam("lac", ScreenConfig.getLac());
			ScreenConfig.cellChanged = false ;
		}
		if(am != null && am.srcProcessor != null){
			am.srcProcessor.processHref(polPage);
		}
	}

	public RequestTask altPage;
	public RequestTask polPage;
	
	/**
	 * GPS is stopped and running cleared before the join, so the thread can finish; stopThread is
	 * nulled only after a join that did not throw, and only then can startRefresh start another
	 * thread.
	 */
	public void stopThreadRun() {
		if (stopThread != null) {
			try {
				PlatformUtil.runGpsCommand((BackProcessor) null, "stop");
				running = false;
				stopThread.join();
				stopThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Clearing altRequested lets requestAlt start a new request later.
	 */
	public void cancelRequests() {
		if (altPage != null) {
			NetManager.cancelRequest(altPage,true);
			DrawableCache.getInstance().release(altPage);
			altPage = null ;
			altRequested = false;
		}
		if(polPage != null){
			NetManager.cancelRequest(polPage,true);
			polPage = null ;
		}
	}
	
	/**
	 * 清除css记录
	 */
	public void clearCssRecord(){
		// Stores an empty record. On the next readConfig the link tags of global.xml then fill
		// cssFiles again.
		if(cssFiles!=null)
		{
			cssFiles.clear();
			saveSetting(appId+"_MSCCSSRECORD","");
		}

	}
	
	/**
	 * 恢复css记录
	 */
	public void restoreCssRecord(){
		// Rebuilds cssFiles from the hrefs collected from global.xml's link tags and stores the
		// same text as the record.
		if(cssBuffer != null){
			String[] cssRecord = cssBuffer.toString().split(",");
			cssFiles.clear();
			for(int i=0;i<cssRecord.length;i++){
				cssFiles.add(cssRecord[i]);
			}
			saveSetting(appId+"_MSCCSSRECORD",cssBuffer.toString());
		}	
	}
	
	/**
	 * Only a current frame that is a Page is refreshed: loaded URLs are restored, every CSS file
	 * of its panel is applied again, the whole tree is restyled with the frame as root, and the
	 * navigator is redrawn.
	 */
	public void refreshBackground(){
		BasePage frame = FrameManager.getCurrentFrame();
		if(frame != null && frame instanceof Page){
			if(frame.panel != null){
				frame.panel.restoreLoadedUrls();
				if(frame.panel.cssFiles != null){
					for(int i=0;i<frame.panel.cssFiles.size();i++){
						frame.panel.addStyle(null, null, (String)frame.panel.cssFiles.get(i));
					}
				}
			}
			notifyChildren(frame,frame);
			Navigator.refresh((Page)frame);
		}
	}

	/**
	 * Asset mode returns null at once for non-global names. Otherwise the file is loaded into
	 * target when target is a RemoteImage, else into a new document; errors are logged and
	 * whatever doc holds is returned.
	 */
	public RemoteImage loadDocument(String xml, boolean global, Object target) {
		RemoteImage doc = null;
		try {
			if (appMode == 0 && !global) {
				return doc;
			} else {
				Object reader = FileUtil.openFile(xml);
				if (reader != null) {
					InputStream input = null;
					try {
						input = FileUtil.openStream(reader);
						if(target instanceof RemoteImage){
							doc = (RemoteImage)target;
							doc.loadNamedStream(input, xml);
						}else{
							doc = PageLoader.loadFromStream(input,xml);
						}
					} finally {
						IoUtil.close(input);
						FileUtil.closeFile(reader);
					}
				}
			}
		} catch (Throwable e) {
			MscLogger.logDebug("getElementData0 msg：" + e.getMessage());
		}
		return doc;
	}

	/**
	 * Backslashes become slashes first. Assets are read from "apps/"+appPath+name; files use the
	 * name as is when it starts with PlatformInfo.rootDisk, and otherwise resolve it under appDir.
	 * Any failure returns null.
	 */
	public Object loadImageData(String pName, boolean global) {
		InputStream input = null;
		try {
			if(pName.indexOf("\\") > -1){
				pName = pName.replace('\\', '/');
			}
			if (appMode == 0 && !global) {
				StringBuffer sb = new StringBuffer();
				sb.append("apps/").append(appPath).append(pName);
				input=PlatformUtil.openAsset(sb.toString());
			} else {
				Object reader = FileUtil.openFile(pName.startsWith(PlatformInfo.rootDisk) ? pName : FileUtil.resolvePath(appDir) + pName);
				input = FileUtil.openStream(reader);
				FileUtil.closeFile(reader);
			}
			if (input != null) {
				return Renderer.decodeImage(input,pName);
			}
		} catch (Throwable e) {
			MscLogger.log("MSCApplication", "getImageData :" + pName
					+ e.toString());
		} finally {
			IoUtil.close(input);
		}

		return null;
	}

	/**
	 * Always reads appRoot+file, whatever the mode, and returns null after logging any exception.
	 */
	public RemoteImage loadLocalDocument(String file) {
		RemoteImage doc = null;
		try {
			doc = PageLoader.load(appRoot + file);
		} catch (Throwable e) {
			MscLogger.logException(e);
		}
		return doc;
	}

	/**
	 * Null in gives null out. With useAppMode, "jsdata:" names are read from the data path: each
	 * colon becomes a slash, so "jsdata:a.xml" reads jsDataPath+"jsdata/a.xml" as a global file.
	 * "res:" names are read as assets, and all other names are read from appRoot.
	 */
	public Object loadData(String pFName, boolean useAppMode) {
		
		if(pFName == null) return null ;
		if(pFName.indexOf("\\") > -1){
			pFName = pFName.replace('\\', '/');
		}
		Object result = null;
		if (useAppMode && pFName.startsWith("jsdata:")) {
			pFName = pFName.replace(':', '/');
			result = loadElementData(jsDataPath + pFName, true);
		} else if(pFName.startsWith("res:")){
			InputStream is = PlatformUtil.openAsset(pFName.substring(pFName.indexOf(":")+5));
			result = is != null ? StringUtil.readStream(is) : null;
			try {
				if (is != null) is.close();
			} catch (IOException e) {	
				e.printStackTrace();
			}
		}else {
			result = loadElementData(appRoot + pFName, false);
		}
		return result;
	}
	
	public ArrayList getCssFiles() {
		return cssFiles;
	}

	/**
	 * 启动更新线程
	 * 
	 * @param seconds
	 */
	public void startRefresh(int seconds) {
		// Does nothing while a refresh thread exists; seconds is passed to RefreshThread
		// unchanged.
		if (stopThread == null) {
			running = true;
			stopThread = new RefreshThread(this,seconds);
			stopThread.start();
		}
	}

	/**
	 * Does nothing before initNetwork has created appCache.
	 */
	public void removeRequest(RequestTask req) {
        if(appCache != null){
        	appCache.removeRequest(req);
        }
	}
	
	/**
	 * 保存Request
	 * @param req
	 */
	public void saveRequest(RequestTask req) {
        if(appCache != null){
        	appCache.save(req);
        }
	}

	/**
	 * @return InputStream
	 */
	public InputStream getGlobalElementStream(String file) {
		// File mode reads appsPath+appId+"/"+file, whatever appPath is. Asset mode tries
		// "apps/"+appPath first, then AppManager.sharedDir when it is set. Null is returned on
		// failure, and the caller must close the stream.
		InputStream input = null;
		try {
			StringBuffer buffer = new StringBuffer();
			if (appMode != 0) {
				buffer.append(ScreenConfig.appsPath).append(appId)
						.append('/').append(file).toString();
				Object reader = FileUtil.openFile(buffer.toString());
				input = FileUtil.openStream(reader);
			} else {
				buffer.append("apps/").append(appPath).append(file);
				input = PlatformUtil.openAsset(buffer.toString());
				// 从APP中获取文件失败，则从shared目录中找
				if (input == null &&
					!StringUtil.isEmpty(AppManager.sharedDir)) {
					buffer.setLength(0);
					buffer.append("apps/").append(AppManager.sharedDir)
							.append(file);
					input = PlatformUtil.openAsset(buffer.toString());
				}
			}
		} catch (Throwable e) {
			MscLogger.logDebug("MSCApplication getGlobalElementStream msg:"
					+ e.getMessage());
		}
		return input;
	}

	public void handleBack(BackProcessor listener) {
		// The listener's processBack runs only when signState is anything other than 1 after
		// verification starts.
		verifier.startSignVerify(false);
		if(verifier.signState != 1){
			listener.processBack(null);
		}
	}

	/**
	 * Values other than "break" or "no" are still stored, but leave the in-memory flag unchanged.
	 */
	public void applyWordBreakSetting(String mode) {
		setWordBreak(mode);
		saveWordBreak(mode);
	}

	public void setEnabled(boolean flag) {
		this.enabled = flag ;
	}

	public boolean isShowSslProgress() {
		return showSslProgress;
	}

	/**
	 * The path is used as given, with no app directory added: a file path in file mode, an asset
	 * path in asset mode. Null on failure.
	 */
	public InputStream getFileInputStream(String file) {
		InputStream input = null;
		try {
			if (appMode != 0) {
				Object reader = FileUtil.openFile(file);
				input = FileUtil.openStream(reader);
			} else {
				input = PlatformUtil.openAsset(file);
			}
		} catch (Throwable ex) {
			MscLogger.logDebug("MSCApplication getFileInputStream msg:"
					+ ex.getMessage());
		}
		return input;
	}

	public boolean isWordBreak() {
		return wordBreak;
	}

	/**
	 * 
	 * @Description:打开首页
	 * @param command
	 * @param destroy
	 * @return boolean
	 */
	public boolean openHomePage(String command, boolean destroy) {
		// Passes src 1, which openPage uses to find a page to reuse in the history.
		return openPage(homePage, (byte) 1, command, destroy);
	}


	public void setDialogPage(boolean onlyRel, RequestTask task){
		if(onlyRel){
			dialogPage = task;
		}else{
			dialogPage = null ;
		}
	}

	/**
	 * 
	 * @Description:启动应用
	 * @param args
	 * @param flag
	 * @param verify
	 * @return void
	 */
	public void onStart(String[] args, boolean flag, boolean verify) {
		// The copy-state preference is checked before anything else loads, so a copied app reads
		// from appsPath+appId+"/" from this point on.
		if (verify) {
			verifier.startSignVerify(true);
		}
		if (StringUtil.isEqual(PlatformUtil.getPreferenceValue(appId), AppManager.copiedState)) {
			switchToFs();
		}
		if (appMode == 2) {
			MscLogger.log("applist", appId + " run in FS mode!");
		} else {
			MscLogger.log("applist", appId + " run in JAR mode!");
		}
		// dataLoader is the binding made by initDataLoader, which beforeOpen calls.
		ScriptBridge.start(dataLoader, args);
		// jsCache is static and shared by all instances. It is emptied on every start and then
		// refilled from the SQLite rows for MainApplication.currentAppDir, using column 1 as the key and
		// column 2 as the value. Null rows are skipped.
		jsCache.clear();
		if (SqliteStore.isAvailable() && !PlatformUtil.skipJsCache) {
			String where = AppManager.appIdKey + "=?";
			ArrayList list = SqliteStore.query("MSC_JS_FILECACHE", AppManager.cacheKeys, where,
					new String[]{MainApplication.currentAppDir}, null, null, null,
					new String[]{"String", "String", "String"});
			// The query result is used without a null check, so SqliteStore.query must return a
			// list here.
			MscLogger.logDebug("MSCApplication onStart: jsListSize=" + list.size());
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Object[] row = (Object[]) list.get(i);
					if (row != null) {
						jsCache.put(row[1].toString(), row[2].toString());
					}
				}
			}
		}
		// Ads are started only for a non-empty adId from the ad tag.
		if (adId != null && !"".equals(adId)) {
			PlatformUtil.initAd();
		}
		AppManager.downloadManager.handleCommand("loadapptask", appId);
		AppManager.uploadManager.startUpload(appId, false);
		// pbs_boot comes from the pbs element read by readGlobalXml, so the phone state service
		// starts only after that has run.
		if (PhoneStateService.pbs_boot) {
			Intent intent = new Intent(PlatformUtil.context, PhoneStateService.class);
			PlatformUtil.context.startService(intent);
			PhoneStateService.isRunning = true;
		}
	}

	/**
	 * Produces the two strings that setWordBreak accepts, so the value round-trips.
	 */
	public String wordBreakValue() {
		return wordBreak ? "break" : "no";
	}

	/**
	 * An empty name gives false. Asset mode checks the app's own folder, then the shared folder;
	 * file mode checks only appsPath+appId+"/"+name.
	 */
	public boolean hasElement(String name){
		boolean flag = false;
		try{
			if(StringUtil.isEmpty(name)) return flag;
			if(appMode == 0){
				flag = PlatformUtil.isExistInAssets("apps/"+appPath+name);
				if(flag == false && !StringUtil.isEmpty(AppManager.sharedDir)){
					flag = PlatformUtil.isExistInAssets("apps/"+AppManager.sharedDir+name);
				}
			}else{
				flag = FileUtil.exists(ScreenConfig.appsPath + appId + "/" +name);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 
	 * @Description:打开登录界面
	 * @param command
	 * @param destroy
	 * @return boolean
	 */
	public boolean openLoginPage(String command, boolean destroy) {
		// src 0 marks the login path, which gets the ClickDispatcher listener when the page is
		// built.
		return openPage(loginHref, (byte) 0, command, destroy);
	}

	/**
	 * @param pageId
	 * @return Page
	 */
	public BasePage findPage(String pageId) {
		if (pageId == null) {
			return null;
		}
		// Searches from the top down, so when two pages share an id the newest one is returned.
		for (int i = pageStackHistory.size() - 1; i >= 0; i--) {
			BasePage _page = (BasePage) pageStackHistory.elementAt(i);
			if (StringUtil.equalsText(pageId, _page.id)) {
				return _page;
			}
		}
		return null;
	}

	public void applyWordBreak() {
		this.setWordBreak(readWordBreakSetting());
	}

	/**
	 * Builds the binding only once; onResume nulls it, so the next call builds a new one.
	 */
	void initDataLoader() {
		if (this.dataLoader == null) {
			this.dataLoader = ScriptBridge.createBinding(this, this.appId);
		}
	}
	
	/**
	 * The record is saved only when addCssFile accepted the file.
	 */
	public boolean addCss(String file) {
		boolean flag = addCssFile(file);
		if (flag) {
			saveCssRecord();
		}
		return flag;
	}

	/**
	 * Returns appPath, which switchToFs rewrites to appId+"/".
	 */
	public String getAppName() {
		return appPath;
	}

	public String getAppRoot() {
		return appRoot;
	}

	/**
	 * Script binding passed to ScriptBridge.start in onStart and ScriptBridge.reset in onResume.
	 */
	public  Object dataLoader = null;

	/**
	 * Keeps the old path in previousPath. For example, appId "a1" gives appPath "a1/" and appRoot
	 * appsPath+"a1/".
	 */
	public void switchToFs() {
		this.appMode = 2;
		this.previousPath = this.appPath;
		this.appPath = this.appId + "/";
		this.appRoot = ScreenConfig.appsPath + this.appPath;
	}

	private Thread stopThread = null;
	/**
	 * Set true by startRefresh and cleared by stopThreadRun before its join.
	 */
	boolean running = true;
	public RecursiveFileObserver pageStack = null ;
	private boolean wordBreak = false;
	public String previousPath = "" ;

	public byte getAppMode() {
		return this.appMode;
	}
	
	/**
	 * A URL home page is returned as the string itself; a name such as "home.xml" is loaded and
	 * parsed through loadData.
	 */
	public Object getHomeData() {
		return homePage == null ? null : StringUtil.isUrl(homePage) ? (Object)homePage
				: loadData(homePage, false);
	}

	/**
	 * Hrefs starting with "?" or "http" are returned as strings, for example "?action=login"; any
	 * other value is loaded as a local page.
	 */
	public Object getLoginData() {
		return loginHref == null ? null : loginHref.startsWith("?") || loginHref.startsWith("http")? (Object)loginHref : loadData(loginHref, false);
	}

	
	public Object getProgressData(){
		return progressHref == null ? null : progressHref.startsWith("?") || progressHref.startsWith("http")? (Object)progressHref : loadData(progressHref, false);
	}


	public void readGlobalXml() {
		// global.xml is read through loadData from appRoot; when it is missing, none of the
		// settings below change.
		Object elem = loadData("global.xml", false);
		if (elem != null) {
			jsDataPath = ScreenConfig.appsDataPath + appId + "/";
			certTable = "_cert_table";
			String key = "DATE_FORMAT_"+appId;
			// A date format saved earlier for this app wins over the attribute. Either value is
			// used and saved back only when HtmlBuilder.isFrameTarget accepts it.
			String fmt = PlatformUtil.getPreferenceValue(key);
			if(StringUtil.isEmpty(fmt)){
				fmt = XmlUtil.getAttribute(elem, Strings.dateFormatAttr);
			}
			if(HtmlBuilder.isFrameTarget(fmt)) {
				DateTimePicker.dateFormat = fmt ;
				PlatformUtil.savePreferenceString(key,fmt);
			}
			// Default download folder; a setting element with a valid savedir replaces it later in
			// the loop.
			SettingsStore.downloadDir = PlatformInfo.rootDisk + ScreenConfig.hardwareModel + "DOWNLOAD/";
			// All five flags start true on each read, so a menu element from an earlier app does
			// not leave them switched off.
			FrameManager.recycleEnabled = true;
			FrameManager.pendingEnabled = true;
			FrameManager.commandEnabled = true;
			FrameManager.logEnabled = true;
			FrameManager.preloadEnabled = true;
			Object dialogData = null;
			int cnt = XmlUtil.getChildCount(elem);
			for (int i = 0; i < cnt; i++) {
				Object ele = XmlUtil.getChild(elem, i);
				if(!XmlUtil.isElement(ele)) continue;
				String tag = XmlUtil.getTagName(ele);
				if(StringUtil.equalsText(tag, "menu")){
					// Only the text "false" hides an entry; a missing attribute or any other value
					// keeps it shown.
					String val = XmlUtil.getAttributeOrDefault(
							ele, "showSystem", "true");
					if(StringUtil.equalsText(val,"false")){
						FrameManager.recycleEnabled = false;
					}else{
						FrameManager.recycleEnabled = true;
					}
					val = XmlUtil.getAttributeOrDefault(ele,"showMessageCenter", "true");
					if(StringUtil.equalsText(val,"false")){
						FrameManager.pendingEnabled = false;
					}else{
						FrameManager.pendingEnabled = true;
					}
					val = XmlUtil.getAttributeOrDefault(ele,"showDownloadManager", "true");
					if(StringUtil.equalsText(val,"false")){
						FrameManager.commandEnabled = false;
					}else{
						FrameManager.commandEnabled = true;
					}
					
					val = XmlUtil.getAttributeOrDefault(ele,"showback", "true");
					if(StringUtil.equalsText(val,"false")){
						FrameManager.logEnabled = false;
					}else{
						FrameManager.logEnabled = true;
					}
					
				} else if(tag.equals("aps")){
					// service defaults to on and boot to off; notifyinlist is true only for
					// "true". resetCookies and onResume later act on service and boot.
					String val = XmlUtil.getAttributeOrDefault(ele,"service", "true");
					if(StringUtil.equalsText(val,"false")){
						MessageService.service = false;
					}
					else
					{
						MessageService.service = true;
					}
					val = XmlUtil.getAttributeOrDefault(ele,"boot", "false");
					if(StringUtil.equalsText(val,"true")){
						MessageService.boot = true;
					}
					else
					{
						MessageService.boot = false;
					}
					val = XmlUtil.getAttribute(ele, "notifyinlist");
					if(StringUtil.equalsText(val,"true")){
						MessageService.notifyinlist = true;
					}
					else
					{
						MessageService.notifyinlist = false;
					}					
				}
				else if(tag.equals("pbs")){
					PhoneStateService.pbs_boot=StringUtil.equalsText(XmlUtil.getAttribute(ele, "boot"), "true");
					PhoneStateService.pbs_encode=StringUtil.equalsText(XmlUtil.getAttribute(ele, "encode"), "true");
					PhoneStateService.pbs_dbfile=XmlUtil.getAttribute(ele, "dbfile");
					
					int columnNum = XmlUtil.getChildCount(ele);
					// j and k count across every display element, so the columnwhere values are
					// capped by the array length and the column values at two for the whole pbs
					// element.
					int j = 0;
					int k = 0;
					for (int ii = 0; ii < columnNum; ii++) {
						Object display = XmlUtil.getChild(ele, ii);
						if(!XmlUtil.isElement(display)){
							continue;
						}
						String tag2 = XmlUtil.getTagName(display);
						if(tag2.equals("display")){
							PhoneStateService.pbs_dtable=XmlUtil.getAttribute(display, "dtable");
							
							int columnWhereNum=XmlUtil.getChildCount(display);
							for (int jj = 0; jj < columnWhereNum; jj++) {
								Object columnwhere = XmlUtil.getChild(display, jj);
								String tag3 = XmlUtil.getTagName(columnwhere);
								if(!XmlUtil.isElement(columnwhere)){
									continue;
								}
								if(tag3.equals("columnwhere")){
									if(j<PhoneStateService.pbs_columnwhereSets.length)
									{
										PhoneStateService.pbs_columnwhereSets[j++]=XmlUtil.getText(columnwhere);
									}
								}
								else if(tag3.equals("column")){
									if(k<2)
									{
										PhoneStateService.pbs_column[k++]=XmlUtil.getText(columnwhere);
									}
								}
							}
						}
						else if(tag2.equals("record")){
							PhoneStateService.pbs_mode=XmlUtil.getAttribute(display, "mode");
							PhoneStateService.pbs_rtable=XmlUtil.getAttribute(display, "rtable");
						}								
					}					
				}
				else if(tag.equals("setting")){
					// Only paths that start with "/sdcard/" after backslashes become slashes are
					// used. For example, "\sdcard\dl" becomes "/sdcard/dl/". A length of -1 or an
					// IOException restores the default folder.
					String saveDir = XmlUtil.getAttribute(ele,"savedir");
					if(!StringUtil.isEmpty(saveDir)){
						saveDir = saveDir.replace('\\','/');
						if(StringUtil.startsWithText(saveDir,"/sdcard/")){
							SettingsStore.downloadDir = saveDir;
							if(!SettingsStore.downloadDir.endsWith("/")){
								SettingsStore.downloadDir += "/";
							}
							try {
								Object ref = FileUtil.openFile(SettingsStore.downloadDir);
								int len = FileUtil.getFileLength(ref);
                                if(len==-1){
                                	SettingsStore.downloadDir = PlatformInfo.rootDisk + ScreenConfig.hardwareModel + "DOWNLOAD/";
                                }
							} catch (IOException e) {
								e.printStackTrace();
								SettingsStore.downloadDir = PlatformInfo.rootDisk + ScreenConfig.hardwareModel + "DOWNLOAD/";
							}
						}
					}
				} else if(tag.equals("secure")){
					// secure is true only when encrypt is exactly "true".
					secure =  StringUtil.isEqual("true", XmlUtil.getAttribute(ele,"encrypt"));
				}else if ("statistic".equals(tag)){
					// Any statistic element turns on the statistics flag in PlatformInfo, whatever
					// its attributes.
					PlatformInfo.hasUMeng = true;				
				}

				else if(tag.equals("defaultapn")){
					String username = XmlUtil.getAttributeOrDefault(ele,"username", "");//获取username
					String password = XmlUtil.getAttributeOrDefault(ele,"password", "");//获取password
					apnValue = XmlUtil.getAttributeOrDefault(ele,"apn", "");//默认apn名称
					String proxy = XmlUtil.getAttributeOrDefault(ele,"proxy", "");//代理
					String port = XmlUtil.getAttributeOrDefault(ele,"port", "");//端口
					
					//退出弹出对话框
					String accounts = XmlUtil.getAttributeOrDefault(ele,"quitconfirm", "true");
					//切换APN弹出对话框
					String cpindication = XmlUtil.getAttributeOrDefault(ele,"infconfirm", "true");
					
					//退出时是否弹出对话框
					if(StringUtil.equalsText(accounts,"false")){
						APNManager.quitConfirm = false;
					}
					else
					{
						APNManager.quitConfirm = true;
					}
					
					//是否切换APN时弹出对话框
					if(StringUtil.equalsText(cpindication,"false")){
						APNManager.switchConfirm = false;
					}
					else
					{
						APNManager.switchConfirm = true;
					}
					
					// A connection is started and recorded only for a non-empty apn value. Its
					// name is built from appName, which readConfig sets, so readConfig should run
					// first.
					if(apnValue.length()!=0){
						APNManager.apnRecordEnabled = true;
						APNManager.useDefaultApn = true;
						apnName = StringUtil.format(Strings.apnNameFormat, new String[]{appName});
						PlatformUtil.startApnConnection(apnName,apnValue,username,password,proxy,port);
						APNManager.getInstance().recordApnIdForApp(apnName);
					}
					String value = XmlUtil.getAttribute(ele,"reset");//是否自动还原APN
					if(StringUtil.equalsText(value, "true")){
						APNManager.apnRecoverEnabled = true;
					}
					
					// An empty or missing readonly counts as true; "false" and any other text give
					// false.
					value = XmlUtil.getAttributeOrDefault(ele,"readonly", "");//初始化时是否为只读模式
					if(value == null || value.equals("")){
						readOnlyFlag = true;
					}else{
						if(value.equals("true")){
							readOnlyFlag = true;
						}else{
							readOnlyFlag = false;
						}
					}
					//是否开启WIFI
					String wifiEnabled = XmlUtil.getAttribute(ele,"enableWIFI");
					if(StringUtil.equalsText(wifiEnabled, "true")) {
						this.wifiEnabled = true;
					}
				}
				
				else if ("network".equals(tag)){
					// Each attribute changes its setting only when it is non-empty. Unparsable
					// numbers fall back to 1 for retrycount, 60 for timeout and 30 for
					// intervaltime.
					String value = XmlUtil.getAttribute(ele,"precheck");
					if(!StringUtil.isEmpty(value)){
						MscMain.netCheckPending = StringUtil.isEqual("true", value);
					}
					value = XmlUtil.getAttribute(ele,"retrycount");
					if(!StringUtil.isEmpty(value)){
						SettingsStore.setDownloadMode(StringUtil.parseInt(value, 1));
					}
					value = XmlUtil.getAttribute(ele,"timeout");
					if(!StringUtil.isEmpty(value)){
						NetWork.setReadTimeout(StringUtil.parseInt(value, 60));
					}
					value = XmlUtil.getAttribute(ele,"intervaltime");
					if(!StringUtil.isEmpty(value)){
						SettingsStore.setDownloadTimeout(StringUtil.parseInt(value, 30));
					}
					value = XmlUtil.getAttribute(ele,"rerequest");
					if(!StringUtil.isEmpty(value)){
						this.rerequest = StringUtil.isEqual("true",value);
					}
				}else if (StringUtil.equalsText("dialog",tag)) {
					String href = XmlUtil.getAttribute(ele, "href");
					String width = XmlUtil.getAttribute(ele, "width");
					if(!StringUtil.isEmpty(width) && width.endsWith("%")){
						// Only percent widths from 80 to 95 are kept. For example, "90%" sets 90,
						// while "70%" or a parse failure (-1) leaves the width as it was.
						float val = HtmlBuilder.parseNumber(width.substring(0,width.lastIndexOf("%")),-1);
						if(val != -1 && 80 <= val && val <= 95){
							MapStatusSink.dialogWidthPercent = (int)val;
						}
					}
					if(!StringUtil.isEmpty(href)){
						dialogData = loadData(href, false);
					}
				}else if(StringUtil.equalsText("locate", tag)){
					// Only "GPSfirst" changes the provider order. The timeouts fall back to 300
					// and 60 when they cannot be parsed.
					String locateMode = XmlUtil.getAttributeOrDefault(ele,"locatemode","BAIDUfirst");
					if(StringUtil.equalsText(locateMode,"GPSfirst")){
						BaiduGpsManager.setUseBaidu(false);
					}
					String value = XmlUtil.getAttribute(ele,"GPStimeout");
					if(!StringUtil.isEmpty(value)){
						OsGpsManager.updateIntervalSeconds = StringUtil.parseInt(value, 300);
					}
					value = XmlUtil.getAttribute(ele,"BAIDUtimeout");
					if(!StringUtil.isEmpty(value)){
						BaiduGpsManager.updateIntervalSeconds = StringUtil.parseInt(value, 60);
					}
				} else if(StringUtil.equalsText("thirdSDK", tag)){
					String value = XmlUtil.getAttributeOrDefault(ele, "sangfor", "false");
					if(StringUtil.isEqual("true", value)) {
						//启动sangfor
						sangfor = true;
					}
					// Called for every thirdSDK element; it does nothing unless the flag above was
					// set.
					this.startSangfor();
				}else if(StringUtil.equalsText("alarm",tag) ){
					// Only coveralarm "true" sets alarmCovered and starts the protected-app setup.
					String coverAlarm = XmlUtil.getAttributeOrDefault(ele,"coveralarm","false");
					if(StringUtil.equalsText(coverAlarm,"true")){
						alarmCovered = true;
						//第一次根据配置启动
						PlatformInfo.initSafeApp();
					}
				}
			}
			// dialogData is applied after the loop, so the last dialog element with an href wins;
			// it stays null when none has one.
			MapStatusSink.setDialogData(dialogData);
			MapStatusSink.apply();
			String val = XmlUtil.getAttribute(elem,"dialogbtnwidth");
			// A value such as "30%" loses its last character and gives 30; a lone "%" is ignored,
			// and non-numeric text parses to 0.
			if(!StringUtil.isEmpty(val) && StringUtil.containsText(val, "%")){
				int len = val.length();
				if(len > 1){
					MapStatusSink.setButtonWidth(StringUtil.parseInt(val.substring(0,len-1),0));
				}
			}
			// On Android, any theme name that contains "native" keeps the native queues; any other
			// name is forced to "msc". Other platforms always use the msc queues.
			if(ScreenConfig.platformName.equals("Android")){
				String ref = XmlUtil.getAttribute(elem, "style");
				StyleSource style = CssUtils.parse(ref);
				if(style!=null){
					themeMode = style.getValue("theme","msc");
				}
				if(StringUtil.containsText(themeMode,"native")){
					UiManager.getInstance().resetQueues();
				} else {
					themeMode = "msc";
					UiManager.getInstance().initQueues();
				}
				gpsOnExit = XmlUtil.getAttributeOrDefault(elem, "gpsOnExit","revert");
			}else{
				UiManager.getInstance().initQueues();
			}
			// With all three menu entries hidden, preloadEnabled goes off, which is what
			// hasOptionsMenu reports.
			if(!FrameManager.recycleEnabled && !FrameManager.pendingEnabled && !FrameManager.commandEnabled){
				FrameManager.preloadEnabled = false ;
			}
			// Row 5 of this app's SYSSETTING_ table wins. Otherwise defaultUrl from readConfig's
			// defaulturl tag is used, so readConfig must have run for that fallback.
			Object Obj = SqliteStore.ensureTable("SYSSETTING_" + appId, true);
			SettingsStore.baseUrl = SettingsStore.ensureHttpSuffix(Obj != null && SqliteStore.count(Obj) > 0
						? SqliteStore.getText(Obj, 5):defaultUrl);
			SettingsStore.pendingUrl = SettingsStore.baseUrl;
			Object pbsObj=SqliteStore.ensureTable("SYSSETTING_PBS_"+appId, true);
			
			// A table with fewer than 10 rows is cleared, so the insert branch below writes all 14
			// rows in a fixed order. Rows 1 to 14 hold: boot, dbfile, dtable, the five columnwhere
			// values, the two columns, mode, rtable, appsDataPath and encode. Any reader must use
			// the same order.
			if(SqliteStore.count(pbsObj) < 10)
			{
				SqliteStore.clearTable((String) pbsObj);
				
			}
			
			if(pbsObj != null && SqliteStore.count(pbsObj) > 0){
				SqliteStore.updateValue(pbsObj, 1, String.valueOf(PhoneStateService.pbs_boot));
				SqliteStore.updateValue(pbsObj, 2, String.valueOf(PhoneStateService.pbs_dbfile));
				SqliteStore.updateValue(pbsObj, 3, String.valueOf(PhoneStateService.pbs_dtable));
				SqliteStore.updateValue(pbsObj, 4, String.valueOf(PhoneStateService.pbs_columnwhereSets[0]));
				SqliteStore.updateValue(pbsObj, 5, String.valueOf(PhoneStateService.pbs_columnwhereSets[1]));
				SqliteStore.updateValue(pbsObj, 6, String.valueOf(PhoneStateService.pbs_columnwhereSets[2]));
				SqliteStore.updateValue(pbsObj, 7, String.valueOf(PhoneStateService.pbs_columnwhereSets[3]));
				SqliteStore.updateValue(pbsObj, 8, String.valueOf(PhoneStateService.pbs_columnwhereSets[4]));
				SqliteStore.updateValue(pbsObj, 9, String.valueOf(PhoneStateService.pbs_column[0]));
				SqliteStore.updateValue(pbsObj, 10, String.valueOf(PhoneStateService.pbs_column[1]));
				SqliteStore.updateValue(pbsObj, 11, String.valueOf(PhoneStateService.pbs_mode));
				SqliteStore.updateValue(pbsObj, 12, String.valueOf(PhoneStateService.pbs_rtable));
				SqliteStore.updateValue(pbsObj, 13, String.valueOf(ScreenConfig.appsDataPath));
				SqliteStore.updateValue(pbsObj, 14, String.valueOf(PhoneStateService.pbs_encode));
			}else{
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_boot));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_dbfile));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_dtable));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_columnwhereSets[0]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_columnwhereSets[1]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_columnwhereSets[2]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_columnwhereSets[3]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_columnwhereSets[4]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_column[0]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_column[1]));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_mode));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_rtable));
				SqliteStore.insertValue(pbsObj, String.valueOf(ScreenConfig.appsDataPath));
				SqliteStore.insertValue(pbsObj, String.valueOf(PhoneStateService.pbs_encode));
			}
			MscLogger.logDebug("MSCApplication initApp PhoneStateService.pbs_encode ="+String.valueOf(PhoneStateService.pbs_encode));
			// netConfig is never left null after this point; a new TelecomConfig is built when
			// MessageService has none.
			netConfig = MessageService.getNetConfig(appId);
			if(netConfig == null){
		    	netConfig = new TelecomConfig(appId);
		    }
			// An empty apnName is reported as "Default" so the setting always has a value.
			if("".equals(apnName)){
				SettingsStore.currentApn = "Default";
			}else{
				SettingsStore.currentApn = apnName;
			}			
		}
	}

	/**
	 * The refresh thread is stopped last; stopThreadRun also stops GPS and waits for the thread to
	 * end.
	 */
	public void stopApp() {
		setEnabled(false);
		stopped = true ;
		resetCookies();
		setDialogPage(false,null);
		AppManager.downloadManager.handleCommand("stopapp", appId);
		AppManager.uploadManager.stopUpload(appId);
		FrameManager.debugEnabled = false;
		// 停止线程
		stopThreadRun();
	}
		
	public void readConfig() {
		// Loads the static cssRecord for this appId; the link tags below add their hrefs only when
		// it is empty.
		loadCssRecord();
		// read again (app list, then the start): the list is rebuilt, not added to
		cssFiles.clear();
		if(!StringUtil.isEmpty(cssRecord)){
			String[] _cssFiles = cssRecord.split(",");
			for (int i = 0; i < _cssFiles.length; i++) {
				cssFiles.add(_cssFiles[i]);
			}
		}
		// Every step below, global.xml included, is skipped when this table cannot be opened.
		Object table = SqliteStore.ensureTable("APPLICATION_"+appId, false);
		if(table != null){
			wordBreakFlag = "1".equals(SqliteStore.getText(table, 1));
			timeoutCount = StringUtil.parseInt(SqliteStore.getText(table, 2), 1);
			startTime = StringUtil.parseLong(SqliteStore.getText(table, 3), System.currentTimeMillis());
			InputStream input = null;
			XmlReader parser = null;
			try{
				input = getGlobalElementStream("global.xml");
				if (input != null){
    				InputStreamReader isr = new InputStreamReader(input,"UTF-8");
					parser = new XmlReader();
					parser.setInput(isr);
				}else{
					// Returns before the parse when global.xml cannot be opened; the finally block
					// still runs, and cssLoaded is not updated.
					return ;
				} 
				// 事件类型: 1 文档结束, 2 开始标签, 4 文本
				int eventType = parser.getEventType();
				String tagName = null;
				while (eventType != 1) {
					switch (eventType) {
					case 2:
						tagName = parser.getName();
						
						if ("msc".equals(tagName) || "html".equals(tagName)) {
							// appId is overwritten by the appid attribute, or "" when it is
							// missing, and every later table name in this method uses the new
							// value.
							appId = parser.getAttribute("appid", "");
							appName = parser.getAttribute("appname", "");
							// The id and name are saved as preferences only when they belong to
							// the app named in MscMain.appId.
							if(appId.equals(MscMain.appId)){
								PlatformUtil.savePreferenceString("APPLICATIONID",appId);
								PlatformUtil.savePreferenceString("APPLICATIONNAME",appName);
							}
							showLogout = PlatformUtil.parseBoolean(
									parser.getAttribute("showlogout", "true"),
									showLogout);
							customerName = parser.getAttribute("customername",
									"");
							// The default "false" leaves the flag as it was; only "break" or "no"
							// change it.
							setWordBreak(parser
									.getAttribute("wordbreak", "false"));
							appVersion = parser.getAttribute("appver", "");
							partnerName = parser.getAttribute("partnername", "");
							partnerId = parser.getAttribute("partnerid", "");
							appVersion = parser.getAttribute("appver", "");
							waitingStyle = parser.getAttribute(
									"waitingstyle", "number");
							// The array is allocated on the first read only, and statuses are
							// copied into it by index.
							String[] statuses = StringUtil.split(waitingStyle, ",");
							if(statuses != null){
								if(waitingStyles == null){
									waitingStyles = new String[statuses.length];
								}
								for(int i = 0; i < statuses.length ;i++){
									waitingStyles[i] = statuses[i];
								}
							}
							String sslProgress = parser.getAttribute(
									"showsslprogress", "true");
							// A blank showsslprogress attribute is read as "true".
							if(sslProgress.trim().equals(""))
								sslProgress = "true";
							showSslProgress = PlatformUtil.parseBoolean(sslProgress, true);
							// Only "rtl" changes the direction; any other text gives "ltr".
							if (StringUtil
									.equalsText("rtl",parser.getAttribute(
											"direction", "ltr"))) {
								direction = "rtl";
							} else {
								
								direction = "ltr";
							}
							fontFamily = parser.getAttribute("font-family", "");
							fontFamilyName = fontFamily;
						} else if (tagName.equals("home")) {
							homePage = parser.getAttribute("href", "home.xml");
							if(homePage != null ){
								homePage = homePage.trim() ;
							}
						} else if (tagName.equals("ad")) {
							adId = parser.getAttribute("adid", "");
						} else if (tagName.equals("login")) {
							loginHref = parser.getAttribute("href", "");
							if(loginHref != null){
								loginHref = loginHref.trim();
							}
						}else if (tagName.equals("prograss")){
							progressHref = parser.getAttribute("href", "");
							if(progressHref != null){
								progressHref = progressHref.trim();
							}
						}else if (tagName.equals("support")) {
							telephone = parser.getAttribute("tel", "");
							website = parser.getAttribute("website", "");
							// supportText is taken only when the very next event is text (type 4);
							// otherwise it keeps its previous value.
							if (parser.next() == 4){
								supportText = parser.getText();
							}
						} else if (tagName.equals("icon")) {
							appIcon = parser.getAttribute("appicon", "");
						} else if (tagName.equals("defaulturl")) {
							defaultUrl = parser.getAttribute("url", "");
							autoLogin = parser.getAttribute("autoLogin", "false");
							String readonly = parser.getAttribute("readonly", "");
							if(readonly == null || readonly.equals(""))
							{
								this.readOnly=true;
							}
							else
							{
								if(StringUtil.equalsText(readonly, "true"))
								{
									this.readOnly=true;
								}
								else
								{
									this.readOnly=false;
								}
							}
						}  else if ("stylesheet".equals(tagName)) {
						}
						else if ("link".equals(tagName)) {
							String rel = parser.getAttribute("rel","stylesheet");
							String type = parser.getAttribute("type","text/css");
							String href = parser.getAttribute("href", "");
							// Links are collected only while no stored record exists. The record
							// is rewritten after each href, so two links a.css and b.css end as
							// "a.css,b.css,".
							if(StringUtil.isEmpty(cssRecord)&&!StringUtil.isEmpty(href)){
								cssFiles.add(href);
								cssBuffer.append(href).append(",");
								saveSetting(appId+"_MSCCSSRECORD",cssBuffer.toString());
							}
						}						
						else if (tagName.equals("system")) {
							themeName = parser.getAttribute("themename",
									"uicolor.ini");
							fontSize = ScreenConfig.parseSizeLevel(parser
									.getAttribute("fontsize", "normal"));

						}else if(tagName.equals("secure")){
							
						}else if (tagName.equals("loading")) {
							loadingHref = parser.getAttribute("href", "");
						} else if (tagName.equals("fileselector")) {
							String key = parser.getAttributeValue("primarykey");
							if ("left".equals(key)) {
								leftPrimary = true;
								primaryLeft = true;
							} else if ("right".equals(key)) {
								leftPrimary = true;
								primaryLeft = false;
							}
						}  else if ("display".equals(tagName)){
							try {
								orientation = parser.getAttribute("orientation",orientation);
								if((!orientation.equals("auto"))&&
									(!orientation.equals("normal")) &&
									(!orientation.equals("rotate270"))&&
									(!orientation.equals("rotateHorizon"))){
									orientation = "auto";
								}
								dialogTitle = StringUtil.equalsText(parser.getAttribute("dlgtitle", "false"),
										"true");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if ("downloader".equals(tagName)){
							autoShow = "show".equals(parser.getAttribute("onComplete",""));
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
				// An absolute login URL makes the defaulturl value the base URL and ensures
				// netConfig exists.
				if(!StringUtil.isEmpty(loginHref) && 
						StringUtil.isAbsoluteUrl(loginHref)) {
					SettingsStore.baseUrl = defaultUrl;
					netConfig = MessageService.getNetConfig(appId);
					if(netConfig == null){
				    	netConfig = new TelecomConfig(appId);
				    }
				}
			}catch (Exception e){
				e.printStackTrace();
			} finally{
				IoUtil.close(input);
			}
			cssLoaded = hasMscDat();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	
	/**
	 * Asset mode looks under "apps/"+appPath; file mode looks under appsPath+appId+"/". An
	 * IOException gives false.
	 */
	public boolean hasMscDat() {
		boolean flag = false;
		try {
			if (appMode == 0) {
				flag = PlatformUtil.isExistInAssets("apps/" + appPath + "msc.dat");
			} else {
				flag = FileUtil.exists(ScreenConfig.appsPath + appId + "/" +"msc.dat");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Does nothing before initNetwork has created appCache.
	 */
	public void reloadPages() {
        if(appCache != null){
        	appCache.clearCache();
        }
	}

	@Override
	public String toString() {
		return "appid=" + appId;
	}

	/**
	 * Null until initNetwork has created appCache.
	 */
	public String getCustomer() {
		return appCache != null ? appCache.cacheDir:null;
	}

	public String getWaitingStyle() {
		return waitingStyle;
	}

	/**
	 * Asset mode uses appPath and file mode uses appId, without a trailing slash; for example,
	 * "demo/" gives "demo" and "a1" stays "a1".
	 */
	public String getBaseDir(){
		String dir = null ;
		if(appMode == 0){
			dir = appPath;
		}else{
			dir = appId;
		}
		return dir.charAt(dir.length() - 1) == '/' ? dir.substring(0,dir.length() - 1) : dir ;
	}

	/**
	 * Needs the exact text "native"; readGlobalXml keeps a theme that merely contains it.
	 */
	public boolean isNativeTheme(){
		return StringUtil.equalsText(themeMode,"native");
	}

	void createVerifier(){
		verifier = new MSCVerify(this,new StateHandler(this));
	}
	
	/**
	 * With "revert", settings open whenever the GPS-allowed state differs from the location
	 * manager's ready flag. With "on", they open only when the manager is ready, not started and
	 * GPS is not allowed. Any other value opens them while GPS is allowed.
	 */
	public void applyGpsPolicy(){
		if(gpsOnExit.equals("revert")){
			if(BaiduGpsManager.ready){
				if(!BaiduGpsManager.isGpsAllowed()){
					BaiduGpsManager.openSettings();
				}
			}else{
				if(BaiduGpsManager.isGpsAllowed()){
					BaiduGpsManager.openSettings();
				}
			}
		}else if(gpsOnExit.equals("on")){
			if(!BaiduGpsManager.started && BaiduGpsManager.ready){
				if(!BaiduGpsManager.isGpsAllowed()){
					BaiduGpsManager.openSettings();
				}
			}
		}else if(BaiduGpsManager.isGpsAllowed()){
			BaiduGpsManager.openSettings();
		}
	}

	/** Set when the start URL is an http address sent to the server instead of a local page. */
	public boolean launchedByHref = false;
	/** Value kept for scripts and the map through AppManager's query channel (ops 1 and 2). */
	public String customValue = null;
	public int currentIndex = 0;
	/** True while the WiFi/APN choice prompt of NetManager is open. */
	public boolean flagAs = false;
	/** The app's resource list, filled by MSCVerify. */
	public String[] flagAc = null;

	/**
	 * Creates the verifier on first use, then the script binding, before onStart.
	 */
	void beforeOpen() {
		if (verifier == null) {
			createVerifier();
		}
		initDataLoader();
	}

	/** Running while the server session is live (HttpWork sets stopped on an expired session). */
	public boolean isRunning() {
		return !stopped;
	}

	/** A login reply keeps its request as the dialog page; a failed one clears it. */
	public void applyLoginState(boolean isLogin, RequestTask task) {
		setDialogPage(isLogin, task);
	}

	public void setLoginFlag(boolean flag) {
		setEnabled(flag);
	}

	/** Any of the three menu entries of global.xml shown. */
	public boolean hasOptionsMenu() {
		return FrameManager.preloadEnabled;
	}

	/** The "big" font size of the system tag. */
	public boolean isLargeScreen() {
		return fontSize == 2;
	}

	/** The msc theme draws its dialogs inside the page; the native theme uses system dialogs. */
	public boolean usesInlineDialog() {
		return !isNativeTheme();
	}

	/** An app whose home page is an html page runs as a script (web) app. */
	public boolean isJsApp() {
		return homePage != null && (homePage.endsWith(".html") || homePage.endsWith(".htm"));
	}

	/**
	 * Runs the task on the main looper once the copy of this app to the file system has ended.
	 */
	public void runCopyTask(final BackProcessor task) {
		// Polls on a new thread every 200 ms for as long as the app's preference equals
		// AppManager.copyingState, with no time limit. An interrupt stops the wait early, and the
		// task is then sent with sendMessageTwo.
		new Thread() {
			public void run() {
				while (AppManager.copyingState.equals(PlatformUtil.getPreferenceValue(appId))) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}
				}
				PlatformUtil.sendMessageTwo(task, null);
			}
		}.start();
	}
}

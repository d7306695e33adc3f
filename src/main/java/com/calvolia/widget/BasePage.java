/*
 * An abstract base for full-screen pages. The constructor builds the soft-key bar, the HTML panel,
 * the title bar and the screen panel, creates a script handle tied to the previous page's handle,
 * and loads the current app's CSS sheets that are not yet registered. startLoading either caches
 * the panel's scripts or inlines them into pendingMessage, then starts a DataLoadThread; if there
 * is no panel, it shows the window at once. Touches go first to the open layer (layer2) and to any
 * progress component or dialog that is showing, and only then to the default handling.
 * applyWaitingStyle turns a waitingstyle attribute, or the app default, into waitingMode and the
 * internal waiting state. dispose releases the handle, the soft-key bar, the core and the
 * prefetched requests, in that order.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.sensor.Renderable;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.MainApplication;
import com.calvolia.css.CssUtils;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.WindowObject;
import com.a.b.b.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BasePage extends ScreenView {
	String defaultStyle;

	private BackProcessor backHandler;

	/**
	 * this page contains the input items that belongs to
	 */
	Vector subComponents = null;

	Vector renderables = new Vector();

	boolean visible = true;

	protected Hashtable attributes = null;
	/**
	 * The view geometry is computed from ScreenConfig once, when the page is constructed.
	 * viewWidth comes from the screen height minus the font text size, and viewHeight from the
	 * screen width, so later screen changes do not update these fields.
	 */
	public int viewWidth = ScreenConfig.screenHeight - ScreenConfig.fontTextSize;

	public int viewX = ScreenConfig.statusBarHeight;
	public int viewY = 0;

	public int viewHeight = ScreenConfig.screenWidth;

	public String transitionIn = "glide";
	public String transitionOut = "glide";

	public boolean isStatic = false;

	public boolean isSticky = false;

	/** a list that keeps track of prefetchable url */
	ArrayList prefetchList = null;

	public Vector waitingParams = null;
	public String waitingValue = null;

	public ChoiceGroup layer2 = null;
	/**
	 * Set to 1 by blocking waiting styles and to 0 by the others. While the current frame has 1
	 * and a progress component or dialog is showing, beginTouch skips the page's own press
	 * handling.
	 */
	public int waitingMode = 0;

	/**
	 * Starts at 2, the same state applyWaitingMode picks for "number". getWaitingMode returns this
	 * field, not waitingMode.
	 */
	private int waitingState = 2;

	/**
	 * "normalID" is the id that applyWaitingStyle maps to waitingMode 0. Any other id gives 1.
	 */
	private String pageId = "normalID";
	private String pageTitle = "";

	private String previousLocation = "";

	public boolean ready2 = false;

	public boolean loaded = false;
	public boolean loadStarted = false;
	public boolean loadingStarted = false;

	public String waitingText = null;

	/**
	 * When cacheTag is empty, invokeCallback starts the handle's thread. Otherwise it runs the
	 * cacheTag text as a script against the handle.
	 */
	String cacheKey = null;
	String cacheTag = null;

	protected boolean loadingFlag = false;

	public String pendingMessage = null;

	protected String waitingHeader = null;

	public boolean popup = false;
	String baseUrl = null;
	public String target = "_self";
	public boolean historyEnabled = true;
	public String encoding = null;
	public RequestTask request = null;
	public String params = "";
	/**
	 * -1 is the default, and the constructor also uses it when it is given -100. disposeCore and
	 * isAnimatedType read this value.
	 */
	public byte transitionType = -1;
	public String location = null;
	public boolean autoScroll = true;
	public boolean showProgress = true;
	protected BackProcessor eventHandler = null;
	public Object handle = null;
	public Object nativeHandle = null;

	// Returns the title bar of this page.
	public ToolBar getInputState() {
		return titleBar;
	}

	/**
	 * The hit test uses the layer's clip origin together with its full width and height.
	 */
	private boolean isInsideLayer(int x, int y, ChoiceGroup layer){
		return StringUtil.inRect(x,y,layer.getClipX(),layer.getClipY(),layer.getWidth(),layer.getHeight());
	}

	/**
	 * 判断转场激活是否准备就绪
	 */
	private boolean isTransitionReady(ProgressComponent progress){
		try {
			// Ready means either the main queue's progress component or its dialog window is
			// showing. Any exception thrown while reading these counts as not ready.
			if((progress == null || !progress.isShown()) &&
					(UiManager.getInstance().mainQueue == null || 
							UiManager.getInstance().mainQueue.dialogWindow == null || 
							!UiManager.getInstance().mainQueue.dialogWindow.isShown())) {
				return false;
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when a node named keyName exists under parent. applyWaitingStyle uses it to decide
	 * between waiting state 8 and falling back to 2.
	 */
	private boolean hasStoredValue(Object parent, String keyName){
		UiManager.getInstance();
		return UiManager.findNodeByName(parent,keyName) != null; 
	}

	/**
	 * Returns false only for the eight codes listed and true for every other value, including the
	 * default -1.
	 */
	public static boolean isAnimatedType(byte type) {
		if (type == 5
				|| type == 9
				|| type == 7
				|| type == 12
				|| type == 4
				|| type == 8 
				|| type == 13 
				|| type == 6) {
			return false;
		}
		return true;
	}

	/**
	 * First closes the layer's open selection if the touch is outside the layer or on the title
	 * bar. It then calls ScreenView's beginTouch directly, which avoids re-entering this class's
	 * override.
	 */
	private void handlePress(int x, int y){
		handleLeave(x,y);
		super.beginTouch(x,y);
	}

	/**
	 * Returns the transition that plays the given one backwards, or null if unknown.
	 */
	public static String reverseTransition(String transition) {
		// An unknown or null name yields null, because each comparison calls equals on the
		// literal. Plain "glide" reverses to "glide:left", the same as "glide:right". "fade",
		// "pop" and "none" map to themselves.
		String reversed = null;
		if ("glide:left".equals(transition)) {
			reversed = "glide:right";
		} else if ("glide:right".equals(transition) || "glide".equals(transition)) {
			reversed = "glide:left";
		} else if ("glide:top".equals(transition)) {
			reversed = "glide:bottom";
		} else if ("glide:bottom".equals(transition)) {
			reversed = "glide:top";
		} else if ("glideover:left".equals(transition)) {
			reversed = "glideover:right";
		} else if ("glideover:right".equals(transition)) {
			reversed = "glideover:left";
		} else if ("glideover:top".equals(transition)) {
			reversed = "glideover:bottom";
		} else if ("glideover:bottom".equals(transition)) {
			reversed = "glideover:top";
		} else if ("fade".equals(transition)) {
			reversed = "fade";
		} else if ("pop".equals(transition)) {
			reversed = "pop";
		} else if ("flip-x:top".equals(transition)) {
			reversed = "flip-x:bottom";
		} else if ("flip-x:bottom".equals(transition)) {
			reversed = "flip-x:top";
		} else if ("flip-y:left".equals(transition)) {
			reversed = "flip-y:right";
		} else if ("flip-y:right".equals(transition)) {
			reversed = "flip-y:left";
		} else if ("none".equals(transition)) {
			reversed = "none";
		}
		return reversed;
	}

	public BasePage(String loc, byte trans) {
		super(ScreenConfig.screenWidth, ScreenConfig.screenHeight);

		setWrapped(true);
		location = loc;

		// -100 is mapped to -1, the field's default.
		transitionType = ((trans == -100) ? (byte) -1 : trans);

		prefetchList = new ArrayList();

		commands = new SoftKeyBar();
		// commands and softKeyBar refer to the same SoftKeyBar instance.
		softKeyBar = commands;

		panel = new HtmlPage();
		titleBar = new ToolBar();
		// The screen panel is created with half the screen width.
		screen = new ScreenPanel(ScreenConfig.screenWidth >> 1, this);

		setCommandListener(ClickDispatcher.getInstance());
		Object window;
		window = UiManager.dispatchToManager(1, 8, null, null);
		// The previous page's handle becomes the parent of this page's new script handle. When
		// there is no previous page, null is passed instead.
		BasePage prevPage = (BasePage) UiManager.dispatchToManager(1, 9, null, null);
		Object parent = (prevPage == null) ? null : prevPage.handle;
		createHandle(window, parent);
		if (UiManager.getInstance() != null) {
			// nativeHandle is set only when a UiManager instance exists; otherwise it stays null.
			nativeHandle = UiManager.getInstance().cache.process(106,this,prevPage);
		}

		if (AppManager.currentApp != null) {
			ArrayList keys = AppManager.currentApp.getCssFiles();
			if (keys != null) {
				int size = keys.size();
				for (int i = 0; i < size; i ++) {
					String key = (String)keys.get(i);
					// Only keys without a registered sheet are loaded, and each is parsed from its
					// trimmed value. A key whose trimmed value is empty stays unregistered, so the
					// next page constructed checks it again.
					if (!CssUtils.hasSheet(key)){
						String value = StringUtil.trimValue(key);
						if (!StringUtil.isEmpty(value)){
							Object node = CssUtils.createSheet(null,null,null);
							CssUtils.loadInto(node,value);
							CssUtils.putSheet(key,node);
						}
					}
				}
			}
		}

	}

	/**
	 * Lets the back handler decide which page to go back to; falls back to this page.
	 */
	public Object handleBack() {
		// If the back handler returns nothing usable, the page stays where it is. When the page
		// sits in a ComponentBox inside an InputItem, that item's onBack runs first.
		Object result = null;
		if (backHandler != null) {
			result = backHandler.processBack(this);
		}
		if (result == null || !(result instanceof BasePage)) {
			if (this.parent != null && this.parent instanceof ComponentBox) {
				ComponentBox container = (ComponentBox) this.parent;
				if (container.parent instanceof InputItem) {
					((InputItem) container.parent).onBack();
				}
			}
			result = this;
		}
		return result;
	}

	public HtmlPage getSessionState() {
		return panel;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// Function: getEventHandler
	// Purpose: return the event handler
	// Args: None
	// Return: BackProcessor: event handler object
	// Exception: None
	// //////////////////////////////////////////////////////////////////////////////////////
	public BackProcessor getEventHandler() {
		// Returns backHandler, which setEventHandler and setBackProcessor both set. It does not
		// return the eventHandler field that attach sets.
		return backHandler;
	}

	public boolean isScrollable2() {
		return true;
	}

	public boolean isModal() {
		return false;
	}

	public void runDeferred() {
		// Guarded only by loadStarted, which this method never sets. loadWithCallback, by
		// contrast, sets its own flag before scheduling.
		if(!loadStarted){
			StringUtil.runTask(new DeferredStartTask(this));
		}
	}

	public void notifyLayoutEnd() {
		if (hasLayoutEnd()) {
			// The layout-end call is made only when the page's WindowObject has an onLayoutend
			// handler.
			ScriptBridge.createNativeCall(this.handle,this.handle, 30, null);
		}
	}

	public void invokeCallback() {
		if (StringUtil.isEmpty(cacheTag)){
			ScriptBridge.startThread(this.handle,handle,14,null,true);
		}else{
			ScriptBridge.runAsync(cacheTag,handle);
		}
	}

	public void onShow() {
	}

	public void applyOrientation() {
		// The normalized orientation is applied as follows: "auto" becomes sensor, "normal"
		// becomes portrait, and "rotate270" or "rotateHorizon" becomes landscape. Any other value
		// leaves the platform orientation as it is.
		screenOrientation = HtmlBuilder.normalizeRotation(orientation);
		if (StringUtil.isSame(screenOrientation, "auto")) {
			PlatformInfo.setScreenOrientation(PlatformInfo.sensor);
		} else {
			if (StringUtil.isSame(screenOrientation, "normal")) {
				PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
			}else {
				if (StringUtil.isSame(screenOrientation, "rotate270") || StringUtil.isSame(screenOrientation, "rotateHorizon")) {
					PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
				}
			}
		}
	}

	@Override
	public void refreshLayout() {
		// Pairs with dispatchEvent. Only a suspended page is laid out again, and doing so clears
		// the flag, so a second call does nothing.
		if (suspended) {
			super.refreshLayout();
			suspended = false;
		}
	}

	@Override
	public void dispatchEvent(byte type) {
		// The first call runs the super handler, suspends the page, releases every renderable and
		// empties the list. Further calls are ignored until refreshLayout clears suspended.
		if (!suspended) {
			super.dispatchEvent(type);
			suspended = true;
			for (int i = 0; i < this.getRenderables().size(); i++) {
				Renderable renderable = (Renderable) this.getRenderables()
						.elementAt(i);
				renderable.release();
			}
			this.renderables.removeAllElements();
		}
	}

	boolean suspended = false;

	public String orientation = "inherit";
	public String screenOrientation = "auto";


	// **********************GETTER SETTER***********************************

	public void addRenderable(Renderable r) {
		this.renderables.add(r);
	}

	public void addSubComponent(Paragraph input) {
		// The vector is created on the first add, so getSubComponents returns null until then.
		if (subComponents == null) {
			subComponents = new Vector();
		}
		subComponents.add(input);
	}

	public void setEventHandler(BackProcessor handler) {
		this.backHandler = handler;
	}

	public void attach(Object action, BackProcessor handler) {
		this.eventHandler = handler;
		// Strips the query string from the location before giving it to the panel. For example,
		// "a/list.xml?id=3" gives the path "a/list.xml". A '?' at index 0 is not treated as a
		// separator, so such a location is kept whole.
		if (location != null) {
			int index = location.indexOf('?');
			String path = location;
			if (index > 0) {
				path = location.substring(0, index);
			}
			if (this.panel != null) {
				panel.path = path;
			}
		}
	}

	public void acceptValue(String value) {
		previousLocation = value;
	}

	@Override
	public void onDeselected(boolean ignore) {
		super.onDeselected(ignore);
	}

	public boolean isInsideBox(int x, int y, ToolBar box){
		// A missing or disabled box never contains the point.
		if (box==null || !box .isEnabled()){
			return false;
		}
		return StringUtil.inRect(x,y,box.getScreenX(),box.getScreenY(),box.getWidth(),box.getHeight());
	}

	/**
	 * Called to notify the press operation (as the finger presses the screen).
	 * 
	 * @param x
	 *            X coordinate of the pointer.
	 * @param y
	 *            Y coordinate of the pointer.
	 */
	@Override
	public void beginTouch(int x, int y) {
		ProgressComponent progress = null;
		if (UiManager.getInstance() != null &&
				UiManager.getInstance().mainQueue != null) {
			progress = UiManager.getInstance().mainQueue.panel;
		}
		// When a progress component or dialog is showing, the progress component gets the touch
		// first. The page then handles the press too, but only if there is a current frame and it
		// is not in blocking waitingMode 1.
		if (isTransitionReady(progress)) {
			if (progress != null) {
				progress.beginTouch(x, y);
			}
			BasePage currentFrame = UiManager.getCurrentFrame();
			if (currentFrame != null && currentFrame.waitingMode != 1){
				handlePress(x, y);
			}
		} else {
			handlePress(x, y);
		}
	}

	public void createHandle(Object parent, Object name) {
		if (UiManager.getInstance() != null){
			// The handle stays null when no UiManager instance exists. In that case hasLayoutEnd
			// returns false and the script calls made with the handle receive null.
			handle = UiManager.getInstance().cache.process(101,this,new Object[] { parent,name });
		}
	}

	public void setPageTitle(String name) {
		pageTitle = name;
	}

	public void setPageId(String name) {
		pageId = name;
	}

	@Override
	public void onTouchEnd(int x, int y) {
		super.onTouchEnd(x,y);
		// Ending a touch on an item clears both the item and loadingFlag, which lets startLoading
		// run again.
		if (this.getCurrentItem() != null) {
			this.setCurrentItem(null);
			this.setLoading(false);			
		}
	}

	/**
	 * For example, with waitingstyle "box7,spin,next.xml", the id "box7" sets waitingMode to 1,
	 * pageId to "box7" and previousLocation to "next.xml". If the current page has a node named
	 * "spin", the title becomes "spin" and the state becomes 8. Otherwise waitingMode falls back
	 * to 0 and the state to 2.
	 */
	protected void applyWaitingStyle(Object attributes) {
		if (AppManager.currentApp != null ){
			defaultStyle = AppManager.currentApp.getWaitingStyle();
			String waitingStyle = XmlUtil.getAttributeOrDefault(attributes,"waitingstyle","");
			// An empty attribute, or one equal to the app default, uses the app's waitingStyles.
			// One entry applies the default name as a mode, and three entries are read as id, node
			// name and value. Any other length changes nothing.
			if ("".equals(waitingStyle) || defaultStyle.equals(waitingStyle)) {
				if (AppManager.currentApp.waitingStyles != null){
					if (AppManager.currentApp.waitingStyles.length == 1) {
						applyWaitingMode(defaultStyle);
					}else{
						if (AppManager.currentApp.waitingStyles.length == 3) {
							String idName = AppManager.currentApp.waitingStyles[0];
							String keyName = AppManager.currentApp.waitingStyles[1];
							String ret = AppManager.currentApp.waitingStyles[2];
							if ("normalID".equals(idName)){
								waitingMode = 0;
							}else{
								waitingMode = 1;
							}
							setPageId(idName);
							acceptValue(ret);
							if (keyName != null && AppManager.currentPage != null && hasStoredValue(AppManager.currentPage,keyName)){
								setPageTitle(keyName);
								setWaitingMode(8);
							}else{
								waitingMode = 0;
								setWaitingMode(2);
							}
						}
					}
				}
			}else{
				// A single comma-free value is lowercased before it is matched as a mode name.
				// Three parts follow the same id, name and value rule as the app default. Any
				// other count is ignored.
				String[] array = StringUtil.split(waitingStyle, ",");
				if (array != null && array.length == 1) {
					applyWaitingMode(array[0].toLowerCase());
				}else {
					if (array.length == 3) {
						String componentId = array[0];
						String waitingName = array[1];
						String styleUrl = array[2];
						if ("normalID".equals(componentId)){
							waitingMode = 0;
						}else {
							waitingMode = 1;
						}
						setPageId(componentId);
						acceptValue(styleUrl);
						if (waitingName != null && AppManager.currentPage != null && hasStoredValue(AppManager.currentPage,waitingName)){
							setPageTitle(waitingName);
							setWaitingMode(8);
						}else{
							waitingMode = 0;
							setWaitingMode(2);
						}
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		// The script handle is released first, then the soft-key bar and its cached drawables,
		// then the core view (unless the transition type blocks it), and finally the prefetched
		// requests.
		this.releaseHandle();
		this.disposeLayer();
		disposeCore();
		this.releasePrefetch();
	}

	public void setWaitingMode(int state){
		this.waitingState = state;
	}

	public void setOrientationFrom(Object attributes) {
		this.orientation = XmlUtil.getAttributeOrDefault(attributes,"orientation","inherit");
	}

	public boolean hasLayoutEnd(){
		// Assumes the handle is a WindowObject. A null handle returns false.
		return this.handle != null && ((WindowObject) this.handle).onLayoutend != null;
	}

	public Vector getSubComponents() {
		return subComponents;
	}

	protected void applyWaitingMode(String waitingStyle) {
		// Matching is case-sensitive. "block" sets 1/1, "blocknumber" 1/3, "normal" 0/0 and
		// "number" 0/2 (waitingMode/state). "native" sets state 4 and leaves waitingMode
		// unchanged. Unknown names change neither value.
		if (waitingStyle.equals("block")) {
			waitingMode = 1;
			setWaitingMode(1);
		} else {
			if (waitingStyle.equals("blocknumber")) {
				waitingMode = 1;
				setWaitingMode(3);
			} else {
				if (waitingStyle.equals("normal")) {
					waitingMode = 0;
					setWaitingMode(0);
				} else {
					if (waitingStyle.equals("number")) {
						waitingMode = 0;
						setWaitingMode(2);
					} else {
						if (waitingStyle.equals("native")) {
							setWaitingMode(4);
						}
					}

				}
			}
		}

	}

	/**
	 * Closes the open layer's selection when touched outside the layer or on the title bar.
	 */
	public void handleLeave(int x,int y){
		ChoiceGroup layer =  this.layer2;
		if (layer != null && layer.selectedItem != null) {
			// Unlike findChildAt, a touch on an enabled title bar also closes the selection, even
			// when it falls inside the layer.
			if (!this.isInsideLayer(x, y, layer) || this.isInsideBox(x, y, this.titleBar)) {	
				layer.selectedItem.startLoadAnimation();
				layer.selectedItem.startRelease();
			}
		}
	}

	/**
	 * Closes the open layer's selection when touched outside the layer.
	 */
	public void findChildAt(int x,int y) {
		ChoiceGroup layer =  this.layer2;
		if (layer != null && layer.selectedItem != null) {
			if (!this.isInsideLayer(x, y, layer)) {	
				layer.selectedItem.startLoadAnimation();
				layer.selectedItem.startRelease();
			}
		}
	}

	@Override
	public void onPause(){
		// The title bar is paused before ScreenView's own onPause.
		if (titleBar != null)titleBar.onPause();
		super.onPause();
	}

	public void setCommandSource(String value) {
		panel.acceptValue(value);
	}

	public String getPreviousLocation() {
		return previousLocation;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Function: sendCommand
	// Purpose: run command/script
	// Args: String - command content;
	// Return:None
	// Exception: None
	// //////////////////////////////////////////////////////////////////////////////////////
	public void sendCommand(String command) {
		ScriptBridge.runAsync(command, this.handle);
	}

	public String getTitle(){
		return this.pageTitle;
	}

	public String queryValue(String vaulName) {
		// The result is concatenated to a string, so a null script result comes back as "null".
		Object obj = ScriptBridge.executeScript(vaulName, handle);
		return "" + obj;
	}

	public void loadWithCallback(String inUrl)
	{
		if(!loadingStarted){
			// The flag is set before scheduling, so only the first call's URL is loaded. Later
			// calls are dropped.
			loadingStarted = true;
			StringUtil.runTask(new DeferredStringTask(this,inUrl));
		}
	}

	public String getPageId() {
		return pageId;
	}

	protected void showWindow() {
		PlatformUtil.callHandler("showWindow", handle);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Function: startLoading
	// Purpose: starts loading
	// Args:None
	// Return: None
	// Exception: None
	// //////////////////////////////////////////////////////////////////////////////////////
	public void startLoading() {
		// Runs at most once until setLoading(false) or onTouchEnd clears loadingFlag. If the music
		// list changed, the music service is restarted with the current playlist first.
		if (!loadingFlag) {
			if(PlatformUtil.musicListChanged){
				PlatformUtil.startMusicService(PlatformUtil.getMusicPlaylist());
			}
			loadingFlag = true;
			String cachePath = ScreenConfig.appsDataPath + MainApplication.currentAppDir + "/"
					+ ScreenConfig.cacheDir;
			ArrayList scripts = this.panel.scripts;
			if(!StringUtil.isEmpty(scripts)){
				String mainPath = this.panel.path;
				HashMap jsCache = MscApplication.getJsCache();
				for(int i = 0; i < scripts.size(); i++)
				{
					boolean cached = false;
					String path = (String) scripts.get(i);
					// This is the cached path, used outside debug mode unless the app mode is 0. A
					// cache entry for a non-main script whose file is gone is dropped, along with
					// its file cache, and the script is compiled again. The main script, when it
					// has pending text, is compiled from pendingMessage.
					if (!PlatformUtil.debugMode 
							&& (AppManager.currentApp == null||AppManager.currentApp.getAppMode() != 0)) {
						cached = jsCache.containsKey(path);
						if(!path.equals(mainPath) && cached){
							String fullPath = cachePath	+ (String) jsCache.get(path);
							boolean isExist = false;
							try {
								isExist = FileUtil.exists(fullPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(!isExist){
								jsCache.remove(path);
								AppManager.deleteFileCache(MainApplication.currentAppDir,path);
								cached = false;
							}
						}
						if(!cached)
						{
							if(path.equals(mainPath) && !StringUtil.isEmpty(pendingMessage)){
								ScriptBridge.cacheScript(mainPath, pendingMessage, (e) handle);
							}else
							{
								ScriptBridge.cacheScript(path, null, (e) handle);
							}
						}
					}else {
						// In debug mode or app mode 0, each non-main script's text is put in front
						// of pendingMessage, joined with "\n\r". With scripts a then b, the result
						// reads b, a, then the original message.
						if (!path.equals(mainPath)) {
							pendingMessage = ScriptBridge.readScriptText(path) + "\n\r" + pendingMessage;
						}
					}
				}
			}
			// With a panel, the DataLoadThread carries on the load. Without one, the page is
			// activated and its window shown straight away.
			if (this.panel != null) {
				new DataLoadThread(this).start();
			} else {
				setActive(true,false);
				showWindow();
			}
		}
	}

	public Vector getRenderables() {
		return renderables;
	}

	@Override
	public SoftKeyBar getCommands() {
		return commands;
	}

	public int getWaitingMode() {
		return waitingState;
	}

	public void releasePrefetch() {
		if (prefetchList != null) {
			// Walks backwards so that remove(i) never shifts entries not yet visited. Requests
			// carrying a no-cache directive are skipped here, and the whole list is dropped
			// afterwards anyway.
			int i = prefetchList.size() - 1;
			while (i >= 0) {
				RequestTask req = (RequestTask) prefetchList.get(i);
				if (!RequestTask.isNoCacheDirective(req.cacheControl)) {
					if (UiManager.getInstance().commandProcessor != null) {
						// The request name is looked up in the command processor. Cleanup commands
						// run unless the key points inside ScreenConfig.appCachePath. Each entry
						// handled this way is logged and removed whether or not a command
						// processor exists.
						String cmdKey = (String) UiManager.getInstance().commandProcessor.processSrc((byte) 83, req.getName(), null, null, null);
						// The command processor cleanup is skipped for keys that start with
						// appCachePath.
						if (StringUtil.isEmpty(cmdKey) || !cmdKey.startsWith(ScreenConfig.appCachePath)) {
							UiManager.getInstance().commandProcessor.processCmd(null, (byte) 91, req);
							UiManager.getInstance().commandProcessor.processCmd(null, (byte) 83, req.getName());
						}
					}
					MscLogger.log("prefetch", "delete url:" + req.getName());
					prefetchList.remove(i);
				}
				i--;
			}
			prefetchList = null;
		}
	}

	public void disposeCore() {
		// For transition types 2, 5 and 4, the ScreenView disposal is skipped.
		if (2 != transitionType && 5 != transitionType && 4 != transitionType) {
			super.dispose();
		}
	}

	@Override
	public String toString() {
		return "location=" + location + ";hashcode=" + this.hashCode();
	}

	public void disposeLayer() {
		if (commands != null){
			commands.dispose();
			DrawableCache.getInstance().release(commands);
		}
	}

	public void releaseHandle() {
		if (handle != null) {
			ScriptBridge.release(handle);
			// Nulling the handle makes a repeated dispose skip the release. It also makes
			// hasLayoutEnd return false.
			handle = null;
		}
	}

	/** Images of the page are released when it is left (the page's releaseRes). */
	public boolean recycleImages = false;
	/** The switch to and from this page is animated. */
	public boolean isSwipeable = true;
	/** The page is kept with its images when left (see UiManager.isRecycleFrame). */
	public boolean isLocked = false;
	/** Popup menus of this page open one level only. */
	public boolean singleMode = false;
	/** Set while the page is being disposed. */
	public boolean destroying = false;
	/** 2 is a full-screen page (no status and soft-key bars). */
	public int displayMode = 0;
	/** Identifies the page to the media players it starts. */
	public String frameId = Integer.toHexString(System.identityHashCode(this));
	/** Script context, menu source and result sender handed between pages. */
	public Object context;
	public Object source;
	public Object sender;
	/** The container relaid out after an overlay change, and the one native widgets bind to. */
	public WidgetContainer layoutTarget;
	public WidgetContainer widgetRoot;
	/** The page's body as a view (null until built). */
	public WidgetContainer contentView;
	/** The options menu of the page and its soft-key bar (the command bar). */
	public ScreenPanel menuPanel;
	public SoftKeyBar softKeyBar;
	/**
	 * The screen size recorded at the last resetLayout, or at construction if resetLayout has not
	 * run.
	 */
	private int layoutWidth = ScreenConfig.screenWidth;
	private int layoutHeight = ScreenConfig.screenHeight;

	public ToolBar getToolBar() {
		return titleBar;
	}

	public void setBackProcessor(BackProcessor handler) {
		backHandler = handler;
	}

	/** The component holding focus deepest in the page. */
	public AbstractComponent getFocusedItem() {
		return getActiveLeaf();
	}

	public WidgetContainer getContentPane() {
		return body;
	}

	public void setPressPoint(int x, int y) {
		handlePress(x, y);
	}

	/** The transition of the page that replaces this one is taken over for going back. */
	public void applyTransitionType(byte type) {
		transitionType = type;
	}

	/**
	 * The page leaves with its transition type; MscApplication.closePages disposes it and empties the
	 * app's history itself, so no stack is touched here (closing through UiManager would change the
	 * history being walked and navigate, even quit, while the app is torn down).
	 */
	public void exitFrame(byte type) {
		transitionType = type;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	/** Lays the page out for the current screen size. */
	public void resetLayout() {
		// Lays the page out before recording the size, so getLayoutWidth and getLayoutHeight
		// report the size this layout used.
		layoutAll();
		layoutWidth = ScreenConfig.screenWidth;
		layoutHeight = ScreenConfig.screenHeight;
	}

	public void resize() {
		resetLayout();
	}

	public void refresh() {
		relayout();
		// After the relayout, the Android LayoutManager builds the view for this page.
		com.calvolia.adapter.ui.androidLayout.LayoutManager.getInstance().createViewFor(this);
	}

	/** Mode 0 brings the page back after the picture viewer: it is shown and redrawn. */
	public void setMode(byte mode) {
		displayMode = mode;
		// Only mode 0 triggers a refresh. Any other mode is just stored.
		if (mode == 0) {
			refresh();
		}
	}

	/** fullScreen hides the status and soft-key bars; withCommands keeps the command bar. */
	public void setLayoutOptions(boolean fullScreen, boolean withCommands) {
		// Full screen stores displayMode 2, and anything else stores 0. The command bar's
		// visibility is set only when the bar exists.
		displayMode = fullScreen ? 2 : 0;
		if (commands != null) {
			commands.setVisible(withCommands);
		}
	}

	/** A form page's action URL (Page sets it from the page's action attribute). */
	public String url = null;
	/** The page shows a local file (FrameWindow). */
	public boolean local = false;

	public void setLocal(boolean local) {
		this.local = local;
	}

	public void setLoading(boolean loading) {
		loadingFlag = loading;
	}

	/** Lays the page out for the screen before its content is added. */
	public void initLayout() {
		layoutAll();
	}

	/** The area the page's content gets: the screen width and the height under the status bar. */
	public int getContentWidth() {
		return ScreenConfig.screenWidth;
	}

	public int getContentHeight() {
		return ScreenConfig.availableHeight;
	}

	public void addComponent(AbstractComponent component) {
		addChild(component, true);
	}
}

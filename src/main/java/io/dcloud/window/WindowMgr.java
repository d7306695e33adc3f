/*
 * Routes numbered window commands for an activity. dispatch switches on an action id, passes other
 * manager types to the owner, and returns frames, stacks, strings, Booleans or null. A root
 * FrameHolder holds the splash frame as baseFrame and, beneath it, one PageStackView per app name
 * in pageStacks. currentStack is the stack most commands act on. Starting an app (actions 5 and
 * 10) expects the stack that action 4 made, builds its first frame through action 3, adds the
 * stack view below the splash and may schedule the splash to close.
 */
package io.dcloud.window;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.dcloud.adapter.util.AppInfo;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.adapter.util.ViewStyle;
import io.dcloud.adapter.view.BaseView;
import io.dcloud.adapter.view.LayoutParamsFactory;
import io.dcloud.common.Constants;
import io.dcloud.common.RootViewUtils;
import io.dcloud.common.StringUtils;
import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.KeyValueHandler;
import io.dcloud.core.ManagerType;
import io.dcloud.core.PageView;
import io.dcloud.core.SplashScreen;
import io.dcloud.core.ViewFactory;

import java.util.HashMap;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WindowMgr extends FeatureHandler {
	
	/**
	 * Holder for the activity's window tree. Its baseFrame is the splash frame until action 11
	 * clears it, and attachPage replaces the holder with one on another root.
	 */
	FrameHolder rootContainer = null;
	/**
	 * Maps app name to PageStackView. createPageStack adds entries, nothing here removes them, and
	 * onRelease releases each one.
	 */
	HashMap pageStacks = new HashMap(0);
	/**
	 * Actions 1, 6, 8, 12, 13 and 14 work on this stack. It stays null until an app is started,
	 * attached or switched to, and before then those actions hit the null and return null through
	 * the catch.
	 */
	PageStackView currentStack = null;
	
	/**
	 * When null, showSplashScreen builds the built-in SplashScreen. Otherwise the factory makes
	 * the splash frame and may return none.
	 */
	ViewFactory viewFactory = null;
	
	/**
	 * Order matters. rootContainer must exist before showSplashScreen stores baseFrame on it, and
	 * baseFrame must be set before lifecycle phases are dispatched to it. With a null _root the
	 * container becomes the activity's content view.
	 */
	public WindowMgr(FeatureContext ctx, ViewFactory _vf, FrameLayout _root) {
		this(ctx);
		viewFactory = _vf;
		rootContainer = new FrameHolder(context, _root, null);
		// AppMgr is not this handler's type, so this call goes through the owner. A null config
		// skips the fullscreen and lifecycle steps.
		AppConfig cfg = (AppConfig) dispatch(ManagerType.AppMgr, 6,
				Constants.appId);
		showSplashScreen(cfg);
		if (cfg != null) {
			this.setFullscreen(StringUtils.parseBoolean(cfg
					.getConfig("fullscreen"), false, false));
		}
		if (Constants.showDebugView) {
			rootContainer.addChildView(DebugView.get(context));
		}
		if (_root == null) {
			((Activity) context).setContentView(rootContainer.getViewGroup());
		}
		if (cfg != null) {
			ViewLifecycle.dispatchPhases(rootContainer.baseFrame);
		}
	}
	
	public WindowMgr(FeatureContext ctx) {
		super(ctx, "windowmgr", ManagerType.WindowMgr);
	}
	
	@Override
	public void onRelease() {
		// Only releases the stacks; the map and currentStack keep their references.
		Set<String> keys = pageStacks.keySet();
		for (String key : keys) {
			((PageStackView) pageStacks.get(key)).release();
		}
		if (Constants.showDebugView) {
			DebugView.destroy();
		}
	}
	
	/**
	 * Shared by every instance. When set, new windows load through debugLoadUrl and added pages
	 * reload from their title.
	 */
	static boolean debug = false;
	
	/**
	 * Builds a frame whose style is its own currentBounds, updated from _args[1] when given. With
	 * a URL it also adds a WindowWebView and places the frame's view container at the style's
	 * left, top, width and height.
	 */
	FrameView createWindow(int type, AppConfig curAppCfg,
			PageStackView _pageStack, FrameView _topView,
			KeyValueHandler _handler, Object[] _args) {
		String _url = String.valueOf(_args[0]);
		
		FrameView frameView = new FrameView(context, this, curAppCfg,
				_pageStack, _topView);
		ViewStyle frameStyle = frameView.currentBounds;
		if (_args.length > 1) {
			frameStyle.update((JSONObject) _args[1]);
		}
		// setAlpha exists from API 11 on; an opacity of -1 leaves the view's alpha untouched.
		if (NetworkUtils.sdkVersion >= 11 && frameStyle.opacity != -1.0f) {
			frameView.getView().setAlpha(frameStyle.opacity);
		}
		frameView.addListener(_handler);
		if (frameStyle.hasBackground()) {
			frameView.setBackgroundColor(frameStyle.background);
		}
		FileLogger.debug("winmgr", "createWindow _frame end ! _url = " + _url);
		
		if (_url != null) {
			WindowWebView baseWebview = new WindowWebView(context, this, frameView);
			FileLogger.debug("winmgr", "createWindow _webview url="
					+ _url);
			// Scale comes from the page of the frame below, or from the new web view when there is
			// none, before the options are applied again.
			if (_args.length > 1) {
				JSONObject opts = (JSONObject) _args[1];
				if (_topView != null) {
					frameStyle.scale = _topView.getPageView()
							.getScale();
				} else {
					frameStyle.scale=baseWebview.getScale();
				}
				frameStyle.update(opts);
			}
			if (debug) {
				baseWebview.debugLoadUrl(_url);
			} else {
				baseWebview.loadUrl(_url);
			}
			int nLeft = frameStyle.left;
			int nTop = frameStyle.top;
			frameView.visibleBounds = ViewStyle
					.copy(frameStyle);
			// A frame that does not fit its bounds is flagged to scroll.
			if (!frameView.isInBounds()) {
				frameView.setNeedsScroll(true);
			}
			// 窗口有背景时，WebView也使用同样的位置参数
			if (frameView.currentBounds.hasBackground()) {
				baseWebview.currentBounds = ViewStyle.copy(frameStyle);
				baseWebview.visibleBounds = ViewStyle.copy(frameStyle);
			}
			frameView.getViewContainer().currentBounds = ViewStyle.copy(frameStyle);
			frameView.getViewContainer().visibleBounds = ViewStyle.copy(frameStyle);
			int nWidth = frameStyle.width;
			int nHeight = frameStyle.height;
			frameView.addViewWithParams(frameView.getViewContainer(),
					LayoutParamsFactory.createLayoutParams(nLeft, nTop, nWidth,
							nHeight));
			
			FileLogger.debug("winmgr", "createWindow end !");
		}
		return frameView;
	}
	
	/**
	 * Each action id maps to one window command. A command that breaks out of the switch returns
	 * null.
	 */
	@Override
	public Object dispatch(ManagerType pTHis, int acId, Object pArgs) {
		try {
			// Calls for other manager types are passed on to the owner unchanged.
			if (!isType(pTHis)) {
				return owner.invoke(pTHis, acId, pArgs);
			}
			switch (acId) {
			case -1:
				RootViewUtils.process(rootContainer.getViewGroup());
				break;
			// Show: a frame not yet in the current stack is inserted by its flags priority. It is
			// then animated and run through the lifecycle phases, even if it was already there.
			case 1:
				Object[] show_param = (Object[]) pArgs;
				if (show_param[0] instanceof FrameView) {
					FrameView topWindow = (FrameView) (show_param[0]);
					if (!currentStack.containsPage(topWindow)) {
						int index = findInsertIndex(topWindow);
						if (index == -1) {
							currentStack.addPage(topWindow);
						} else {
							currentStack.addPageAt(topWindow, index);
						}
					}
					topWindow.startAnimation3();
					ViewLifecycle.dispatchPhases(topWindow);
				}
				break;
			// With no frame argument, the current stack's top frame is used. The answer is the
			// string "true" only for a frame with a parent that is not a SplashScreen.
			case 2:
				FrameView topWindow = null;
				if (pArgs instanceof FrameView) {
					topWindow = (FrameView) (pArgs);
				}
				if (topWindow == null) {
					topWindow = currentStack.getTopFrame();
				}
				if (topWindow.parentView != null) {
					if (topWindow.parentView instanceof SplashScreen) {
						return "false";
					}
					topWindow.startAnimation3();
					ViewLifecycle.dispatchPhases(topWindow);
					return "true";
				} else {
					return "false";
				}
			// Create: param is {type, AppConfig, URL args, optional PageStackView or FrameView,
			// optional KeyValueHandler}. A missing stack falls back to currentStack, and a missing
			// top view to that stack's top frame. A creation failure is logged and yields null.
			case 3:
				Object[] param = (Object[]) pArgs;
				int typeWindow = Integer.parseInt(String.valueOf(param[0]));
				AppConfig acf = (AppConfig) param[1];
				Object[] _url = (Object[]) param[2];
				PageStackView pageStack = null;
				FrameView topView = null;
				if (param.length >= 4) {
					if (param[3] instanceof PageStackView) {
						pageStack = (PageStackView) param[3];
					} else if (param[3] instanceof FrameView) {
						topView = (FrameView) (param[3]);
					}
				}
				KeyValueHandler _handler = null;
				if (param.length >= 5 && param[4] instanceof KeyValueHandler) {
					_handler = (KeyValueHandler) (param[4]);
				}
				if (pageStack == null) {
					pageStack = currentStack;
				}
				if (topView == null) {
					if (pageStack != null) {
						topView = pageStack.getTopFrame();
					}
				}
				try {
					return createWindow(typeWindow, acf,
							pageStack, topView, _handler, _url);
				} catch (Exception e) {
					FileLogger.warn("winmgr", e);
				}
				break;
			// Returns Boolean true only when a new stack was made for that name.
			case 4:
				Object app_param[] = (Object[]) pArgs;
				return createPageStack((AppConfig) app_param[0],
						String.valueOf(app_param[1]));
			// Returns the bottom page of the named app's stack, or null for an unknown or empty
			// stack.
			case 9:
				String _appName = String.valueOf(pArgs);
				PageStackView ps = (PageStackView) pageStacks.get(_appName);
				if (ps != null && !ps.pages.isEmpty()) {
					return ((FrameView) (ps.pages.firstElement()));
				}
				return null;
			// Starts (5) or restarts (10) an app whose stack action 4 already made. With
			// {AppConfig, URL}, a start frame is built on that stack. With a name string, the
			// stack is only made current and shown; no frame is built and no splash timer starts.
			case 5:
			case 10:
				FrameView splash = null;
				int delay = 0;
				boolean _need_auto_close_splash = true;
				PageStackView _appRootView = null;
				if (pArgs instanceof Object[]) {
					Object[] _app_args = (Object[]) pArgs;
					AppConfig _app_cfg = (AppConfig) _app_args[0];
					String _app_id = _app_cfg.getAppName();
					_appRootView = (PageStackView) pageStacks.get(_app_id);
					// A restart drops every page, shows a fresh splash and detaches the stack
					// view, which is added back further down.
					if (10 == acId) {
						FileLogger.info("winmgr", "RESTART_APP_ROOT_VIEW");
						_appRootView.clearPages();
						this.showSplashScreen(_app_cfg);
						rootContainer.getViewGroup()
								.removeView(_appRootView.getViewGroup());
					}
					// Type (byte) 0 together with the stack as the fourth element puts the new
					// frame on this app's stack.
					FrameView _app_start_frame = (FrameView) dispatch(ManagerType.WindowMgr, 3, new Object[] {
							(byte) 0, _app_cfg, new Object[] { _app_args[1] }, _appRootView });
					if (_app_start_frame == null) {
						return null;
					}
					// Only a frame whose config enables splashscreen gets state2 1, which is what
					// scheduleSplashClose checks before it starts a timer.
					if (Boolean.parseBoolean(_app_cfg
							.getConfig("splashscreen"))) {
						_app_start_frame.state2 = 1;
						splash = _app_start_frame;
					} else {
						_app_start_frame.state2 = 0;
					}
					_app_start_frame.currentBounds.tag = _app_id;
					_appRootView.addPage(_app_start_frame);
					// A "delay" that is no number counts as 0, so the stack still becomes current
					// and visible.
					delay = (int) StringUtils.parseFloat(_app_cfg.getConfig("delay"), 0);
					// An autoclose value that is absent or not "true" turns the close off, since
					// Boolean.parseBoolean then gives false.
					_need_auto_close_splash = Boolean.parseBoolean(_app_cfg
							.getConfig("autoclose"));
				} else if (pArgs instanceof String) {
					String _app_id = String.valueOf(pArgs);
					_appRootView = (PageStackView) pageStacks.get(_app_id);
				}
				currentStack = _appRootView;
				FileLogger.debug("winmgr", "addFrame mBaseRootView="
						+ rootContainer.getViewGroup() + ";_appRootView="
						+ _appRootView.getViewGroup());
				rootContainer.getViewGroup().addView(_appRootView.getViewGroup(), 0);// 把新加的窗口加到所有的窗口最下面
				DebugView.show();
				FileLogger.debug("winmgr",
						"_need_auto_close_splash = " + _need_auto_close_splash
								+ ";_delay=" + delay);
				if (_need_auto_close_splash) {
					scheduleSplashClose(acId,_appRootView,splash,delay);
				}
				break;
			// Hands out the live Stack, so callers see the current pages and can change them.
			case 6:
				return currentStack.pages;
			case 7:
				BaseView frame = (BaseView) pArgs;
				topWindow = (FrameView) frame;
				topWindow.startAnimation3();
				ViewLifecycle.dispatchPhases(topWindow);
				break;
			// Adds the frame to currentStack only if it is not already in the stack it belongs to.
			case 8:
				FrameView vFrame = (FrameView) pArgs;
				if (!vFrame.managerType.pages.contains(vFrame)) {
					currentStack.addPage(vFrame);
				}
				break;
			case 11: {
				// baseFrame is nulled, so a repeated close does nothing.
				if (rootContainer != null && rootContainer.baseFrame != null) {
					FileLogger.debug("winmgr", "processEvent CLOSE_SPLASH_SCREEN");
					rootContainer.baseFrame.setViewVisibility(BaseView.STATE_GONE);
					rootContainer.removeChildView(rootContainer.baseFrame);
					DebugView.show();
					FileLogger.debug("winmgr", "processEvent CLOSE_SPLASH_SCREEN mBaseRootView.childCount="+rootContainer.getViewGroup().getChildCount());
					rootContainer.baseFrame = null;
				}
			}
				break;
			// Action 12 reloads only the top page of the current stack; action 13 reloads every
			// page.
			case 12:
			case 13:
				currentStack.closeTopPages(acId == 13);
				break;
			case 14:
				currentStack.reloadPagesMatching(String.valueOf(pArgs));
				break;
			case 15:
				this.setFullscreen(StringUtils
						.parseBoolean(String.valueOf(pArgs), false, false));
				break;
			case 16:
				Object _attdata[] = (Object[]) pArgs;
				this.attachPage((FrameLayout) _attdata[0],
						(AppConfig) _attdata[1], (PageView) _attdata[2]);
				break;
			case 17:
				// The name is passed as the URL with a null options entry, and the created frame
				// is returned as an AppRuntime.
				Object initRuntim[] = (Object[]) pArgs;
				AppConfig appCfg = (AppConfig) initRuntim[0];
				String name = (String) initRuntim[1];
				AppRuntime appRuntim = (AppRuntime) dispatch(ManagerType.WindowMgr,
						3,
						new Object[] { (byte) 0, appCfg, new Object[] { name, null } });
				return appRuntim;
			case 18:
				topWindow = getTopWindow();
				return topWindow;
			}
		} catch (Throwable ta) {
			FileLogger.warn("WindowMgr.processEvent", ta);
		}
		return null;
	}

	/**
	 * Only a splash start frame (state2 1) gets a timer; otherwise the stack just becomes current.
	 * The Timer runs CloseSplashTask once, delay milliseconds later, on its own thread. It is
	 * cancelled in finally so that thread ends even if the task throws. A negative delay makes
	 * Timer.schedule throw, and dispatch logs it.
	 */
	void scheduleSplashClose(int acId,PageStackView _appRootView,FrameView splash,int delay) {
		if (splash != null && splash.state2 == 1) {
			FileLogger.debug("winmgr", "closeSplashScreen0");
			final Timer timer = new Timer();
			final TimerTask closeTask = new CloseSplashTask(this, splash);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						closeTask.run();
					} finally {
						timer.cancel();
					}
				}
			}, delay);
		} else {
			currentStack = _appRootView;
		}
	}
	
	/**
	 * Embeds an app page into an external _root. The page's runtime frame becomes the stack's
	 * baseFrame, and rootContainer is replaced with a holder on _root. An existing stack for the name
	 * is reused.
	 */
	void attachPage(FrameLayout _root, AppConfig appCfg, PageView page) {
		// Makes a stack only when the name is new, so an existing stack keeps its old pages and
		// this page is pushed on top.
		createPageStack(appCfg, appCfg.getAppName());
		PageStackView pageStack = (PageStackView) pageStacks.get(appCfg
				.getAppName());
		FrameView parentView = (FrameView) page.getRuntime();
		parentView.managerType = pageStack;
		pageStack.baseFrame = parentView;
		pageStack.addPage(parentView);
		// The previous holder is no longer referenced here, and the stack's view goes into the new
		// root.
		rootContainer = new FrameHolder(context, _root, null);
		rootContainer.getViewGroup().addView(pageStack.getViewGroup());
		currentStack = pageStack;
	}
	
	/**
	 * Stores the splash frame as rootContainer's baseFrame and adds it as a child. If the factory
	 * returns null there is no splash, and action 11 then has nothing to close.
	 */
	void showSplashScreen(AppConfig cfg) {
		FileLogger.debug("winmgr", "showSplashScreen");
		if (viewFactory == null) {
			rootContainer.baseFrame = new SplashScreen(context, this, cfg);
		} else {
			rootContainer.baseFrame = viewFactory.createView(context, this, cfg);
		}
		if (rootContainer.baseFrame != null) {
			rootContainer.addChildView(rootContainer.baseFrame);
		}
	}
	
	/**
	 * Synchronized, so two calls for one name cannot both create a stack. A new stack's base frame
	 * is the current stack's top frame, or the splash frame when no stack is current. An existing
	 * stack is left as it is and false is returned.
	 */
	synchronized boolean createPageStack(AppConfig appCfg, String appName) {
		boolean result = false;
		PageStackView pageStack = (PageStackView) pageStacks.get(appName);
		if (pageStack == null) {
			FrameView topView = null;
			if (currentStack != null) {
				topView = currentStack.getTopFrame();
			} else if (rootContainer != null) {
				topView = rootContainer.baseFrame;
			}
			pageStack = new PageStackView(context, appCfg, topView);
			result = true;
			pageStacks.put(appName, pageStack);
		}
		return result;
	}
	
	/**
	 * Falls back to the splash frame when no stack is current; once the splash is closed this can
	 * be null.
	 */
	private FrameView getTopWindow() {
		FrameView topWindow = null;
		if (currentStack != null) {
			topWindow = currentStack.getTopFrame();
		} else {
			topWindow = rootContainer.baseFrame;
		}
		return topWindow;
	}
	
	/**
	 * Does nothing when the shared Constants.isFullscreen already matches. Otherwise it toggles
	 * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together and refreshes the display metrics. It
	 * then sends a configuration change down the root view tree so the views can react to the new
	 * size.
	 */
	private void setFullscreen(boolean _enable) {
		if (Constants.isFullscreen != _enable) {
			Constants.isFullscreen = _enable;
			Window _window = ((Activity) getContext()).getWindow();
			if (_enable) {
				WindowManager.LayoutParams attr = _window.getAttributes();
				attr.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
				_window.setAttributes(attr);
				_window.addFlags((WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS));
			} else {
				WindowManager.LayoutParams attr = _window.getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				_window.setAttributes(attr);
				_window.clearFlags((WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS));
			}
			NetworkUtils.refreshDisplayMetrics();
			rootContainer.getViewGroup()
					.dispatchConfigurationChanged(
							AppInfo.resources.getConfiguration());
		}
	}
	
	/**
	 * Example: with flags 0, 2, 5 from bottom to top and a new frame with flags 3, index 2 holds
	 * 5, which is higher, and index 1 holds 2. The result is 2, so the frame goes between them.
	 * With equal flags the new frame goes above the existing one, and if every frame is higher the
	 * result is 0.
	 */
	private int findInsertIndex(FrameView willOpenFrame) { // 按优先级确定新窗口在栈中的插入位置
		Stack curPages = currentStack.pages;
		int count = curPages.size();
		int returnIndex = 0;// 默认插入到栈底
		for (int i = count - 1; i >= 0; i--) {
			FrameView fv = (FrameView) curPages.elementAt(i);
			if ((fv).flags <= willOpenFrame.flags) {// 从栈顶向下找到第一个优先级不高于自己的窗口，插在其后
				returnIndex = i + 1;
				break;
			}
		}
		return returnIndex;
	}
}

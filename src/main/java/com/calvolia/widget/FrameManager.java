package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.util.Stack;

/**
 * 应用的标识信息类，此类主要用于管理一些全局的开关，此外还提供一些创建或打开UI界面的静态方法。<br>
 */
public class FrameManager {
	/**
	 * Created lazily by getInstance and cleared by resetFrames. setCurrentFrame reads this field
	 * without a null check, so getInstance must have run before a non-null frame is set.
	 */
	static FrameManager instance = null;

	/**
	 * Global animation switch. switchFrame can turn it off for a single switch through
	 * refreshAnimationFlag, and its finally block restores the saved value.
	 */
	public static boolean animationEnabled = true; // 是否打开动画
	public static boolean debugEnabled = false;
	public static boolean recycleEnabled = true;
	public static boolean pendingEnabled = true;
	public static boolean commandEnabled = true;
	public static boolean logEnabled = true;
	public static boolean preloadEnabled = true;
	
	protected MenuEntry quitCommand;
	public MenuEntry menuCommand;
	public MenuEntry optionCommand;
	public MenuEntry selectCommand;
	public MenuEntry helpCommand;
	public MenuEntry infoCommand;
	public MenuEntry closeCommand;

	private BasePage currentFrame = null; // 当前处于active状态页面
	public InfoCenterScreen pageState = null; // 消息中心界面

	private FrameManager() {
		super();
	}

	/**
	 * 创建框架
	 * 
	 * @param domInfo
	 *            展示布局
	 * @param rootKey
	 *            根页面key值
	 * @param pageType
	 *            页面类型
	 * @param handler
	 *            回调处理
	 * @return 框架对象
	 */
	public static BasePage createFrame(Object domInfo, String rootKey,
			byte pageType, BackProcessor handler) {

		// Always builds with recycling on, so the new frame keeps its default visibility.
		return createFrameWithRecycle(true, domInfo, rootKey, pageType,
				handler);
	}

	/**
	 * Returns null for a null domInfo and for "imageview" layouts. On any Throwable the error is
	 * shown, the event lock is released, and whatever bp held at that point is returned.
	 */
	public static BasePage createFrameWithRecycle(boolean isRecycleFrame,
			Object domInfo, String rootKey, byte pageType, BackProcessor handler) {
		BasePage bp = null;
		if (domInfo == null) {
			return null;
		}
		String viewType = XmlUtil.getAttribute(domInfo, "type");
		// A missing or blank type attribute falls back to "form", which reaches the final Page
		// branch.
		if (StringUtil.isEmpty(viewType) || StringUtil.isEmpty(viewType.trim())) {
			viewType = "form";
		}
		try {
			// Types are matched by prefix, so any type beginning with "table" builds a MenuPage.
			if (viewType.startsWith("table")) {
				bp = new MenuPage(rootKey);
			} else if (viewType.startsWith("imageview")) {
				HtmlBuilder.collectImages(domInfo); 
				// 返回null及不再渲染主页面
				return null;
			} else if (viewType.startsWith("imageedit")) {
				HtmlBuilder.buildPicEdit(domInfo);
				return null;
			} else if (viewType.startsWith("mapview")) {
				bp = new MapPage(rootKey);
			} else if (viewType.startsWith("webview")) {
				bp = new HighlightContainer(rootKey);
			} else {
				bp = new Page(rootKey, pageType);
			}
			// A frame built without recycling starts hidden.
			if(!isRecycleFrame){
				bp.visible = false;
			}
			
			MscLogger.logAtLevel("efficiency", "UI_layer_frame createFrame parseData Pre " + (System.currentTimeMillis() - UiManager.getInstance().timestamp), "V");
			
			// attach parses the layout first, and only Page instances are relaid out afterwards.
			bp.attach(domInfo, handler);
			MscLogger.logAtLevel("efficiency", "UI_layer_frame createFrame pEnd  PreformRelayout " + (System.currentTimeMillis() - UiManager.getInstance().timestamp), "V");
			if (bp instanceof Page) {
				bp.layoutAll();
			}
			MscLogger.logAtLevel("efficiency", "UI_layer_frame createFrame formScreenRelayout End " + (System.currentTimeMillis() - UiManager.getInstance().timestamp), "V");

		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.logDebug("throwable:" + e.toString());
			MscLogger.logDebug(StringUtil.describe(domInfo));
			ErrorReporter.show(Strings.loadFailed);
			// Releases the event lock so input is not left blocked after a failed build.
			LockEventManager.setLockEvent(false);
		}
		return bp;
	}

	public static void releaseFrame(BasePage frame) {
		if (frame != null) {
			frame.startLoading();
		}
		new PreloadThread(frame).start();
	}

	private static void linkFrames(BasePage fromFrame, BasePage toFrame) {

		if (toFrame != null) {
			if (toFrame instanceof MapPage) {
			}
		}
	}

	/**
	 * Locks fromFrame so the switch runs exclusively against other code synchronized on that
	 * frame. Exceptions are logged, not rethrown.
	 */
	private static void transitionFrames(BasePage fromFrame, boolean isForward, BasePage toFrame) {
		if (fromFrame != null) {
			try {
				synchronized (fromFrame) {
					doSwitch(fromFrame, toFrame);
				}
			} catch (Exception e) {
				MscLogger.logException(e);
			}
		}
	}
	
	/**
	 * 画面切换动作
	 * 
	 * @param fromStack
	 * @param fromFrame
	 * @param toStack
	 * @param toFrame
	 * @param argTarget
	 */
	public static synchronized void switchFrame(Stack fromStack, BasePage fromFrame, Stack toStack, BasePage toFrame, String argTarget) {
		// Events are locked for the whole switch. This method never releases the lock.
		LockEventManager.setLockEvent(true);
		PlatformUtil.sendRefreshMessage();
		UiManager.resetEventState();
		UiManager.updateOrientation();

		if (toFrame != null && toFrame instanceof MapPage) {
			((MapPage) toFrame).unregisterMap();
			toFrame.transitionIn = "glide";
		}
		if (toFrame != null && toFrame instanceof DownloadManager) {
			((DownloadManager) toFrame).restoreState();
		}
		// Saved so the platform callback can disable animation for this switch only. The finally
		// block restores it.
		boolean recordFlag = FrameManager.animationEnabled;
		refreshAnimationFlag();
		recycleIfNeeded(toFrame); // 根据回收标识进行页面的刷新加载
		if (fromFrame != null) {
			DrawableCache.getInstance().unregister(fromFrame);
		}
		try {

			if (fromFrame != null) {
				// "_blank" opens on top, pushing toFrame unless fromFrame's transitionType is 13.
				// Any other target replaces the top of fromStack. With type 13, one entry is
				// popped and disposed and then a second one is popped.
				if (StringUtil.sameText("_blank", argTarget)) {
					if (fromFrame.transitionType != 13) { 
						toStack.push(toFrame);
					}
				} else {
					if (fromStack != null && fromStack.size() != 0){
						if (fromFrame.transitionType == 13) {
							((BasePage) fromStack.pop()).dispose();
						}
						fromStack.pop();
					}
				
					// Frames with transitionType 0 or 1 are never pushed here. A null toFrame
					// throws at this point and is caught below.
					if (toFrame.transitionType != 1 && toFrame.transitionType != 0 ) {
						toStack.push(toFrame);
					}
				}
			} else {
				toStack.push(toFrame);
			}
			
			UiManager.getInstance().mainQueue.flush();
			
			if (animationEnabled) {
				// With animation on, the transition is skipped while DazzleManager.enabled is set.
				// With animation off, it always runs with "none" for both directions.
				if(!DazzleManager.enabled){//如果上场正在播放动画，这个线程放弃执行
					DazzleManager.getInstance().startAction(fromFrame, toFrame, 2, argTarget, toFrame.transitionIn, toFrame.transitionOut);
				}
			} else {
				DazzleManager.getInstance().startAction(fromFrame, toFrame, 2, argTarget, "none", "none");
			}

		} catch (Throwable e) {
			MscLogger.logDebug("switchFrame exception msg:" + e.toString());
			e.printStackTrace();
		} finally {
			animationEnabled = recordFlag;
		}
		// 刷新页面
		LockEventManager.markRepaint();
	}
	
	/**
	 * 画面回退，处理画面回退的各种表现形式
	 * 
	 * @param fromStack
	 * @param fromFrame
	 * @param toStack
	 * @param toFrame
	 * @param isForward
	 */
	
	public static void switchBack(final Stack fromStack, final BasePage fromFrame, final Stack toStack, final BasePage toFrame,
			final boolean isForward) {

		try {

			LockEventManager.setLockEvent(true);
			
			// A modal frame moving forward is closed through a FrameSwitchTask. Every other case
			// goes through backTransition with isForward passed as true.
			if (isForward && fromFrame.isModal()) {
				StringUtil.execute(new FrameSwitchTask(fromFrame, fromStack));
			} else {
				backTransition(fromStack, fromFrame, toStack, toFrame, true);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.logDebug("switchback ex:" + e.toString());
		}
		
	}

	

	public static synchronized FrameManager getInstance() {
		if (instance == null) {
			instance = new FrameManager();
		}
		return instance;
	}

	/**
	 * 设置当前活跃画面
	 * @param frame 设置确定的画面
	 */
	public static void setCurrentFrame(BasePage frame) {

		// Setting the current frame again is a no-op, and null is ignored.
		if (frame != null && frame.equals(getCurrentFrame())) {
			return;
		}
		if (frame != null) {
			PlatformUtil.sendRefreshMessage();

			// Detaches the outgoing frame's event handler before the current frame changes.
			if (instance.currentFrame != null && instance.currentFrame.eventHandler != null) {
				instance.currentFrame.setEventHandler(null);
			}

			instance.currentFrame = frame;

			instance.currentFrame.onPause();

			// 刷新画面
			LockEventManager.markRepaint();
		}
	}

	private static void doSwitch(BasePage fromFrame, BasePage toFrame) {

		UiManager.refreshFrame(fromFrame);
		// When animation is not wanted, the outgoing transition is forced to "none". Action code 3
		// is sent with "_self".
		if (!shouldAnimate(fromFrame)) {
			fromFrame.transitionOut = "none"; // 不做动画
		}
		DazzleManager.getInstance().startAction(fromFrame, toFrame, 3, "_self", fromFrame.transitionIn, fromFrame.transitionOut);
	}
	
	static void backTransition(Stack fromStack, BasePage fromFrame, Stack toStack, BasePage toFrame, boolean isForward){
		
		// Pops at most one entry. toFrame must not be null.
		if (!fromStack.isEmpty()) {
			fromStack.pop();
		}
		UiManager.resetEventState();
		UiManager.updateOrientation();
		
		// Relayout happens only when the screen size differs from the frame's last layout, for
		// example after updateOrientation.
		if (toFrame.getLayoutWidth() != ScreenConfig.screenWidth
				|| toFrame.getLayoutHeight() != ScreenConfig.screenHeight) {
			// 画面尺寸不同时，重新计算
			toFrame.resetLayout();
			toFrame.relayout();
		}
		linkFrames(fromFrame, toFrame);
		
		// 预加载+回收
		toFrame = (BasePage)toFrame.handleBack();
		// toFrame now refers to the back target of the original page. The recycle check, the
		// animation and the refresh below all use it.
		recycleIfNeeded(toFrame);
		
		// On the animated path the current frame is not set here. On the other path it is set
		// after the transition starts.
		if (shouldAnimate(fromFrame)) {
			transitionFrames(fromFrame, isForward, toFrame);
		} else {
			if (UiManager.isRecycleFrame(fromFrame)) {
				fromFrame.applyTransitionType(toFrame.transitionType);
			}
			transitionFrames(fromFrame, isForward, toFrame);
			setCurrentFrame(toFrame);
		}
		// 回退到主场时，刷新列表
		if (toFrame.transitionType == 0 
				&& (fromFrame.location == null || !fromFrame.location.equals("mod:moreScreen"))
				&& AppManager.currentApp != null) {
			// Refreshes the current app on return to a type-0 frame, except when leaving
			// "mod:moreScreen".
			AppManager.currentApp.refreshBackground();
		}
	}

	/**
	 * 判断页面是否已回收过
	 * @param frame 页面对象
	 * @return  布尔类型，true未回收
	 */
	public static final boolean isRecycleFrame(BasePage frame) {
		// A null frame counts as true. Otherwise the result mirrors isLocked.
		boolean isRecycle = true;
		if (frame != null) {
			isRecycle = frame.isLocked;
		}
		MscLogger.log("checkIsRecycleFrame", "isRecycleImage:" + isRecycle + ";frame path:"+ (frame != null ? frame.location : null));
		return isRecycle;
	}

	public static BasePage getCurrentFrame() {
		return instance != null ? instance.currentFrame : null;
	}

	private static void recycleIfNeeded(BasePage toFrame) {
		// Only frames that pass isRecycleFrame and are suspended get reloaded.
		if (toFrame != null && isRecycleFrame(toFrame) && toFrame.suspended) {
			toFrame.refreshLayout();
		}
	}

	/**
	 * 以命令 1 调用命令处理
	 */
	public static void sendDefaultCommand() {
		UiManager.getInstance().commandProcessor.processCmd(null, (byte) 1, null);
	}
	/**
	 * 判断目标画面是否需要动画
	 * @param fromFrame 需要做动画的画面
	 * @return true动画
	 */
	private static boolean shouldAnimate(BasePage fromFrame) {
		// 根据全局标识及画面标识，判断是否需要做动画
		return animationEnabled && fromFrame != null && fromFrame.isSwipeable && !DazzleManager.enabled;
	}
	
	/**
	 * 根据平台回调结果更新动画开关
	 */
	private static void refreshAnimationFlag() {
		// The platform can only turn animation off by returning Boolean false. null or non-Boolean
		// results leave the flag unchanged, and it is never switched on here.
		Object pLauncher = PlatformUtil.callHandler("refresh", null);
		if (pLauncher != null &&  pLauncher instanceof Boolean) {
			animationEnabled = animationEnabled && (Boolean) pLauncher;
		}
	}

	// 初始化命令帮助类
	public void initCommands() {
		// 更多菜单
		menuCommand = new MenuEntry();
		menuCommand.setCaption(Strings.more);
		menuCommand.setMode((byte) 5);
		menuCommand.setIcon(AppInstance.current());
		menuCommand.initButton();
		menuCommand.setClickListener(ClickDispatcher.getInstance());
		// 选择
		selectCommand = new MenuEntry();
		selectCommand.setCaption(Strings.select);
		selectCommand.setClickListener(ClickDispatcher.getInstance());
		// 选项
		optionCommand = new MenuEntry();
		optionCommand.setCaption(Strings.options);
		optionCommand.setClickListener(ClickDispatcher.getInstance());
		//帮助
		helpCommand = new MenuEntry();
		helpCommand.setCaption(Strings.help);
		helpCommand.setClickListener(ClickDispatcher.getInstance());
		//退出
		quitCommand = new MenuEntry();
		quitCommand.setCaption(Strings.quit);
		quitCommand.setClickListener(ClickDispatcher.getInstance());
		// 关闭
		closeCommand = new MenuEntry();
		closeCommand.setCaption(Strings.close);
		// Only menuCommand and closeCommand get a command type. Close runs the closeme script.
		closeCommand.setAction("script:closeme");
		closeCommand.setMode((byte) 3);
		closeCommand.setClickListener(ClickDispatcher.getInstance());
		//查看详细
		infoCommand = new MenuEntry();
		infoCommand.setCaption(Strings.details);
		infoCommand.setClickListener(ClickDispatcher.getInstance());
	}

	// 实例化消息中心类
	public void ensureScreenLayout() {
		if (pageState == null) {
			pageState = new InfoCenterScreen();
		}
	}

	// 打开消息中心
	public void showScreenLayout() {
		if (pageState == null) {
			pageState = new InfoCenterScreen();
		}
		pageState.resetFullMode();
		// Full mode is reset every time, and the screen opens with the "_blank" target.
		UiManager.openFrame(pageState.createNextScreen(), "_blank");
	}
	// 清空当前画面及单例
	public void resetFrames() {
		// After this, getCurrentFrame returns null and the next getInstance creates a new object.
		currentFrame = null;
		instance = null;
	}
	

	/** Collects notices for the user and counts those not yet answered. */
	public static class Notifier {
		public int pendingCount = 0;
		public final java.util.Vector notices = new java.util.Vector();

		public void post(Object notice) {
			notices.addElement(notice);
			pendingCount++;
			LockEventManager.markRepaint();
		}

		public void show(Object message) {
			post(message);
		}
	}

	/** Notices of downloads and pushes; the message layer shows pushed messages (none by default). */
	public Notifier notifier;
	public Notifier messageLayer;
	/** Style (CSS text) of the command bars the managers build; none by default. */
	public String commandStyle = null;

	public void createNotifier() {
		notifier = new Notifier();
	}

	/** The page in front. */
	public static BasePage getActive() {
		return getCurrentFrame();
	}

	/** Opens the message centre for the unread messages. */
	public void showPending() {
		showScreenLayout();
	}
}

package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.listener.Disposable;
import com.calvolia.listener.Marker;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Task;
import com.calvolia.script.ScriptBridge;

/**
 * 界面刷新的封装类，主要为用户提供去触发（重新绘图和布局）界面的方法
 * 
 */
public class LockEventManager implements Disposable, Task {
	/** 为false时本次按键不处理，处理后恢复为true */
	public static boolean eventEnabled = true;
	public static boolean repaintEnabled = true;
	private static LockEventManager instance = null;
	private static boolean lockEvents = false; // 事件在切换画面时锁标识
	public static boolean forceFlag = false;

	/**
	 * Guards postEvent and flushPending. repaintPending is written without this lock.
	 */
	static Object queueLock = new Object();
	/**
	 * Set by markRepaint and cleared by excute before one refresh, so several marks in a row cause
	 * a single refresh.
	 */
	static boolean repaintPending = false;
	public static boolean inputPending = false;

	EmptyMarker screenHolder = null;
	
	private Object resourceKey = GraphicsHelper.createDefaultPaint();
	public Marker listener = null;
	int depth = 0;
	
	
	private LockEventManager() {
		super();
		// Registers itself with DrawableCache on creation.
		DrawableCache.getInstance().register(this);
	}

	/**
	 * 发送事件方法
	 * 
	 * @param frameEvent
	 */
	public static void postEvent(AbstractComponent frameEvent) {
		synchronized (queueLock) {
			// Events are dropped until getInstance has run, and again after dispose.
			if (frameEvent != null && instance != null) {
				forwardEvent(frameEvent);
			}
		}
	}

	/**
	 * @param lock 是否锁定事件
	 */
	public static void setLockEvent(boolean lock) {	
		MscLogger.logAtLevel("UI_Canvas", "ywg setLockEvent to " + lock, "D");
		//debug信息，定位问题时有用
		StackTraceElement[] stackElemenst = Thread.currentThread().getStackTrace(); 
        for (StackTraceElement stackElemenst2 : stackElemenst) {  
        	if (stackElemenst2 != null && stackElemenst2.getClassName().startsWith("com.calvolia.")) {
        		MscLogger.logAtLevel("UI_Canvas", "ywg setLockEvent to " + lock+ "  by "+stackElemenst2.getClassName()+"." + stackElemenst2.getMethodName()+"("+stackElemenst2.getFileName()+":"+stackElemenst2.getLineNumber()+")", "D");
        	}
        }
		lockEvents = lock;
	}

	public static boolean isLockEvent() {
		if (lockEvents) {
			MscLogger.logAtLevel("UI_Canvas", "ywg isLockEvnet is true ", "E");
		}
		return lockEvents;
	}

	/**
	 * eventType 1 is key down, 2 key press and 3 key up; other values return false. Returns true
	 * only when the script result prints as "false". Exceptions count as not prevented.
	 */
	private boolean evalScriptResult(int eventType, int keyCode, boolean isAlt,boolean isCtrl, boolean isShift, boolean isLongPress) {
		boolean isPrevent = false;
		try {
			BasePage frame = UiManager.getCurrentFrame();
			if (frame instanceof Page) {
				Page formScreen = (Page) frame;
				if (formScreen != null) {
					MarkupPage page = formScreen.getBody();
					if (page != null) {
						Object evnet = ScriptBridge.createConnection(isAlt,isCtrl, isShift, isLongPress);
						Object[] args = {keyCode,evnet};
						String res = null;
						switch (eventType) {
						case 1:
							res = String.valueOf(page.evaluateWithArgs(page.onKeyDownScript, page.keyDownHandler, false,args));
							break;
						case 2:
							res = String.valueOf(page.evaluateWithArgs(page.onKeyPressScript, page.keyPressHandler, false, args));
							break;
						case 3:
							res = String.valueOf(page.evaluateWithArgs(page.onKeyUpScript, page.keyUpHandler, false, args));
							break;
						default:
							break;
						}
						isPrevent = "false".equals(res);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPrevent;
	}

	/**
	 * 同步地发送事件
	 * 
	 * @param itemEvent
	 */
	public static synchronized void postEventSync(AbstractComponent itemEvent) {
		// Synchronized on the class, in addition to queueLock taken inside postEvent.
		LockEventManager.postEvent(itemEvent);
	}

	public static synchronized LockEventManager getInstance() {
		if (instance == null) {
			instance = new LockEventManager();
		}
		return instance;
	}

	/**
	 * 把事件转交给布局管理器
	 * 
	 * @param formEvent
	 */
	private static void forwardEvent(AbstractComponent formEvent) {
		if (LayoutManager.getInstance() != null) {
			LayoutManager.getInstance().invalidateWidget(formEvent);
		}
	}

	public static void markRepaint() {
		repaintPending = true;
	}

	public static void flushPending() {
		synchronized (queueLock) {

			if (instance != null) {
				instance.refreshCanvas();
			}
		}
	}

	/**
	 * 方向键盘的事件分发处理
	 * @param which  按键别
	 */
	public void notifyKey(int which) {
		WidgetContainer activeScreen = UiManager.getActiveCanvas();
		if (activeScreen != null) {
			activeScreen.dispatchKey(which);
		}
		LockEventManager.markRepaint();
	}

	/**
	 * 
	 * @param keyCode
	 * @param isAlt
	 * @param isCtrl
	 * @param isShift
	 * @param isLongPress
	 * @return 脚本是否返回false
	 */
	public boolean checkScriptTwo(int keyCode, boolean isAlt, boolean isCtrl, boolean isShift, boolean isLongPress) {
		return evalScriptResult(2, keyCode, isAlt, isCtrl, isShift,isLongPress);
	}

	/**
	 * 刷新Canvas页面
	 */
	protected void refreshCanvas() {
		if (LayoutManager.getInstance() != null) {
			LayoutManager.getInstance().sendRefresh();
		}
	}

	/**
	 * canvas页面的按键事件分发处理
	 * @param itemCode
	 */
	public void onKeyEvent(int itemCode) {
		// When eventEnabled is false, the key is ignored and the flag is reset at the end, so only
		// one key is dropped.
		if (eventEnabled) {
			try {
				WidgetContainer activeScreen = UiManager.getActiveCanvas();
				// Key 12 opens the message center when unread messages exist, the option menu is
				// closed, no active overlay sits over a mode-1 page, and the page's transitionType
				// is not 6. The early returns below skip markRepaint.
				if (activeScreen instanceof BasePage && (!(activeScreen instanceof BasePage) || PopupManager.currentPopup == null)
						&& (UiManager.getInstance().mainQueue.dialogHandle == null || !UiManager.getInstance().mainQueue.dialogHandle.enabled
							|| ((BasePage) activeScreen).waitingMode != 1)
						&& activeScreen instanceof BasePage
						&& ((BasePage) activeScreen).transitionType != 6
						&& FrameManager.getInstance().pageState != null
						&& activeScreen != null 
						&& itemCode == 12 
						&& InfoCenterScreen.unreadCount > 0) {
				    // Pending errors come first: each key 12 handles one error through command 39
				    // and lowers both counters by one.
				    if (FrameManager.getInstance().pageState.errorCount > 0) {
						// 有错误消息
						UiManager.getInstance().commandProcessor.processCmd(null, (byte) 39, null);
						InfoCenterScreen.addUnreadCount(-1);
						FrameManager.getInstance().pageState.errorCount -= 1;
						return;
				    }
					FrameManager.getInstance().showScreenLayout();
					return;
				}
				// 转交处理按键
				if (activeScreen != null) {
					activeScreen.activateKey(itemCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LockEventManager.markRepaint();
		eventEnabled = true;
	}

	public boolean checkScriptOne(int keyCode, boolean isAlt, boolean isCtrl, boolean isShift, boolean isLongPress) {
		return evalScriptResult(1, keyCode, isAlt, isCtrl, isShift,isLongPress);
	}

	public boolean checkScriptThree(int keyCode, boolean isAlt, boolean isCtrl, boolean isShift,boolean isLongPress) {
		return evalScriptResult(3, keyCode, isAlt, isCtrl, isShift,isLongPress);
	}
	
	@Override
	public void dispose() {
		instance = null;
	}



	@Override
	public void excute() {
		if (repaintPending) {
			// Cleared before the refresh is sent, so marks made during it are kept.
			repaintPending = false;
			this.refreshCanvas();
		}
	}


	/** An app switch starts: events stay locked until endSwitch. */
	public static void beginSwitch() {
		setLockEvent(true);
	}

	public static void endSwitch() {
		setLockEvent(false);
		markRepaint();
	}

	public static void unlock() {
		setLockEvent(false);
	}

	public static void repaint() {
		markRepaint();
	}

	/** Input arrived: the next refresh runs even while repaints are batched. */
	public static void markActive() {
		inputPending = true;
		markRepaint();
	}

	/** The screen size changed: the next refresh redraws everything. */
	public static void notifyScreenChanged() {
		forceFlag = true;
		markRepaint();
	}
}

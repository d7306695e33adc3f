/*
 * Runs a page-switch transition on Android through one shared manager. startAction records the
 * target page, the optional pending page and the action details, raises the static dazzling flag
 * and asks the ViewTransition to animate. stopDazzle then settles the target page's orientation
 * and size, makes it the current frame and calls finish. finish either defers to a
 * FrameStopRunnable when a pending page exists, or drops the singleton, issues any requested
 * relayout and releases the event lock. The static flags outlive clearInstance, so a new instance
 * sees what the last one left.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.ViewTransition;
import com.calvolia.display.ScreenConfig;
import com.calvolia.script.ScriptBridge;
import com.calvolia.runtime.StringUtil;

public class DazzleManager {
	private static DazzleManager instance;
	public static boolean enabled = false;
	private static boolean dazzling = false;
	public static boolean relayNeeded = false;
	BasePage actionTarget = null;
	String actionName;
	public int actionType;
	/**
	 * Created only when the platform name is Android; startAction uses it under the same check, so
	 * on other platforms it stays null.
	 */
	com.calvolia.adapter.ui.ViewTransition dazzleView;
	BasePage pendingTarget = null;

	private DazzleManager() {
		if (ScreenConfig.platformName == "Android") {
			dazzleView = ViewTransition.getInstance(ScreenConfig.screenWidth,
					ScreenConfig.screenHeight);
		}
	}

	public static DazzleManager getInstance() {
		if (instance == null) {
			instance = new DazzleManager();
		}
		return instance;
	}

	static public void setDazzling(boolean enabled) {
		dazzling = enabled;
		System.out.println("qmr setDazzleing " + enabled);
	}

	public static void setRelayNeeded(boolean needed) {
		relayNeeded = needed;
	}

	public static boolean isDazzling() {
		return dazzling;
	}

	public static boolean isRelayNeeded() {
		return relayNeeded;
	}

	/**
	 * Sends command 29, which its log calls CMD_FORMRELAYOUT, for actionTarget only when a
	 * relayout was requested; both flags are cleared either way, which ends the dazzling state.
	 */
	final void handleRelayout() {
		if (isRelayNeeded()) {
			System.out.println("qmr needReLay CMD_FORMRELAYOUT");
			ScriptBridge.runtime.processCmd(null, (byte) 29,
					actionTarget);
		}
		setRelayNeeded(false);
		setDazzling(false);
	}

	public void startAction(BasePage pendingAction, BasePage action, int type,
			String name, String showValue, String cellCoRef) {
		if (ScreenConfig.platformName == "Android") {
			MscLogger.logDebug("qmr dazzleAdapter onAction "
					+ (System.currentTimeMillis() - UiManager.getInstance().timestamp));
			setDazzling(true);
			setRelayNeeded(false);
			PlatformUtil.hideKeyboard();
			actionTarget = action;
			pendingTarget = pendingAction;
			actionType = type;
			actionName = name;
			MscLogger.log("efficiency", "dazzleAdapter action Pre "
					+ (System.currentTimeMillis() - UiManager.getInstance().timestamp));
			dazzleView.showTransition(pendingAction, action, type, name,
					showValue, cellCoRef);
		}
	}

	public void stopDazzle() {
		try {
			MscLogger.log("efficiency", "dazzleAdapter dazzleStop Pre "
					+ (System.currentTimeMillis() - UiManager.getInstance().timestamp));
			MscLogger.log("efficiency", "qmr  dazzleStop"
					+ (System.currentTimeMillis() - UiManager.getInstance().timestamp));
				// The instanceof test also skips this block when actionTarget is null.
				if (actionTarget instanceof BasePage) {
					BasePage page = actionTarget;
					page.applyOrientation();
					// A page whose width differs from the screen width is laid out again before
					// its callback runs.
					if (page.getWidth()!= ScreenConfig.screenWidth) {
						page.relayout();
						MscLogger.log("onresize", "dazzleStop");
						page.invokeCallback();
					}

					if( page instanceof SignPage){
						PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
					}
				}

				PlatformUtil.sendRefreshMessage();
				FrameManager.setCurrentFrame(actionTarget);
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void finish() {

			if (pendingTarget != null) {
				StringUtil.postTask(new FrameStopRunnable(this));
			} else {
				clearInstance();
				handleRelayout();
				LockEventManager.setLockEvent(false);
			}
		}



		public void clearInstance() {
			instance = null;
		}

}

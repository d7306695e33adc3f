package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.dcloud.adapter.util.AppInfo;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.app.AppMgr;
import io.dcloud.app.AppType;
import io.dcloud.core.ActivityEvent;
import io.dcloud.core.ActivityHooks;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.LifecycleListener;
import io.dcloud.core.ManagerType;
import io.dcloud.core.ViewFactory;
import io.dcloud.featuremgr.FeatureManager;
import io.dcloud.net.NetMgr;
import io.dcloud.window.WindowMgr;

import java.util.HashMap;

/**
 * Host of the web-app container in the Activity (made by AppPageView, called by MscMain from
 * its Activity callbacks). It builds the app, feature, network and window managers, routes their
 * messages by ManagerType, and hands the Activity's lifecycle, key and intent calls to them.
 */
public class WebAppHost implements FeatureContext {
	final Activity activity;
	final ViewFactory viewFactory;
	AppMgr appMgr;
	FeatureManager featureMgr;
	NetMgr netMgr;
	WindowMgr windowMgr;
	FeatureHandler[] managers = new FeatureHandler[0];
	/**
	 * The boot plug-ins FeatureManager loaded (action 0), by name.
	 */
	HashMap bootHooks = null;

	public WebAppHost(Activity activity, ViewFactory viewFactory) {
		this.activity = activity;
		this.viewFactory = viewFactory;
	}

	/**
	 * Starts the container with its windows in root (null: the whole Activity).
	 */
	public void onCreate(Bundle savedState, FrameLayout root, AppType type, LifecycleListener listener) {
		AppInfo.init(activity);
		NetworkUtils.initDisplayInfo();
		appMgr = new AppMgr(this);
		featureMgr = new FeatureManager(this);
		bootHooks = (HashMap) featureMgr.dispatch(ManagerType.FeatureMgr, 0, null);
		netMgr = new NetMgr(this);
		// A web view page has no window root of its own: the listener attaches its window later.
		windowMgr = type == AppType.WEBVIEW ? new WindowMgr(this) : new WindowMgr(this, viewFactory, root);
		managers = new FeatureHandler[] { appMgr, featureMgr, netMgr, windowMgr };
		listener.attach(this);
		listener.ready(this);
		if (bootHooks != null) {
			for (Object hook : bootHooks.values()) {
				((ActivityHooks) hook).onStart();
			}
		}
	}

	public void onCreate(Bundle savedState, AppType type, LifecycleListener listener) {
		onCreate(savedState, null, type, listener);
	}

	@Override
	public Object invoke(ManagerType type, int what, Object message) {
		for (FeatureHandler manager : managers) {
			if (manager.isType(type)) {
				return manager.dispatch(type, what, message);
			}
		}
		return null;
	}

	@Override
	public Context getContext() {
		return activity;
	}

	/**
	 * An Activity event for the managers, the apps' handlers and the boot plug-ins; true when
	 * one of them took it (a key then goes no further).
	 */
	public boolean onActivityEvent(ActivityEvent event, Object param) {
		for (FeatureHandler manager : managers) {
			manager.handleEvent(event, param);
		}
		boolean handled = Boolean.TRUE.equals(invoke(ManagerType.AppMgr, 1, new Object[] { event, param }));
		if (bootHooks != null) {
			for (Object hook : bootHooks.values()) {
				handled |= ((ActivityHooks) hook).handleEvent(event, param);
			}
		}
		return handled;
	}

	/**
	 * The configuration (orientation) changed: windows are laid out for the new screen size.
	 */
	public void onConfigurationChanged(int orientation) {
		NetworkUtils.refreshDisplayMetrics();
		invoke(ManagerType.WindowMgr, -1, null);
	}

	/**
	 * A new intent: its "url" extra becomes the apps' arguments.
	 */
	public void onNewIntent(Intent intent) {
		onActivityEvent(ActivityEvent.onNewIntent, intent.getCharSequenceExtra("url"));
	}

	/**
	 * Activity paused.
	 */
	public void onPause() {
		onActivityEvent(ActivityEvent.onPause, null);
		if (bootHooks != null) {
			for (Object hook : bootHooks.values()) {
				((ActivityHooks) hook).onPause();
			}
		}
	}

	/**
	 * Activity resumed.
	 */
	public void onResume() {
		onActivityEvent(ActivityEvent.onResume, null);
	}

	/**
	 * Activity destroyed: the boot plug-ins stop and the managers are released.
	 */
	public void onDestroy() {
		if (bootHooks != null) {
			for (Object hook : bootHooks.values()) {
				((ActivityHooks) hook).onStop();
			}
		}
		for (FeatureHandler manager : managers) {
			manager.onRelease();
		}
	}
}

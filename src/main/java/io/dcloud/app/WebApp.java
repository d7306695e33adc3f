package io.dcloud.app;

import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.cache.ListCache;
import io.dcloud.common.Constants;
import io.dcloud.core.ActivityEvent;
import io.dcloud.core.ActivityEventHandler;
import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One web app made by AppMgr (action 8): id, launch address, type, launch arguments, the
 * handlers registered for activity events and, once shown, its runtime.
 */
public class WebApp implements AppConfig {
	final String id;
	final String homePage;
	final byte type;
	String name;
	String arguments = null;
	AppRuntime runtime = null;
	final HashMap<ActivityEvent, ArrayList<ActivityEventHandler>> callbacks = new HashMap<ActivityEvent, ArrayList<ActivityEventHandler>>();

	WebApp(String id, String homePage, byte type) {
		this.id = id;
		this.name = id;
		this.homePage = homePage;
		this.type = type;
	}

	@Override
	public void registerCallback(ActivityEventHandler callback, ActivityEvent event) {
		ArrayList<ActivityEventHandler> list = callbacks.get(event);
		if (list == null) {
			list = new ArrayList<ActivityEventHandler>();
			callbacks.put(event, list);
		}
		if (!list.contains(callback)) {
			list.add(callback);
		}
	}

	/**
	 * Hands the event to the handlers registered for it; true when one of them took it.
	 */
	boolean fire(ActivityEvent event, Object param) {
		boolean handled = false;
		ArrayList<ActivityEventHandler> list = callbacks.get(event);
		if (list != null) {
			for (ActivityEventHandler handler : new ArrayList<ActivityEventHandler>(list)) {
				handled |= handler.handleEvent(event, param);
			}
		}
		return handled;
	}

	/**
	 * The launch arguments as a script value.
	 */
	@Override
	public String getArguments() {
		return arguments == null ? "null" : JSONObject.quote(arguments);
	}

	@Override
	public String getAppId() {
		return id;
	}

	@Override
	public String getAppPath(String appId) {
		return NetworkUtils.baseDir + appId + "/";
	}

	@Override
	public void setAppName(String appName) {
		name = appName;
	}

	/**
	 * Options come from the runtime settings (Constants.print); the splash closes by itself at
	 * once unless they say otherwise.
	 */
	@Override
	public String getConfig(String key) {
		String value = Constants.runtimeConfig.get(key);
		if (value == null) {
			if ("delay".equals(key)) {
				value = "0";
			} else if ("autoclose".equals(key)) {
				value = "true";
			}
		}
		return value;
	}

	@Override
	public String getAppName() {
		return name;
	}

	@Override
	public String getHomePage() {
		return homePage;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public byte getStatus() {
		return type;
	}

	@Override
	public String getIcon() {
		return getConfig("icon");
	}

	@Override
	public void addFeature(String feature) {
		ArrayList list = ListCache.getList(getAppName());
		if (list == null) {
			list = new ArrayList();
			ListCache.putList(getAppName(), list);
		}
		list.add(feature.toLowerCase());
	}
}

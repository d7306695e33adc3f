/*
 * Handles push-service HTTP traffic for one app on top of NetworkHttpHandler. init chooses the
 * network config for the app id. processHref tags each RequestTask with the app id, a user-name
 * flag and a hashed user token before queuing it. startServiceLongLink tears down earlier requests
 * and queues an "ALT" long-link task. Command 38 in processCmd swaps that link for a "POL" poll
 * task while a send thread exists. sLink and sLop track these two requests, and dispose cancels
 * and releases both.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.TelecomConfig;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Hasher;
import com.calvolia.runtime.StringUtil;

import java.io.ByteArrayOutputStream;

public class MessageNetworkHttp extends NetworkHttpHandler implements CommandProcessor {

	public static final String APPID = "appid";
	public static final String HAS_USER_NAME = "hasUserName";
	public String userToken = "";
	
	/**
	 * The long-link task created by startServiceLongLink.
	 */
	RequestTask sLink;
	/**
	 * The poll task created by processCmd for command 38.
	 */
	RequestTask sLop;

	@Override
	public void dispose() {
		userToken = null;
		if (sLink != null) {
			cancelRequest(this.sLink, true);
			DrawableCache.getInstance().release(sLink);
			sLink = null;
		}
		if (sLop != null) {
			cancelRequest(this.sLop, true);
			DrawableCache.getInstance().release(sLop);
			sLop = null;
		}
		// the long link and the poll timer end with the service too
		super.dispose();
	}

	@Override
	public void init(Object options) {
		String appid = "";
		if (options != null) {
			appid = (String) options;
		}
		MscApplication application = AppManager.findApp(appid);
		if (application != null && application.netConfig != null) {
			mConfig = application.netConfig;
		} else {
			mConfig = new TelecomConfig(appid);
		}
		if (callback == null) {
			callback = this;
		}
		if (baos == null) {
			baos = new ByteArrayOutputStream(bufferSize);
		}
	}

	@Override
	public void processHref(Object attr) {
		if (attr == null || !(attr instanceof RequestTask)) {
			return;
		}
		RequestTask task = (RequestTask) attr;

		if (task.callback == null) {
			task.callback = new ApsReceiver(this);
		}

		if (task.errorHandler == null) {
			task.errorHandler = (NetStateListener) task.callback;
		}
		task.setCacheEnabled(false);
		task.setKeepAlive(false);
		task.active = false;
		String appid = getAppId();
		// The parameters are added only when a config with an app id exists; the token is the
		// IMEI, app id and push user name joined and then hashed, and hasUserName is true when
		// that user name is non-empty.
		if (!StringUtil.isEmpty((Object) appid)) {
			task.addParam(APPID, (Object) appid);
			String username = PlatformInfo.getPushUserName();
			task.addParam(HAS_USER_NAME, Boolean.valueOf(!username.equals("")));
			userToken = PlatformInfo.imei + appid + username;
			Hasher hasher = new Hasher();
			task.addParam("UserToken", (Object) hasher.hash(userToken));
			MscLogger.logDebug("APS MessageNetworkHttp processHref ALT Param =" + userToken);
		}
		addTask2List(task);
	}

	public String getAppId() {
		return mConfig != null ? mConfig.appid : null;
	}

	@Override
	public int processCmd(ReceiveListener holder, byte cmd, Object param) {
		switch (cmd) {
			case 38:
				try {
					if ((sLink != null) && (lopSendThread != null)) {
						cancelRequest(this.sLink, true);
						DrawableCache.getInstance().release(sLink);
						sLink = null;
					}
					if (lopSendThread != null) {
						if (sLop != null) {
							cancelRequest(this.sLop, true);
							DrawableCache.getInstance().release(sLop);
						}
						String appid = getAppId();
						sLop = RequestFactory.createTask(appid);
						sLop.setType("POL");
						sLop.setFlags(2);
						processHref(sLop);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		return -1;
	}

	@Override
	public Object processSrc(byte protocol, Object receiver, String href, Object attr,
			ReceiveListener holder) {
		return null;
	}

	public boolean isLop() {
		return sLop != null && lopSendThread != null;
	}

	public void startServiceLongLink(String appid) {
		// Clears the cache and disposes the app's IP push, stops the poll and its send thread,
		// cancels any old link, and then queues a fresh ALT task with two retries. The new task
		// uses getAppId(), not the appid argument.
		DrawableCache.getInstance().clear();
		NetManager.disposeApplicationIPPush(appid);
		if (sLop != null) {
			if (lopSendThread != null) {
				DrawableCache.getInstance().release(lopSendThread);
				lopSendThread = null;
				needSendLop = false;
			}
			DrawableCache.getInstance().release(sLop);
			cancelRequest(sLop, true);
			sLop = null;
		}
		if (sLink != null) {
			DrawableCache.getInstance().release(sLink);
			cancelRequest(sLink, true);
		}
		sLink = RequestFactory.createTask(getAppId());
		sLink.setType("ALT");
		sLink.retryCount = 2;
		MscLogger.log("cookie", " startLongLink APS");
		processHref(sLink);
	}

}

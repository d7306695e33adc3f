/*
 * Receives the broadcasts set up by MessageManager's notifications. onReceive sends the tap
 * action, which is suffixed with getTailName(), to receive unless MessageManager.isStarting is
 * set. The clear action deletes stored messages for the auto-run app, and for the current app when
 * it differs. Any other action reads AutoRunApplication from the control.xml asset and starts the
 * message services. receive checks the tapped notification against MessageManager's app state,
 * deletes the rows it stood for, re-posts or cancels the notification, brings the app to the front
 * and passes the message to the script layer.
 */
package com.calvolia.adapter.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.callback.MscCore;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.io.InputStream;

public class MessageReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";

	public static final String CLEAR_NOTIFICATION_ACTION = "CLEAR_NOTIFICATION";

	/**
	 * When the app is neither in the foreground nor initialized, the tapped app id must equal
	 * mscAutoRunId, and MessageManager adopts the bundle's id and name. Otherwise it must equal
	 * the current appID. An unmatched tap still brings the app to the front.
	 */
	static public void receive(Context pContext, Intent pIntent) {
		Bundle bundle = pIntent.getExtras();
		if (null != bundle) {
			String appid = bundle.getString(MessageManager.APPLICATION_ID);
			String appname = bundle.getString(MessageManager.APPLICATION_NAME);

			MscLogger.logDebug("APS MessageReceiver receive _appId=" + appid);
			MscLogger.logDebug("APS MessageReceiver receive _appName=" + appname);
			String msgId = bundle.getString(MessageManager.ID);
			String msgType = bundle.getString(MessageManager.TYPE);
			String msgScript = bundle.getString(MessageManager.SCRIPT);
			String mscId = bundle.getString(MessageManager.MSC_ID);
			boolean isMatched = false;
			String msgCatlog = bundle.getString(MessageManager.CATALOG);
			if (!MscMain.foreground && !MscCore.isInitialized()) {
				if (StringUtil.isSameString(appid, MessageManager.mscAutoRunId)) {
					isMatched = true;
					MessageManager.appID = appid;
					MessageManager.appName = appname;
				}
			} else {
				if (StringUtil.isEqual((Object) appid, (Object) MessageManager.appID)) {
					isMatched = true;
				}
			}
			if (isMatched) {
				if (!SqliteStore.isOpen()) {
					SqliteStore.initialize(pContext);
				}
				// The table names are set directly here, without createMessageTable, so they match
				// the tapped app even if MessageManager last served another one.
				MessageManager.msgTableName = MessageManager.MESSAGE_TABLE + "_"
						+ appid;
				MessageManager.catalogTableName = MessageManager.CATALOG_TABLE
						+ "_" + appid;
				MscLogger.logDebug("APS MessageReceiver receive msgTableName="
						+ MessageManager.msgTableName);
				MscLogger.logDebug("APS MessageReceiver receive msgType="
						+ msgType);
				// A catalog tap deletes the catalog row and every message in that catalog. A
				// single-message tap deletes the row with that mscId and the catalog row of the
				// same name; an empty mscId deletes nothing.
				if (msgType.equals("catalog")) {
					MessageManager.delRecordByField(
							MessageManager.catalogTableName,
							MessageManager.NAME, msgCatlog);
					MessageManager.delRecordByField(MessageManager.msgTableName,
							MessageManager.NAME, msgCatlog);
				} else {
					MscLogger.logDebug("APS MessageReceiver receive mscId="
							+ mscId);
					if (null != mscId && !mscId.equals("")) {
						MessageManager
								.delRecordByField(MessageManager.msgTableName,
										MessageManager.MSC_ID, mscId);
						MessageManager.delRecordByField(
								MessageManager.catalogTableName,
								MessageManager.NAME, msgCatlog);
					}
				}
				// Shows a fresh summary of the remaining messages, or cancels the notification
				// when none are left.
				MessageManager.sendMsgByLastRecord(pContext, MessageManager.msgTableName);
			}
			// An initialized app is relaunched with its activity's own intent; otherwise the
			// launcher intent is used, with NEW_TASK because it is started from a receiver
			// context.
			if (!MscMain.foreground) {
				if (MscCore.isInitialized()) {
					Activity activity = MscMain.getActivity();
					Intent intent = activity.getIntent();
					pContext.startActivity(intent);
				} else {
					String packageName = pContext.getPackageName();
					PackageManager packageManager = pContext
							.getPackageManager();
					Intent intent = packageManager
							.getLaunchIntentForPackage(packageName);
					MscLogger.logDebug("APS MessageReceiver receive packagename = "
							+ packageName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pContext.startActivity(intent);
				}
			}
			if (isMatched) {
				PushMessage message = new PushMessage(msgType, msgCatlog,
						msgId, msgScript);
				try {
					// The script thread runs only when the core is initialized and a current frame
					// exists; it receives DHS_APS, 21 and PushMessage.getMessage(), and any
					// exception is printed.
					if (MscCore.isInitialized() && null != UiManager.getCurrentFrame()) {
						ScriptBridge.startThread(UiManager.getCurrentFrame().handle,
								DHS_APS.getInstance(), 21, PushMessage.getMessage(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		String action = pIntent.getAction();
		MscLogger.logDebug("MessageReceiver onReceive action=" + action);
		if (StringUtil.isEmpty((Object) MessageManager.mscAutoRunId)) {
			MessageManager.mscAutoRunId = PlatformUtil.getPreferenceString(
					pContext, "AutoRunApplication");
		}
		MscLogger.logDebug("11 MessageReceiver onReceive mscAutoRunId= "
				+ MessageManager.mscAutoRunId);
		String tailName = MessageManager.getTailName();
		if (action.equals(NOTIFICATION_ACTION + "_" + tailName)) {
			if (!MessageManager.isStarting) {
				receive(pContext, pIntent);
			}
		} else {
			if (action.equals(CLEAR_NOTIFICATION_ACTION)) {
				// An mid of 0 makes removeNotification clear both tables for the given app and
				// cancel all notifications.
				MessageManager.removeNotification(pContext, 0D,
						MessageManager.mscAutoRunId);
				String applicationID;
				// While the app is not running, the app id comes from the stored preference;
				// otherwise the in-memory MessageManager.appID is used.
				if (!MscMain.foreground && !MscCore.isInitialized()) {
					applicationID = PlatformUtil.getPreferenceString(pContext,
							"APPLICATIONID");
					MscLogger.logDebug("APS MessageReceiver onReceive _appId="
							+ applicationID);
				} else {
					applicationID = MessageManager.appID;
					MscLogger
							.logDebug("APS MessageReceiver onReceive MessageManager.appID="
									+ MessageManager.appID);
				}
				MessageManager.removeNotification(pContext, 0D,
						MessageManager.mscAutoRunId);
				// The current app's rows are cleared too when it is not the auto-run app.
				if (!StringUtil.isEqual((Object) applicationID, (Object) MessageManager.mscAutoRunId)) {
					MessageManager.removeNotification(pContext, 0D,
							applicationID);
				}
			} else {
				// For any other action, each top-level string element whose name attribute is
				// AutoRunApplication sets MscMain.appId to its trimmed text and starts the
				// services; the stream is closed in finally.
				InputStream is = null;
				Object xmlObj = null;
				try {
					is = pContext.getAssets().open(
							"data/config/control.xml", AssetManager.ACCESS_STREAMING);
					if (is != null) {
						xmlObj = StringUtil.parseXml(is);
						if (xmlObj != null) {
							int count = XmlUtil.getChildCount(xmlObj);
							for (int i = 0; i < count; i++) {
								Object child = XmlUtil.getChild(xmlObj,
										i);
								String tagName = XmlUtil
										.getTagName(child);
								if ("string".equals(tagName)) {
									String value = XmlUtil
											.getAttribute(child,
													"name");
									if ("AutoRunApplication".equals(value)) {
										MscMain.appId = XmlUtil
												.getText(child);
										MscMain.appId = MscMain.appId
												.trim();
										MscLogger
												.logDebug("MessageReceiver onReceive _RunAPPID = "
														+ MscMain.appId);
										stratSevice(pContext);
									}
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MscLogger.log("E", "open data/config/control.xml error");
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e1) {
							MscLogger
									.log("E",
											"fail to close InputStream when open data/config/control.xml");
						}
					}
				}
			}
		}
	}

	/**
	 * Initializes the message settings, starts MessageService only when both its static service
	 * and boot flags are true, and then always starts the pbs service.
	 */
	private void stratSevice(Context context) {
		PlatformUtil.initMessageSettings(context);
		if (MessageService.service && MessageService.boot) {
			Intent intent = new Intent(context, MessageService.class);
			context.startService(intent);
		}
		PlatformUtil.startPbsService(context, true);
	}

}

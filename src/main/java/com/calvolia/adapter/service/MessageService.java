/*
 * Runs a background service that owns one shared network connection, kept in a static field and
 * read through getNetConnection and getNetConfig. onCreate and onStart both go through
 * serviceInit. It fills shared platform settings once, takes appId from preferences when no base
 * URL is set, then creates the connection and opens its long link. onDestroy clears that state, so
 * a later serviceInit builds a new connection.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.Tekecommunications;
import com.calvolia.net.TelecomConfig;
import com.calvolia.runtime.StringUtil;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;

public class MessageService extends Service {


	public static String appId;
	public static boolean service = true;
	public static boolean boot = false;
	public static boolean notifyinlist = false;
	public static boolean startService = false;
	private static Tekecommunications sNetConnection = null;
	/**
	 * onCreate sets this after its serviceInit, so the onStart that follows skips a second init.
	 * That onStart clears it again, so later starts rerun serviceInit.
	 */
	boolean init;

	public static Tekecommunications getNetConnection() {
		return sNetConnection;
	}
	
	/**
	 * The connection is created only while the static field is null, but init and startThreadPool
	 * run on every call. Init gets the static appId, or "" when that is empty.
	 */
	private static void createNetWorkHttp(String appId){
	     if (sNetConnection == null) {
			sNetConnection = (Tekecommunications)ServiceLocator.createInstance("com.calvolia.adapter.service.MessageNetworkHttp");
	     }
		String id = null;
		if (!StringUtil.isEmpty(MessageService.appId)) {
			id = MessageService.appId;
		} else {
			id = "";
		}
		sNetConnection.init(id);
	    sNetConnection.startThreadPool();
	}
	public static TelecomConfig getNetConfig(String id) {
		// Returns the config only for the current appId while a connection exists; any other id,
		// or no connection, gives null.
		if (StringUtil.equals(id, appId) && sNetConnection != null) {
			return ((NetworkHttpHandler)sNetConnection).mConfig;
		}
		return null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MscLogger.log("cookie"," serviceInit onCreate init "+init);
		serviceInit();		
		if (!init) {
			init = true;
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// appId and startService are cleared. The connection is disposed and nulled, so the next
		// serviceInit creates a fresh one instead of reusing a disposed instance.
		appId = null;
		startService = false;
		if (sNetConnection != null) {
			sNetConnection.dispose();
			sNetConnection = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	
         MscLogger.log("cookie"," serviceInit onStart init "+init);
		    serviceInit();
	        if (init) {
		    init = false;
	     }
	}	
	
	public void serviceInit() {
		if (!init) {
			if (PlatformInfo.androidModel == null) {
				PlatformInfo.androidModel =  Build.MODEL;
				if ("OMAP_SS".equals(PlatformInfo.androidModel)) {					
					PlatformInfo.osType = 1;
				} else if ("OMS1_5".equals(PlatformInfo.androidModel)) {	
					PlatformInfo.osType = 2;
				} else if ("generic".equals(PlatformInfo.androidModel)) {	
					PlatformInfo.osType = 3;
				}
			}
			if (PlatformUtil.context == null) {
				PlatformUtil.context = getApplicationContext();
			}
			if (APNManager.getInstance() == null) {
				APNManager.getOrCreateInstance(getApplicationContext());
				HttpHelper.networkState = 1;
				PlatformUtil.getApnIndex(SettingsStore.currentApn);
			}			
			if (StringUtil.isEmpty(SettingsStore.baseUrl)) {
				// With no base URL, the app id comes from the AutoRunApplication preference and is
				// mirrored into MscMain.appId before the message settings load.
				appId = PlatformUtil.getPreferenceString(PlatformUtil.context, "AutoRunApplication");
				appId = MscMain.appId = appId;
				PlatformUtil.initMessageSettings(PlatformUtil.context);
			}
			createNetWorkHttp(SettingsStore.baseUrl);
			if (sNetConnection != null) {
				startService = true;
				((MessageNetworkHttp) sNetConnection).startServiceLongLink(appId);
			}
		}

	}

	public String getAppid() {
		return appId;
	}

	@SuppressWarnings("deprecation")
	public static boolean setBoot2Data(Boolean boot2data,Context context) {
		try {
			if (!SqliteStore.isOpen()) {
					SqliteStore.initialize(context);
				}
			Object table = SqliteStore.ensureTable("SYSSETTING_" + MscMain.appId, true);
			// A missing or empty settings table returns false and leaves boot unchanged; boot
			// changes only after the write.
			if (table != null && SqliteStore.count(table) > 0) {
					// column 8 of the settings table holds the start-on-boot flag
					SqliteStore.updateValue(table, 8, String.valueOf(boot2data));
					SqliteStore.reserved(table);
					boot = boot2data;
				} else {
					return false;
				}
		}catch (Exception e) {
			// Any exception while opening or writing the store also returns false.
			return false;
		}
		return true;
	}
	
	public static void setAppId(String id) {
		// A null id is ignored, so only onDestroy clears appId.
		if (id != null) {
			appId = id;
		}
	}
}

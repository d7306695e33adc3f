/*
 * Broadcast receiver that keeps MscMain.netAvailable current and, on connectivity changes, checks
 * that the selected APN is the one APNManager expects. netAvailable ends false only when
 * MscMain.netCheckPending is true and either airplane mode is on for an airplane-mode broadcast or
 * there is no active network for a connectivity broadcast. Every other path leaves it true.
 */
package com.calvolia.mscapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.runtime.StringUtil;

class NetworkStateReceiver extends BroadcastReceiver {

	final MscMain activity;

	NetworkStateReceiver(MscMain ctx) {
		super();
		activity = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Model ME811 skips every check and is always counted as online.
		if (PlatformInfo.androidModel.equals("ME811")) {
			MscMain.netAvailable = true;
		} else { 
			MscMain.netAvailable = true;
			String action = intent.getAction();
	
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
			if (action != null && action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				if (MscMain.isAirplaneModeOn()) {
					MscMain.netAvailable = false;
				} else {
					if (activeNetInfo != null) {
						MscMain.netAvailable = true;
					}
				}
			} else if (action != null
					&& action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if(activeNetInfo != null){
					if(!MscMain.isAirplaneModeOn()){
						MscMain.netAvailable = true;
					}
				} else {
					MscMain.netAvailable = false;
					MscLogger.log("NET", "activeNetInfo is null");
				}
				MscLogger.log("NET", "network state has changed");
				// Created on demand, so the APN check below has an instance to ask.
				if (APNManager.getInstance() == null) {
					APNManager.getOrCreateInstance(MscMain.activity);
				}
				
				// The APN check runs only for an available network with non-blank extra info and a
				// non-blank APNManager.apnApn.
				if (APNManager.apnRecordEnabled && 
						activeNetInfo != null && 
						activeNetInfo.isAvailable() && 
						!StringUtil.isBlankValue(activeNetInfo.getExtraInfo())) {
					APNManager apnManager = APNManager.getInstance();
					if (!StringUtil.isBlankValue(APNManager.apnApn)) {
						int apnId = apnManager.getSelectedApnId();
						MscLogger.log("NET", "current apn id " + apnId);
						// A different APN id calls PlatformUtil.getApnIndex with
						// APNManager.apnName while MscMain is in the foreground, and otherwise
						// sets activity.apnChanged for later. A matching id clears apnChanging.
						if (apnId != APNManager.selectedApnId) {
							MscLogger.log("NET", "not the msc appointed apn");
							if (MscMain.foreground) {
								PlatformUtil.getApnIndex(APNManager.apnName);
							} else {
								activity.apnChanged = true;
							}
						} else {
							if (apnManager != null) {
								apnManager.apnChanging = false;
								MscLogger.log("NET", "apn changed");
							}
						}
					}
				}
	
			} else {
				MscMain.netAvailable = true;
			}
		}
		// Applied last, this overrides every result above whenever no network check is pending.
		if (!MscMain.netCheckPending) {
			MscMain.netAvailable = true;
		}
	}

}

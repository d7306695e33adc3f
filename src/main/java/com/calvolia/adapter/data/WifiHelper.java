/*
 * Wraps the Android WifiManager in a single shared instance that reports Wi-Fi state, the
 * connected network, and lists of saved and scanned networks as Record objects. Scan results and
 * saved configurations are paired through matches, which compares BSSID, SSID and a security label
 * worked out separately for each side. startMonitoring registers two broadcast receivers and a
 * periodic scan Timer, stopMonitoring and release undo that, and receiversRegistered keeps
 * registration from happening twice.
 */
package com.calvolia.adapter.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calvolia.mscapp.MscMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class WifiHelper {
	private final BroadcastReceiver wifiStateReceiver;
	private final BroadcastReceiver scanResultReceiver;
	private static WifiHelper instance;
	Context context;
	Timer scanTimer;
	/**
	 * True only between a successful registration in startMonitoring and the matching
	 * unregistration, so repeated start or stop calls do nothing.
	 */
	private boolean receiversRegistered;
	int scanState;
	long lastScanTime = 0; 

	private WifiHelper() {
		wifiStateReceiver = new WifiStateReceiver(this);
		scanResultReceiver = new WifiChangeReceiver(this);
		// The Activity is fetched once, at the first getInstance call, and every system-service
		// lookup and receiver registration uses it.
		context = MscMain.getActivity();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static WifiHelper getInstance(){
		if (instance == null)
			instance = new WifiHelper();
		return instance;
	}

	/**
	 * If several saved configurations match, the last one in the list wins; with none, priority,
	 * security, password flag and index keep Record's defaults.
	 */
	private static Record buildNetwork(ScanResult scan, List<WifiConfiguration> configurations) {
		Record callback = new Record();
		callback.setKey(scan.BSSID);
		callback.setValue(scan.SSID);
		for (int j = 0; j < configurations.size() ; j++) {
			WifiConfiguration configuration = configurations.get(j);
			if (matches(scan, configuration)) {
				callback.setCount(configuration.priority);
				callback.setLabel(getConfigSecurity(configuration));
				callback.setEnabled(hasPassword(configuration));
				callback.setIndex(configuration.networkId);
			}
		}
		return callback;
	}

	/**
	 * Mirror of buildNetwork: a saved network that is out of range keeps Record's default key and
	 * value, and if several scans match, the last one wins.
	 */
	private static Record buildConfiguredNetwork(List<ScanResult> scans, WifiConfiguration configuration) {
		Record callback = new Record();
		callback.setCount(configuration.priority);
		callback.setLabel(getConfigSecurity(configuration));
		callback.setEnabled(hasPassword(configuration));
		callback.setIndex(configuration.networkId);
		for(int i = 0; i < scans.size(); i++) {
			ScanResult scan = (ScanResult) scans.get(i);
			if (matches(scan, configuration)) {
				callback.setKey(scan.BSSID);
				callback.setValue(scan.SSID);
			}
		}
		return callback;
	}

	/**
	 * The order of checks decides mixed capability strings, so one containing both WEP and PSK
	 * reports WEP; "[WPA2-PSK-CCMP][ESS]" gives "WPA/WPA2 PSK".
	 */
	private static String getScanSecurity(ScanResult scan) {
		if (scan.capabilities.contains("WEP")) {
			return "WEP";
		} else if (scan.capabilities.contains("PSK")) {
			return "WPA/WPA2 PSK";
		} else if (scan.capabilities.contains("EAP")) {
			return "EAP";
		}
		return "OPEN";
	}

	private static String quote(String s) {
		return "\"" + s + "\"";
	}

	private static boolean matches(ScanResult scanResult, WifiConfiguration config) {
		if ((scanResult == null) || (config == null)) {
			return false;
		}
		// A configuration with a null BSSID matches any access point that has the same SSID.
		if ((config.BSSID != null) && (!config.BSSID.equals(scanResult.BSSID))) {
			return false;
		} else if ((!config.SSID.equals(scanResult.SSID)) && (!config.SSID.equals(quote(scanResult.SSID)))) {
			return false;
		}

		// A network with the same name but a different security type does not match.
		if (getScanSecurity(scanResult) != getConfigSecurity(config)) {
			return false;
		}
		return true;
	}

	private static boolean hasPassword(WifiConfiguration configuration) {
		// True when the pre-shared key or any of the four WEP key slots is non-empty.
		return (!TextUtils.isEmpty(configuration.preSharedKey)) || (!TextUtils.isEmpty(configuration.wepKeys[0])) || (!TextUtils.isEmpty(configuration.wepKeys[1])) || (!TextUtils.isEmpty(configuration.wepKeys[2])) || (!TextUtils.isEmpty(configuration.wepKeys[3]));
	}

	private static String getConfigSecurity(WifiConfiguration config) {
		// Bits 1, 2 and 3 are the WifiConfiguration.KeyMgmt constants WPA_PSK, WPA_EAP and
		// IEEE8021X.
		if (config.allowedKeyManagement.get(1)) {
			return "WPA/WPA2 PSK";
		}
		if ((config.allowedKeyManagement.get(2)) || (config.allowedKeyManagement.get(3))) {
			return "EAP";
		}
		return config.wepKeys[0] != null ? "WEP" : "OPEN";
	}

	public void selectNetwork(int id) {
		// A negative id does nothing. Otherwise every saved network's priority is reset to 0 and
		// the chosen one is raised to 1000000, so it ranks above all others before it is saved,
		// enabled with others disabled, and reconnected.
		if (id >= 0) {
			WifiManager wifi_service = (WifiManager) context.getSystemService("wifi"); 
			if (wifi_service.isWifiEnabled()) {
				List<WifiConfiguration> nets = wifi_service.getConfiguredNetworks();
				for(int i = nets.size()-1; i >= 0; i--) {
					WifiConfiguration cfg = nets.get(i);
					if (cfg != null) {
						WifiConfiguration _cfg = new WifiConfiguration();
						_cfg.networkId = cfg.networkId;
						_cfg.priority = 0;
						wifi_service.updateNetwork(_cfg);
					}
				}
				WifiConfiguration cfg = new WifiConfiguration();
				cfg.networkId = id;
				cfg.priority = 1000000;
				wifi_service.updateNetwork(cfg);
				wifi_service.saveConfiguration();
				wifi_service.enableNetwork(id, true);
				wifi_service.reconnect();
			}
		}
	}

	public int getScanState() {
		return scanState;
	}

	/**
	 * Maps 0 to 2, 1 to 0, 2 to 3 and 3 to 1; any other input, for example 7, yields 4.
	 */
	public int convertSecurityIndex(int netSecurity) {
		int secIndex = 4;
		switch (netSecurity)
		{
		case 0:
			secIndex = 2;
			break;
		case 1:
			secIndex = 0;
			break;
		case 2:
			secIndex = 3;
			break;
		case 3:
			secIndex = 1;
		}
		return secIndex;
	}

	public synchronized boolean startMonitoring() {
		WifiManager wifi_service = (WifiManager)context.getSystemService("wifi");
		// While Wi-Fi is off, this returns false and registers nothing.
		if (!wifi_service.isWifiEnabled()) {
			return false;
		}
		if (receiversRegistered) {
			return true;
		}
		context.registerReceiver(wifiStateReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
		context.registerReceiver(scanResultReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));

		receiversRegistered = true;
		scanTimer = new Timer();
		// The first scan task runs after 5 seconds, then every 2 minutes.
		scanTimer.schedule(new WifiScanTask(this), 5000L, 120000L);
		return true;
	}

	public synchronized boolean stopMonitoring() {
		WifiManager wifi_service = (WifiManager)context.getSystemService("wifi");
		// While Wi-Fi is off, this returns false and leaves the receivers and timer in place,
		// which is why release repeats the cleanup.
		if (!wifi_service.isWifiEnabled()) {
			return false;
		}
		if (!receiversRegistered) {
			return true;
		}
		context.unregisterReceiver(wifiStateReceiver);
		context.unregisterReceiver(scanResultReceiver);
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		receiversRegistered = false;
		return true;
	}

	public boolean isWifiEnabled() {
		return ((WifiManager) context.getSystemService("wifi")).isWifiEnabled();
	}

	public String getConnectedSsid() {
		String connectedSsid = "";
		WifiManager wifi_service = (WifiManager)context.getSystemService("wifi");
		// Returns an empty string while Wi-Fi is off.
		if (!wifi_service.isWifiEnabled()) {
			return connectedSsid;
		}
		WifiInfo info = wifi_service.getConnectionInfo();
		connectedSsid = info.getSSID();
		return connectedSsid;
	}

	public int getConnectedNetworkId() {
		// -1 is returned while Wi-Fi is off.
		int connectedNetworkId = -1;
		WifiManager wifi_service = (WifiManager)context.getSystemService("wifi");
		if (!wifi_service.isWifiEnabled()) {
			return connectedNetworkId;
		}
		WifiInfo info = wifi_service.getConnectionInfo();
		connectedNetworkId = info.getNetworkId();
		return connectedNetworkId;
	}

	public List getConfiguredNetworkInfos() {		
		// Stays null while Wi-Fi is off, so callers must check for null rather than an empty list.
		List<Record> wifiAccessPoints = null;
		WifiManager wifi_service = (WifiManager)context.getSystemService("wifi");
		if (!wifi_service.isWifiEnabled()) {
			return wifiAccessPoints;
		}
		List<WifiConfiguration> wifiConfigurations = wifi_service.getConfiguredNetworks();
		List<ScanResult> wifiScanResults = wifi_service.getScanResults();
		wifiAccessPoints = new ArrayList<Record>();
		// One Record for each saved configuration, whether or not it appears in the current scan.
		for (int j = 0; j < wifiConfigurations.size(); j++) {
			WifiConfiguration wifiConfiguration = wifiConfigurations.get(j);
			Record wifiAccessPoint = buildConfiguredNetwork(wifiScanResults, wifiConfiguration);
			wifiAccessPoints.add(wifiAccessPoint);
		}
		return wifiAccessPoints;
	}

	public List getScanResultInfos() {		
		List<Record> wifiAccessPoints = null;
		WifiManager wifi_service = (WifiManager)context.getSystemService("wifi");
		if (!wifi_service.isWifiEnabled()) {
			return wifiAccessPoints;
		}
		List<WifiConfiguration> wifiConfigurations = wifi_service.getConfiguredNetworks();
		List<ScanResult> wifiScanResults = wifi_service.getScanResults();
		wifiAccessPoints = new ArrayList<Record>();
		// One Record for each scan result, whether or not it is saved.
		for (int j = 0; j < wifiScanResults.size(); j++) {
			ScanResult wifiScanResult = wifiScanResults.get(j);
			Record wifiAccessPoint = buildNetwork(wifiScanResult, wifiConfigurations);
			wifiAccessPoints.add(wifiAccessPoint);
		}
		return wifiAccessPoints;
	}

	/**
	 * At shutdown: stops the scan timer and the receivers.
	 */
	public boolean release() {
		synchronized (this) {
			// Re-entering the lock is allowed because stopMonitoring synchronizes on the same
			// object. If Wi-Fi is off, that call leaves everything registered, so the steps below
			// unregister the receivers and cancel the timer anyway; the returned value is
			// stopMonitoring's.
			boolean stopped = stopMonitoring();
			if (receiversRegistered) {
				context.unregisterReceiver(wifiStateReceiver);
				context.unregisterReceiver(scanResultReceiver);
				receiversRegistered = false;
			}
			if (scanTimer != null) {
				scanTimer.cancel();
				scanTimer = null;
			}
			return stopped;
		}
	}
}

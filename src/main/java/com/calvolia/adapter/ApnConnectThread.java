package com.calvolia.adapter;

import com.calvolia.adapter.versionlevel.APNManager;

/**
 * Makes the app's own APN (from its <defaultapn> element) available: creates it when the operator's
 * list lacks the title, selects it and binds the interface where the platform needs that. The
 * arguments are createApn's: title, apn, user, password, proxy, port.
 */
class ApnConnectThread extends Thread {
	private final String title;
	private final String apn;
	private final String user;
	private final String password;
	private final String proxy;
	private final String port;

	ApnConnectThread(String title, String apn, String user, String password, String proxy, String port) {
		this.title = title;
		this.apn = apn;
		this.user = user;
		this.password = password;
		this.proxy = proxy;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			APNManager manager = APNManager.getInstance();
			if (manager != null) {
				if (manager.getApnIdByTitle(title) == -123) {
					manager.createApn(title, apn, user, password, proxy, port);
				}
				APNManager.connected = manager.setDefaultApnByTitle(title) >= 0
						&& APNManager.connectSelectedApn();
			}
		} catch (Exception e) {
			MscLogger.logException(e);
		} finally {
			APNManager.connecting = false;
		}
	}
}

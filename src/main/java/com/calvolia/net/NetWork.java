/*
 * Base class for network handlers that use a polling thread: subclasses implement execSyncEvent,
 * and startThreadPool runs one thread that takes queued items from questDataList and passes them
 * to it. Cookie and reconnect settings come from mConfig when it is set, otherwise from the
 * netConfig of the app found by id. The read timeout is a shared static value in milliseconds.
 * Most lifecycle hooks here are empty and left to subclasses.
 */
package com.calvolia.net;

import com.calvolia.adapter.MscLogger;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.Vector;


public abstract class NetWork extends Tekecommunications implements Runnable {
	public final static int TIMEOUT_READ = 60000;
	/**
	 * 50 * 1024 is 51200 bytes.
	 */
	public static int bufferSize = 50 * 1024;
	public static int timeout_read = TIMEOUT_READ;

	public boolean isMain = true;
	public boolean isOnline = false;
	protected boolean isEncrypt = false;



	public Object lock = new Object();

	protected boolean Flag_Online = false;

	protected int trID = 10;
	protected Vector questDataList = new Vector();
	public TelecomConfig mConfig = null;

	protected ByteArrayOutputStream baos = null;

	/**
	 * Restores the 60000 ms default after setReadTimeout has changed it.
	 */
	public static void reInitReadTimeout() {
		timeout_read = TIMEOUT_READ;
	}

	// timeout in seconds; values below 5 are ignored
	public static void setReadTimeout(int seconds) {
		// For example, 30 becomes 30000 ms, while 4 leaves the current value unchanged.
		if (seconds >= 5) {
			timeout_read = seconds * 1000;
		}
	}

	public void dispose() {
	}

	public void setBoolEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	/**
	 * Limit on items in exeVector; while it holds 6 or more, the poller passes nothing on.
	 */
	private final int MAX_EXE_REQUESTDATA = 6;
	Vector exeVector = new Vector();

	public abstract void execSyncEvent(Object data);

	public void networkWait() {
	}

	public void networkContinue() {
	}

	Thread mSyncThread;

	public NetWork() {
		questDataList = new Vector();
		exeVector = new Vector();
	}

	/**
	 * Starts at most one thread, since later calls do nothing while mSyncThread is set. Each pass
	 * hands at most one item to execSyncEvent: the first in questDataList not already in
	 * exeVector. With an empty queue a pass sleeps twice, about 200 ms, and the loop ends once
	 * mSyncThread is set to null.
	 */
	public void startThreadPool() {
		if (mSyncThread == null) {
			mSyncThread = new Thread() {
				public void run() {
					// keeps polling after an exception until mSyncThread is cleared
					while (true) {
						try {
							while (mSyncThread != null) {
								if (questDataList.isEmpty()) {
									Thread.sleep(100);
								} else if (exeVector.size() < MAX_EXE_REQUESTDATA) {

									// The scan and the execSyncEvent call both run while holding
									// the questDataList monitor.
									synchronized (questDataList) {
										for (int i = 0; i < questDataList
												.size(); i++) {
											final Object data = questDataList
													.elementAt(i);
											if (!exeVector.contains(data)) {
												execSyncEvent(data);
												break;
											}
										}
									}

								}
								Thread.sleep(100);
							}
							return;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
			};
			mSyncThread.start();
		}
	}

	/**
	 * Empties exeVector only; the polling thread keeps running until mSyncThread is null.
	 */
	final void disposeSyncThread() {
		if (exeVector != null) {
			synchronized (exeVector) {
				try {
					exeVector.removeAllElements();
				} catch (Throwable th) {
					MscLogger.logThrowable("disponseSyncThread", th);
				}
			}
		}
	}

	public void connecteClose() {
	}

	public String getCookie(String appid) {
		CookieManager mCookieManager = getCookieManager(appid);
		if (mCookieManager != null) {
			return mCookieManager.getCookie();
		}
		return null;
	}

	/**
	 * With mConfig set, its cookie manager is created on first use and appid matters only for that
	 * creation. Without mConfig, an empty appid or an app lacking netConfig gives null.
	 */
	public CookieManager getCookieManager(String appid) {
		CookieManager mCookieManager = null;
		if (mConfig != null) {
			if (mConfig.mCookieManager == null) {
				mConfig.mCookieManager = new CookieManager(appid);
			}
			mCookieManager = mConfig.mCookieManager;
		} else {
			if (!StringUtil.isEmpty(appid)) {
				MscApplication mApplic = AppManager.findApp(appid);
				if (mApplic != null && mApplic.netConfig != null) {
					if (mApplic.netConfig.mCookieManager == null) {
						mApplic.netConfig.mCookieManager = new CookieManager(
								appid);
					}
					mCookieManager = mApplic.netConfig.mCookieManager;
				}
			}
		}
		return mCookieManager;
	}

	/**
	 * Returns 0 when neither mConfig nor the app's netConfig is available.
	 */
	public int getReconnectCount(String appid) {
		int count = 0;
		if (mConfig != null) {
			count = mConfig.autoReconnectCount;
		} else {
			if (!StringUtil.isEmpty(appid)) {
				MscApplication mApplic = AppManager.findApp(appid);
				if (mApplic != null && mApplic.netConfig != null) {
					count = mApplic.netConfig.autoReconnectCount;
				}
			}
		}
		return count;
	}

	/**
	 * Unlike getCookieManager, this never creates a cookie manager; if none exists, nothing is
	 * reset.
	 */
	public void reInitCookie(String appid) {
		CookieManager mCookieManager = null;
		if (mConfig != null) {
			if (mConfig.mCookieManager != null) {
				mCookieManager = mConfig.mCookieManager;
			}
		} else {
			if (!StringUtil.isEmpty(appid)) {
				MscApplication mApplic = AppManager.findApp(appid);
				if (mApplic != null && mApplic.netConfig != null) {
					mCookieManager = mApplic.netConfig.mCookieManager;
				}
			}
		}
		if (mCookieManager != null) {
			mCookieManager.reInit();
		}
	}

	/**
	 * Each element must be a String; a null vector or a missing cookie manager leaves the cookies
	 * unchanged.
	 */
	public void setCookie(String appid, Vector mCookie) {
		if (mCookie != null) {
			CookieManager tcookieManager = getCookieManager(appid);
			if (tcookieManager != null) {
				for (int i = 0; i < mCookie.size(); i++) {
					tcookieManager.setCookie((String) mCookie.elementAt(i));
				}
			}
		}
	}

	public void reSend(RequestTask obj) {

	}

	public void setMainNetwork(boolean flag) {

	}

	public void setEnableTimeOut(boolean flag) {
	}

	public void cancelAll() {

	}

}

/*
 * Routes outgoing request tasks to one shared HTTP connection and controls the push message
 * service. RequestNetCmd first asks the download manager whether the named resource is being
 * downloaded or is already downloaded. It then lazily creates the connection and adds device and
 * login parameters. Finally it either passes the task to addCmd2TaskList or holds it in
 * waitingRequest until the user answers an APN prompt. The connection sits in a static field
 * shared by static and instance methods; onPause and onDestroy close and null it, and the next
 * request recreates it.
 */
package com.calvolia.net;

import android.content.Intent;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.BaseManager;
import com.calvolia.callback.ResultHandler;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.util.Vector;


public class NetManager extends BaseManager {

	public static String NAME = "netmanager";

	/**
	 * Set by each constructor call, so it holds the most recently built manager; getInstance and
	 * processEvent read it, and processEvent requires one to exist.
	 */
	static NetManager mInstance = null;

	/**
	 * Filled in by onReady; while it is null, RequestNetCmd skips the download checks.
	 */
	static DownloadCommandManager downloader = null;

	/**
	 * Filled in by onReady; addCmd2TaskList uses its mainQueue for keep-alive tasks, so those must
	 * not be sent before onReady runs.
	 */
	static UiManager mUiManager = null;

	static AppManager mAppManager = null;

	/**
	 * The single shared connection: created lazily by CreateNetWork and nulled by onPause and
	 * onDestroy; hasDestroy reports true while it is null.
	 */
	private static Tekecommunications mNetConnection = null;

	/**
	 * Tasks held back while the APN prompt is open; created on first use and set back to null by
	 * either prompt button once they are forwarded.
	 */
	Vector waitingRequest = null;


	public NetManager(ResultHandler result) {
		super(result, NAME, 2);
		mInstance = this;
	}

	/**
	 * Creates and starts the connection only when an app is current, no connection exists yet and
	 * the URL begins with "http" (which also covers "https"). Otherwise, for example with a null
	 * URL, mNetConnection is left as it was.
	 */
	private static void CreateNetWork(String mUrl) {
		if (AppManager.currentApp != null) {
			if (mNetConnection == null) {
				if (mUrl != null
						&& (mUrl.startsWith("http") || mUrl.startsWith("https"))) {
					mNetConnection = (Tekecommunications) ServiceLocator
							.createInstance("com.calvolia.net.NetworkHttp");
					mNetConnection.init(null);
					mNetConnection.startThreadPool();
				}
			}
		}
	}

	/**
	 * Sends one task, possibly after a confirm or APN prompt; it may also return without sending
	 * when the resource is still downloading or the user cancels.
	 */
	public void RequestNetCmd(final RequestTask task, final String param) {

		boolean fromCache = false;
		if (task.getName() != null) {
			fromCache = task.fromCache;
			String url = task.getName();
			boolean useCacheDir = false;
			// A leading "?" is stripped here and put back before the downloader is asked, so the
			// downloader sees the name as given, e.g. "?a.zip".
			if (url.startsWith("?")) {
				url = url.substring(1);
				useCacheDir = true;
			}
			// Download checks are skipped for cached tasks, for tasks with flags 1 or 4, and until
			// onReady has set the downloader.
			if (!fromCache && downloader != null
					&& task.getFlags() != 1
					&& task.getFlags() != 4) {
				if (useCacheDir) {
					url = "?" + url;
				}
				// Only the string "true" counts as downloading; in that case a message is shown
				// and the task is dropped, not queued.
				Object result = downloader.handleCommand("isDownloading", url);
				if (result != null) {
					if ("true".equals(result)) {
						UiManager.getInstance().pageQueue.reset();
						UiManager.getInstance().pageQueue.showMessage(MessageBox.title,
								Strings.downloadingMessage, null);
						return;
					}
				}
				// Any non-null answer means a finished download exists; that answer is kept as the
				// key for the delete commands in the confirm handler.
				result = downloader.handleCommand("isDownloaded", url);
				if (result != null) {
					final Object it = result;
					UiManager.getInstance().pageQueue
							.setSecondButtonListener(new ComponentClickListener() {
								public void componentClick(
										AbstractComponent baseComponent, int x,
										int y, int clickType) {
									UiManager.getInstance().pageQueue
											.hide();
								}
							});
					// Confirming deletes the task record and the file, then calls RequestNetCmd
					// again with the same task and param so all checks run anew. The second button
					// only hides the dialog, and the task is not sent.
					UiManager.getInstance().pageQueue
							.setFirstButtonListener(new ComponentClickListener() {
								public void componentClick(
										AbstractComponent baseComponent, int x,
										int y, int clickType) {
									UiManager.getInstance().pageQueue
											.hide();

									// drop the finished download and request it again
									downloader.handleCommand(
											"deltask", it);
									downloader.handleCommand(
											"deleteFile", it);

									RequestNetCmd(task, param);
								}
							});
					UiManager.getInstance().pageQueue.showConfirm(
							MessageBox.title, Strings.redownloadMessage, null);
					return;
				}

			}

		}
		// The owning app is looked up by the task URL; if none is found, stopped stays false.
		MscApplication app = AppManager.findApp(task.getUrl());
		boolean stopped = false;
		if (app != null) {
			stopped = app.stopped;
		}

		// Setup runs when there is no connection or the app is stopped. If a connection already
		// exists, CreateNetWork keeps it and only the host URL and parameters are refreshed.
		if (mNetConnection == null || stopped) {
			CreateNetWork(SettingsStore.baseUrl);
			if (app != null && app.netConfig != null) {
				app.netConfig.mHostUrl = SettingsStore.baseUrl;
			}
			String type = task.getType();
			// USR and SUS tasks get no device or login parameters. Other tasks get the four device
			// values and credentials, with null credentials when the task carries a nologin
			// parameter.
			if (!"USR".equals(type) && !"SUS".equals(type)) {
				task.addParam("imei", ScreenConfig.getImei());
				task.addParam("imsi", ScreenConfig.getImsi());
				task.addParam("cellid", ScreenConfig.getCellId());
				task.addParam("lac", ScreenConfig.getLac());
				if (task.getParam("nologin") != null) {
					AppManager.fillLoginParams(task, null, null);
				} else {
					AppManager.fillLoginParams(task, SettingsStore.userName,
							SettingsStore.password);
				}
			}
		}
		// While a script is loading, the APN prompt is bypassed and the task goes straight to the
		// connection.
		if (!ScriptBridge.loading) {
			if (AppManager.currentApp.wifiEnabled
					&& PlatformUtil.isApnConnected()
					&& (HttpHelper.networkState == -1 || HttpHelper.networkState == 0)) {
				// requests wait here until the user has chosen how to connect
				if (this.waitingRequest == null) {
					this.waitingRequest = new Vector();
				}
				this.waitingRequest.addElement(task);
				// flagAs stops later requests from opening a second prompt; those tasks only join
				// waitingRequest until a button clears the flag.
				if (!AppManager.currentApp.flagAs) {
					AppManager.currentApp.flagAs = true;
					final MessageBox box = UiManager.newQueue();
					// Sets the APN flag and refreshes the carrier parameter unless networkState
					// was 2. It then stops the APN, waits 1.5 s and forwards the waiting tasks in
					// arrival order. Only the task that opened the prompt gets the new carrier,
					// because it is the one captured here.
					box.setSecondButtonListener(new ComponentClickListener() {

						public void componentClick(
								AbstractComponent baseComponent, int x, int y,
								int clickType) {
							int tempState = HttpHelper.networkState;
							PlatformUtil.setApnFlag(true);
							if (tempState != 2
									&& task != null
									&& task.hasParam("carrier")) {
								task
										.replaceParam("carrier",
												PlatformInfo.getCarrier());
							}
							PlatformUtil.stopApn();
							try {
								Thread.sleep(1500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							box.hide();
							for (int i = 0; i < NetManager.this.waitingRequest
									.size(); i++) {
								NetManager
										.addCmd2TaskList((RequestTask) NetManager.this.waitingRequest
												.elementAt(i));
							}
							NetManager.this.waitingRequest.removeAllElements();
							NetManager.this.waitingRequest = null;
							AppManager.currentApp.flagAs = false;
						}
					});
					// Sets networkState to 1 and refreshes the carrier unless it already was 1. It
					// then forwards and clears the waiting tasks if the list still exists.
					box.setFirstButtonListener(new ComponentClickListener() {

						public void componentClick(
								AbstractComponent baseComponent, int x, int y,
								int clickType) {
							int tempState = HttpHelper.networkState;
							HttpHelper.networkState = 1;
							if (tempState != 1
									&& task != null
									&& task.hasParam("carrier")) {
								task
										.replaceParam("carrier",
												PlatformInfo.getCarrier());
							}
							box.hide();
							if (NetManager.this.waitingRequest != null) {
								for (int i = 0; i < NetManager.this.waitingRequest
										.size(); i++) {
									NetManager
											.addCmd2TaskList((RequestTask) NetManager.this.waitingRequest
													.elementAt(i));
								}
								NetManager.this.waitingRequest
										.removeAllElements();
								NetManager.this.waitingRequest = null;
							}
							AppManager.currentApp.flagAs = false;
						}
					});
					UiManager.dispatchQueueOp(box, MessageBox.title,
							Strings.apnPromptMessage, 4,
							(byte) 2);
				}

			} else {
				addCmd2TaskList(task);
			}
		} else
			addCmd2TaskList(task);

	}

	/**
	 * Hands a task to the shared connection. With no connection it hides the waiting indicator and
	 * shows the no-network message, and the task is not sent.
	 */
	public static void addCmd2TaskList(RequestTask task) {
		if (task.isKeepAlive()) {
			MscLogger.log("network", "showwaiting");
			mUiManager.mainQueue.showWaiting(Strings.waitingMessage,true,true);
		}
		if (mNetConnection != null) {
			// request only the first 512 KB unless a range is already set
			if (task.active && !task.hasHeader("range")) {
				// The range is inclusive: 0 to 524287 covers 524288 bytes, which is 512 × 1024.
				task.putHeader("range", "bytes=0-524287");
			}

			mNetConnection.addTask2List(task);
		} else {

			UiManager.getInstance().mainQueue.hide();
			UiManager.getInstance().pageQueue.reset();
			UiManager.getInstance().pageQueue.showMessage(MessageBox.title,
					Strings.noNetworkMessage, (byte)1);
		}
	}

	/**
	 * Cancels with the dispatch flag false, and does nothing when there is no connection.
	 */
	public void removeCmd2TaskList(final RequestTask task) {
		if (mNetConnection != null) {
			mNetConnection.cancelRequest(task, false);
		}
	}

	/**
	 * Unlike cancelRequest, this method, reSend, setWaitLogin and resetRequestDatas forward
	 * without a null check, so they need a live connection.
	 */
	public static void cancelAll() {
		mNetConnection.cancelAll();
	}

	public static void cancelRequest(final RequestTask task,
			boolean needdispatchEvent) {
		if (mNetConnection != null)
			mNetConnection.cancelRequest(task,
					needdispatchEvent);
	}

	public static void reSend(final RequestTask task) {
		mNetConnection.reSend(task);
	}

	public void setWaitLogin(boolean waitLogin) {
		mNetConnection.setWaitLogin(waitLogin);
	}

	public static void resetRequestDatas(boolean fromQQ) {
		mNetConnection.resetRequestDatas(fromQQ);
	}

	/**
	 * Only the HTTP connection type has reInitCookie; with another type or no connection, nothing
	 * happens.
	 */
	public static void reInitCookie(String appId) {
		if (mNetConnection instanceof NetworkHttp) {
			((NetworkHttp) mNetConnection).reInitCookie(appId);
		}
	}

	public static void disposeApplicationIPPush(String appId) {
		AppManager.suspendApp(appId);
	}

	public static boolean hasDestroy() {
		return mNetConnection == null;
	}

	public static NetManager getInstance() {
		return mInstance;
	}

	/**
	 * Returns null when checkManagerId reports the event as handled; otherwise the event goes to
	 * mICore.handle and its result is returned.
	 */
	public Object dispatchEvent(int currentEvent, int i, Object object,
			Object object2) {
		Object ret = null;
		boolean processed = checkManagerId(currentEvent);
		if (!processed) {
			ret = mICore.handle(currentEvent, i, object, object2);
		}
		return ret;
	}

	/**
	 * Close and dispose sit in separate try blocks so dispose still runs if close throws; the
	 * service locator is disposed even when no connection existed.
	 */
	public void onPause() {
		if (mNetConnection != null) {
			try {
				mNetConnection.connecteClose();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				mNetConnection.dispose();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mNetConnection = null;
		}
		ServiceLocator.disposeService();
	}

	/**
	 * Nothing is caught here, and the service locator is disposed only when a connection existed.
	 */
	public void onDestroy() {
		if (mNetConnection != null) {
			mNetConnection.connecteClose();
			mNetConnection.dispose();
			mNetConnection = null;
			ServiceLocator.disposeService();
		}
	}

	public void onStart(String arg, String[] param) {

	}

	public void onResume() {

	}

	/**
	 * Looks up peer managers by their registered names; until this runs, the static references
	 * stay null.
	 */
	public void onReady() {
		downloader = (DownloadCommandManager) getManagerByName("downloadmananger");
		mUiManager = (UiManager) getManagerByName("uimanager");
		mAppManager = (AppManager) getManagerByName("appmanager");
	}

	// (BaseManager declares no onStop)
	public void onStop() {
	}

	public static boolean isStartedService() {
		return MessageService.startService;
	}

	/**
	 * When MessageService.service is set, the service starts for the current app; otherwise it is
	 * stopped and AppManager.invokeManager is called with 0x01 and 6.
	 */
	public static void loginStartService() {
		if (MessageService.service) {
			startMsgService(null);
		} else {
			stopMsgService();
			AppManager.invokeManager(0x01, 6, null,
					null);
		}
	}

	public static void logout() {
		if (MessageService.service && (!MessageService.boot)) {
			stopMsgService();
		}
	}

	/**
	 * A null or empty appid falls back to the current app's id, which needs a current app.
	 */
	public static void startMsgService(String appid) {
		if (StringUtil.isEmpty(appid)) {
			appid = AppManager.currentApp.appId;
		}

		MessageNetworkHttp netService = (MessageNetworkHttp) MessageService
				.getNetConnection();
		// the service is started whether or not the push token has changed
		boolean login = true;
		if (netService != null) {
			// The token concatenates IMEI, app id and push user name, e.g. "A" + "B" + "C" gives
			// "ABC", and is compared with the token the running service holds.
			String newtoken = PlatformInfo.imei + appid
					+ PlatformInfo.getPushUserName();
			if (!StringUtil
					.isEqual(netService.userToken, newtoken) || netService.isLop()) {
				login = true;
			}
		}
		if (login) {
			// The app id is handed to MessageService before the start intent is sent.
			MessageService.setAppId(appid);
			Intent intent = new Intent(PlatformUtil.context,
					MessageService.class);
			PlatformUtil.context.startService(intent);
		}

	}

	/**
	 * Clears startService so isStartedService reports false straight away.
	 */
	public static void stopMsgService() {
		Intent intent = new Intent(PlatformUtil.context, MessageService.class);
		PlatformUtil.context.stopService(intent);
		MessageService.startService = false;
	}

	public static Object processEvent(int currentEvent, int cmd, Object info,
			Object extra) {
		return mInstance.dispatchEvent(currentEvent, cmd, info, extra);

	}
	
	/**
	 * Returns null when the message service has no connection; otherwise casts that connection to
	 * NetworkHttpHandler to read its lopSendThread.
	 */
	public static Object getServiceLopThread(){
		Object lopSendThread = null;
		if(MessageService.getNetConnection()!=null){
			lopSendThread = ((NetworkHttpHandler)MessageService.getNetConnection()).lopSendThread;
		}
		return lopSendThread;
	}

}

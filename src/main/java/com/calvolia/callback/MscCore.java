package com.calvolia.callback;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.calvolia.adapter.CalendarEventWriter;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.CertificateReader;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.sms.SmsHandler;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.net.NetManager;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ApplicationObject;
import com.calvolia.script.DownloadRequest;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.AccountSettingsPage;
import com.calvolia.settings.DisplaySettingsPage;
import com.calvolia.settings.SettingsStore;
import com.calvolia.upload.UploadManager;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.FrameWindow;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.LoginForm;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.UiManager;

import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.FutureTask;

/**
 * The core of the runtime: creates the managers, starts the auto-run app and carries out the
 * numbered commands (processCmd) and sources (processSrc) that the pages, scripts, network and
 * download parts send. It is started from InitThread, so work on views goes to the main looper.
 */
public class MscCore implements ResultHandler {

	private static MscCore instance = null;
	private static boolean initialized = false;
	private static final Object initLock = new Object();

	public static UiManager uiManager = null;
	public static AppManager appListManager = null;
	public NetManager netManager = null;
	public UploadManager uploadManager = null;
	public DownloadCommandManager taskManager = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private CalendarEventWriter calendar = null;

	public static synchronized MscCore getInstance() {
		if (instance == null) {
			instance = new MscCore();
		}
		return instance;
	}

	/** True once the auto-run app has been started. */
	public static boolean isInitialized() {
		return initialized;
	}

	public static void reInitCookie(String appId) {
		NetManager.reInitCookie(appId);
	}

	/**
	 * A login reply succeeds when its requestresult child holds "0" or a code from 9000 to 9999,
	 * the rule LoginApi applies to script logins.
	 */
	public static boolean isLoginSuccess(Object doc) {
		String result = null;
		int count = XmlUtil.getChildCount(doc);
		for (int i = 0; i < count; i++) {
			Object node = XmlUtil.getChild(doc, i);
			if (XmlUtil.isElement(node) && "requestresult".equals(XmlUtil.getTagName(node))) {
				result = XmlUtil.getText(node);
				break;
			}
		}
		if (result == null) {
			return false;
		}
		result = result.trim();
		if ("0".equals(result)) {
			return true;
		}
		int code = StringUtil.parseInt(result, 4);
		return code >= 9000 && code <= 9999;
	}

	/**
	 * Creates the managers under their BaseManager ids, hands this core to the script bridge and
	 * prepares the UI and the download manager on the main looper.
	 */
	public void prepare() {
		uiManager = new UiManager(this);
		appListManager = new AppManager(this);
		netManager = new NetManager(this);
		uploadManager = new UploadManager(this);
		taskManager = new DownloadCommandManager(this);
		ScriptBridge.setEngine(this);
		netManager.onReady();
		runOnMain(new Runnable() {
			public void run() {
				uiManager.initialize();
				FrameManager.getInstance().initCommands();
				SettingsStore.loadDownloadSettings();
				taskManager.initCore();
			}
		});
	}

	/**
	 * Finds the bundled and installed apps and opens appId (the app list when it is unknown).
	 */
	public void startApp(final String appId, final String[] args) {
		runOnMain(new Runnable() {
			public void run() {
				try {
					appListManager.init();
					appListManager.openApp(appId, args);
				} finally {
					synchronized (initLock) {
						initialized = true;
						initLock.notifyAll();
					}
				}
			}
		});
	}

	/** Waits until the auto-run app has been started (the main looper itself never waits). */
	public void waitForNotify() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		synchronized (initLock) {
			while (!initialized) {
				try {
					initLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** The activity went to the background: the upload queue is written out. */
	public void stop() {
		if (UploadManager.getInstance() != null) {
			UploadManager.saveUploadXml();
		}
	}

	/** Before the platform quits: the running apps are released. */
	public void onIdle() {
		if (appListManager != null) {
			appListManager.releaseApps();
		}
	}

	/** Manager calls that a manager does not claim go to the manager with that id. */
	public Object handle(int managerId, int op, Object arg0, Object arg1) {
		if (managerId == 1 && appListManager != null) {
			return appListManager.handleManagerCall(managerId, op, arg0, arg1);
		}
		return null;
	}

	/**
	 * A RequestTask goes to the server; replies without a listener of their own come back to a
	 * DownloadHandler. A plain request or a String is a link inside the app.
	 */
	public void processHref(Object href) {
		if (href instanceof RequestTask) {
			RequestTask task = (RequestTask) href;
			if (task.callback == null) {
				DownloadHandler handler = new DownloadHandler(this);
				task.setCallback(handler);
				if (task.errorHandler == null) {
					task.setErrorHandler(handler);
				}
			} else if (task.errorHandler == null && task.callback instanceof NetStateListener) {
				task.setErrorHandler((NetStateListener) task.callback);
			}
			netManager.RequestNetCmd(task, null);
		} else if (href instanceof BaseRequest) {
			openLink(((BaseRequest) href).getName(), ((BaseRequest) href).getTarget());
		} else if (href instanceof String) {
			openLink((String) href, "_blank");
		}
	}

	private void openLink(String href, String target) {
		if (StringUtil.isEmpty(href)) {
			return;
		}
		if (StringUtil.isHttpUrl(href) || href.startsWith("?")) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(href);
			task.setTarget(target);
			processHref(task);
		} else if (href.endsWith(".html") || href.endsWith(".htm")) {
			runOnMain(new LocalFrameTask(this, null, href, target));
		} else if (href.startsWith("script:") && UiManager.getCurrentFrame() != null) {
			// a script link (a web view's msc:// link) runs in the current page
			UiManager.getCurrentFrame().queryValue(href);
		} else if (href.indexOf(':') > 1 && !href.startsWith("jsdata:") && !href.startsWith("res:")) {
			handleUrlCommand(href, true, false);
		} else {
			loadResource(href, target);
		}
	}

	/**
	 * An http address is shown in the in-app web view (inWebView) or, like tel:, sms: and files,
	 * handed to the system; otherwise it is a link inside the app.
	 */
	public void handleUrlCommand(String url, boolean system, boolean inWebView) {
		if (StringUtil.isEmpty(url)) {
			return;
		}
		if (inWebView && StringUtil.isHttpUrl(url)) {
			PlatformUtil.registerHandler("selfHttpWebView", new WebViewBackHandler(this, "_blank"));
			PlatformUtil.openWebView(url);
		} else if (system) {
			PlatformUtil.openUrlOrDial(url);
		} else {
			processHref(url);
		}
	}

	/**
	 * A document (or the local file of that name) is shown: a server message is processed, any
	 * other document becomes a page.
	 */
	public void loadResource(Object resource, Object target) {
		Object doc = resource;
		String path = null;
		if (resource instanceof String) {
			path = (String) resource;
			if (StringUtil.isHttpUrl(path) || path.startsWith("?")) {
				openLink(path, target instanceof String ? (String) target : "_blank");
				return;
			}
			doc = AppManager.currentApp == null ? null : AppManager.currentApp.loadData(path, true);
			if (doc == null) {
				uiManager.enqueueLoad(Strings.openFailed, false, null, (byte) 1, false);
				return;
			}
		}
		localTarget = target instanceof String ? (String) target : "_blank";
		dispatchResult(doc, null, path, XmlUtil.getAttribute(doc, "type"));
	}

	/** The frame a local page opens in: the target of the link that named it (loadResource). */
	private String localTarget = "_blank";

	/** A server message (or group) from a reply or a push. */
	public void dispatchResult(Object doc, String requestType) {
		String type = XmlUtil.getAttributeOrDefault(doc, "type", "");
		if ("servermsggroup".equals(type.toLowerCase())) {
			int count = XmlUtil.getChildCount(doc);
			for (int i = 0; i < count; i++) {
				Object child = XmlUtil.getChild(doc, i);
				if (XmlUtil.isElement(child) && "servermsg".equals(XmlUtil.getAttribute(child, "type"))) {
					showServerMessage(child);
				}
			}
		} else if ("servermsg".equals(type)) {
			showServerMessage(doc);
		}
	}

	/**
	 * A reply document: server messages are processed, anything else opens as a page of the
	 * request's target. The network thread waits for the page: once it returns, the finished
	 * request is taken off the queue and marked pending, which the page switch reads as cancelled.
	 */
	public void dispatchResult(final Object doc, final RequestTask task, final String target, String msgType) {
		if (doc == null) {
			return;
		}
		if (msgType != null && (msgType.equals("servermsg") || msgType.toLowerCase().equals("servermsggroup"))) {
			dispatchResult(doc, task == null ? null : task.getType());
			return;
		}
		FutureTask<Object> open = new FutureTask<Object>(new Runnable() {
			public void run() {
				if (task != null) {
					UiManager.openRequest(doc, (byte) -1, task);
				} else {
					BasePage page = FrameManager.createFrame(doc, target, (byte) -1, null);
					if (page != null) {
						UiManager.openFrame(page, localTarget);
					}
				}
				uiManager.mainQueue.hide();
			}
		}, null);
		runOnMain(open);
		try {
			open.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a local (html) frame once the core is ready.
	 */
	public void loadFrame(Object xml, FrameWindow window, String target, String type) {
		UiManager.openFrame(window, StringUtil.isEmpty(target) ? "_blank" : target);
	}

	/**
	 * Each msg child is shown in a box whose buttons (by buttonstyle, as MessageBox.parseButtonType
	 * reads it) hand the script child, prefixed with "eventCode = N;" (1 ok, 2 cancel, 3 abort,
	 * 4 retry, 5 ignore, 6 yes, 7 no), to the app's script. A message without a shown box runs
	 * the script at once.
	 */
	private void showServerMessage(Object doc) {
		String text = null;
		String style = "information";
		String buttons = "ok";
		boolean show = false;
		String script = "";
		int count = XmlUtil.getChildCount(doc);
		for (int i = 0; i < count; i++) {
			Object node = XmlUtil.getChild(doc, i);
			if (!XmlUtil.isElement(node)) {
				continue;
			}
			String tag = XmlUtil.getTagName(node);
			if ("msg".equals(tag)) {
				show = "true".equals(XmlUtil.getAttributeOrDefault(node, "show", "true"));
				style = XmlUtil.getAttributeOrDefault(node, "style", "information");
				buttons = XmlUtil.getAttributeOrDefault(node, "buttonstyle", "ok");
				text = XmlUtil.getText(node);
			} else if ("script".equals(tag)) {
				script = XmlUtil.getText(node);
			}
		}
		final MscApplication app = AppManager.currentApp;
		if (!show || StringUtil.isEmpty(text)) {
			if (!StringUtil.isEmpty(script) && app != null) {
				ScriptBridge.postServerMessage(script, app.dataLoader);
			}
			return;
		}
		final String message = text;
		final String payload = script == null ? "" : script;
		final byte buttonType = MessageBox.parseButtonType(buttons);
		final byte icon = "error".equals(style) ? (byte) 1 : "question".equals(style) ? (byte) 2
				: "warning".equals(style) ? (byte) 3 : (byte) 5;
		runOnMain(new Runnable() {
			public void run() {
				MessageBox box = UiManager.newQueue();
				switch (buttonType) {
				case 1:
					box.setFirstButtonListener(new Event1Listener(MscCore.this, box, payload));
					box.setSecondButtonListener(new Event2Listener(MscCore.this, box, payload));
					break;
				case 2:
					box.setFirstButtonListener(new Event3Listener(MscCore.this, box, payload));
					box.setSecondButtonListener(new Event4Listener(MscCore.this, box, payload));
					box.setThirdButtonListener(new ClickEventCode5Listener(MscCore.this, box, payload));
					break;
				case 3:
					box.setFirstButtonListener(new ClickEventCode6Listener(MscCore.this, box, payload));
					box.setSecondButtonListener(new Event7Listener(MscCore.this, box, payload));
					box.setThirdButtonListener(new Event2Listener(MscCore.this, box, payload));
					break;
				case 4:
					box.setFirstButtonListener(new ClickEventCode6Listener(MscCore.this, box, payload));
					box.setSecondButtonListener(new Event7Listener(MscCore.this, box, payload));
					break;
				case 5:
					box.setFirstButtonListener(new Event4Listener(MscCore.this, box, payload));
					box.setSecondButtonListener(new Event2Listener(MscCore.this, box, payload));
					break;
				default:
					box.setFirstButtonListener(new Event1Listener(MscCore.this, box, payload));
					break;
				}
				UiManager.dispatchQueueOp(box, MessageBox.title, message, buttonType, icon);
			}
		});
	}

	/**
	 * The login form (command 100): user, password, save flag, the form's scratch items, the
	 * pending flag, auto-login and the page id. The reply comes back to a DownloadHandler as a
	 * "USR" request.
	 */
	public void processLoginRequest(String user, String password, boolean savePassword, Vector items,
			boolean pending, boolean autoLogin, int pageId) {
		SettingsStore.userName = user;
		SettingsStore.password = password;
		SettingsStore.accountSaved = savePassword;
		SettingsStore.rememberLogin = savePassword;
		SettingsStore.autoStart = autoLogin;
		RequestTask task = createLoginTask(user, password);
		task.setType("USR");
		task.setName("_temp_=");
		task.setTarget("_blank");
		task.addParam("relogin", "false");
		if (items != null && items.size() > 0) {
			UiManager.collectFormValues(items, task, null, false);
		}
		processHref(task);
	}

	private RequestTask createLoginTask(String user, String password) {
		RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
		AppManager.fillLoginParams(task, user, password);
		return task;
	}

	/** The download records of the previous user are released. */
	public void switchUser(String appId) {
		taskManager.handleCommand("switchuser", appId);
	}

	/**
	 * After the current app was verified (command 92): the incremental package is downloaded only
	 * when its signature passed.
	 */
	public void processVerifyResult(DownloadRequest request, String[] paths) {
		MscApplication app = AppManager.currentApp;
		if (app != null && app.verifier != null && app.verifier.isSignPassed()) {
			startDownload(paths, request, false);
		} else {
			ScriptBridge.setHolderStatus(request, -1);
		}
	}

	private void startDownload(String[] paths, Object request, boolean notify) {
		RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
		task.setName(paths[0]);
		task.setKeepAlive(false);
		task.setTarget("_blank");
		task.result = request;
		task.payload = paths.length > 1 ? paths[1] : null;
		if (notify) {
			task.setListener(ApplicationObject.getDownloader());
		}
		processHref(task);
	}

	private void openSettings(final boolean display) {
		runOnMain(new Runnable() {
			public void run() {
				String path = display ? "/data/config/displaysetting.xml" : "/data/config/accountsetting.xml";
				InputStream is = PlatformUtil.openResourceStream(path, true);
				Object doc = XmlUtil.parseDocument(is);
				BasePage page = FrameManager.createFrame(doc, path, (byte) -1, null);
				if (page == null) {
					return;
				}
				if (display) {
					DisplaySettingsPage settings = new DisplaySettingsPage();
					settings.page = page;
					settings.loadControls();
					settings.open();
				} else {
					AccountSettingsPage settings = new AccountSettingsPage();
					settings.page = (Page) page;
					settings.loadControls();
					settings.open();
				}
				UiManager.openFrame(page, "_blank");
			}
		});
	}

	public int processCmd(ReceiveListener listener, byte cmd, final Object arg) {
		final MscApplication app = AppManager.currentApp;
		switch (cmd) {
		case 1: // back: the top page closes (the platform quits from the last one)
			runOnMain(new Runnable() {
				public void run() {
					UiManager.closeFrameCheck(true, false);
				}
			});
			return 0;
		case 4: // stop: running requests are cancelled
			if (!NetManager.hasDestroy()) {
				NetManager.cancelAll();
			}
			runOnMain(new Runnable() {
				public void run() {
					uiManager.mainQueue.hide();
				}
			});
			return 0;
		case 9: // a deleted download drops its cache file
			if (arg instanceof RequestTask && ((RequestTask) arg).callback instanceof DownloadHandler) {
				((DownloadHandler) ((RequestTask) arg).callback).discardCache();
			}
			return 0;
		case 10: // a paused download keeps its cache file
			if (arg instanceof RequestTask && ((RequestTask) arg).callback instanceof DownloadHandler) {
				((DownloadHandler) ((RequestTask) arg).callback).closeCacheFile();
			}
			return 0;
		case 11: // cancel a request
		case 85:
			if (arg instanceof RequestTask) {
				NetManager.cancelRequest((RequestTask) arg, true);
			}
			return 0;
		case 91: // abort a prefetch
			if (arg instanceof RequestTask) {
				NetManager.cancelRequest((RequestTask) arg, false);
			}
			return 0;
		case 12: { // a download of the download manager: {request, file, cache file, resume, offset}
			Object[] a = (Object[]) arg;
			RequestTask task = (RequestTask) a[0];
			DownloadHandler handler = new DownloadHandler(this);
			handler.openFiles((String) a[1], (String) a[2], PlatformUtil.parseBoolean((String) a[3], false),
					StringUtil.parseLong((String) a[4], 0L));
			task.setCallback(handler);
			task.setErrorHandler(handler);
			return 0;
		}
		case 15: // the download manager page
			runOnMain(new Runnable() {
				public void run() {
					UiManager.openFrame(taskManager.core, "_blank");
				}
			});
			return 0;
		case 17: // re-login with the saved account, or the login page without one
			if (!StringUtil.isEmpty(SettingsStore.userName)) {
				RequestTask task = createLoginTask(SettingsStore.userName, SettingsStore.password);
				task.setType("USR");
				task.setName("_temp_=");
				task.setKeepAlive(false);
				task.addParam("relogin", "true");
				processHref(task);
			} else if (app != null) {
				runOnMain(new Runnable() {
					public void run() {
						app.openLoginPage("_blank", true);
					}
				});
			}
			return 0;
		case 18: // a login form gets the saved account
			if (arg instanceof LoginForm) {
				((LoginForm) arg).setCredentials(SettingsStore.userName, SettingsStore.password,
						SettingsStore.accountSaved, SettingsStore.autoStart);
			}
			return 0;
		case 20: // install an mscp package: {path, show progress[, restart]}
			new OpenWithArgsThread(this, arg).start();
			return 0;
		case 23: // quit, after a confirmation when global.xml asks for one
			runOnMain(new Runnable() {
				public void run() {
					if (APNManager.quitConfirm) {
						MessageBox box = uiManager.pageQueue;
						box.setFirstButtonListener(new ExitListener(MscCore.this));
						box.setSecondButtonListener(new CloseAllListener(MscCore.this));
						box.showTwoChoice(MessageBox.title, Strings.quit, null);
					} else {
						onIdle();
						PlatformInfo.quit();
					}
				}
			});
			return 0;
		case 24: // home page
		case 25: // login page
			if (app != null) {
				final boolean home = cmd == 24;
				runOnMain(new Runnable() {
					public void run() {
						if (home) {
							app.openHomePage("_blank", false);
						} else {
							app.openLoginPage("_blank", false);
						}
					}
				});
			}
			return 0;
		case 29: // relayout of a page
		case 73:
			runOnMain(new Runnable() {
				public void run() {
					Object page = arg != null ? arg : UiManager.getCurrentFrame();
					if (page instanceof Page) {
						Navigator.refresh((Page) page);
					}
					LockEventManager.markRepaint();
				}
			});
			return 0;
		case 30: // an app chosen in the app list
		case 57: // system.run(appid, args...)
			final String appId = arg instanceof String[] ? ((String[]) arg)[0] : (String) arg;
			final String[] args = arg instanceof String[] && ((String[]) arg).length > 1
					? copyTail((String[]) arg) : null;
			runOnMain(new Runnable() {
				public void run() {
					AppManager.startApp(appId, args, true);
				}
			});
			return 0;
		case 31: // send an SMS: {number, text, ...}
			return SmsHandler.send(((String[]) arg)[0], ((String[]) arg)[1]) ? 0 : -1;
		case 32: // listen for SMS: {once, number}
			SmsHandler.listen(((String[]) arg)[1], PlatformUtil.parseBoolean(((String[]) arg)[0], false));
			return 0;
		case 34: // ask the server for an update; its reply is a server message
			if (arg instanceof String) {
				RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
				task.setName((String) arg);
				task.setKeepAlive(false);
				task.setTarget("_blank");
				processHref(task);
			}
			return 0;
		case 35: { // download and install a package: url or {url, flag}
			String url = arg instanceof String[] ? ((String[]) arg)[0] : (String) arg;
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setType("SUS");
			task.setName(url);
			task.setKeepAlive(false);
			if (arg instanceof String[]) {
				task.cached = PlatformUtil.parseBoolean(((String[]) arg)[1], false);
			}
			processHref(task);
			return 0;
		}
		case 36: // scroll an element: {page or view, x, y}
			PlatformUtil.sendMessageTwo(new ClickCallback(this, arg), null);
			return 0;
		case 38: // poll the push server
			if (app != null) {
				app.requestPol();
			}
			return 0;
		case 39: // the next finished download is shown
			taskManager.handleCommand("showNewDownedTask", null);
			return 0;
		case 40: // download for a script: {{url, file}, holder}
		case 94:
			startDownload((String[]) ((Object[]) arg)[0], ((Object[]) arg)[1], cmd == 40);
			return 0;
		case 92: { // incremental download: the app is verified first
			final Object[] a = (Object[]) arg;
			if (app == null || app.verifier == null) {
				return -1;
			}
			PlatformUtil.registerHandler("verifyFinish",
					new VerifyFinishCallback(this, (DownloadRequest) a[1], (String[]) a[0]));
			app.verifier.startSignVerify(true);
			return 0;
		}
		case 41: { // platformRequest(url, target): http in the app's web view, the rest by the system
			final String[] a = (String[]) arg;
			final boolean inWebView = a.length > 1 && !StringUtil.isEmpty(a[1]) && !"undefined".equals(a[1]);
			runOnMain(new Runnable() {
				public void run() {
					if (inWebView && StringUtil.isHttpUrl(a[0])) {
						PlatformUtil.registerHandler("selfHttpWebView", new WebViewBackHandler(MscCore.this, a[1]));
						PlatformUtil.openWebView(a[0]);
					} else {
						handleUrlCommand(a[0], true, false);
					}
				}
			});
			return 0;
		}
		case 42: { // calendar field: {values, key, value}
			Object[] a = (Object[]) arg;
			calendar().putEventField(a[0], (String) a[1], (String) a[2]);
			return 0;
		}
		case 43: // calendar delete
			CalendarEventWriter.deleteEvent((String) arg);
			return 0;
		case 44: // message center (its page gets its view before it slides in)
			runOnMain(new Runnable() {
				public void run() {
					FrameManager.getInstance().showScreenLayout();
				}
			});
			return 0;
		case 45: // account settings
		case 46: // display settings
			openSettings(cmd == 46);
			return 0;
		case 49: // system.del(path)
			try {
				FileUtil.deletePath((String) arg);
				return 0;
			} catch (Exception e) {
				return -1;
			}
		case 58: // close a window
			runOnMain(new Runnable() {
				public void run() {
					if (arg instanceof BasePage) {
						UiManager.closeFrame((BasePage) arg, false, true);
					}
				}
			});
			return 0;
		case 60: // a failed update (SUS) request is reported to its handler
			if (arg instanceof RequestTask && ((RequestTask) arg).errorHandler != null) {
				((RequestTask) arg).errorHandler.netState((byte) 2, (RequestTask) arg);
			}
			return 0;
		case 63: { // install a downloaded file: {callback, path, password, alias, alias}
			Object[] a = (Object[]) arg;
			return appListManager.installFile((BackProcessor) a[0], (String) a[1], a, false) ? 0 : -1;
		}
		case 64: // a downloaded package that is not installed is removed
			if (!StringUtil.isEmpty(arg)) {
				try {
					FileUtil.deletePath((String) arg);
				} catch (Exception e) {
					MscLogger.logException(e);
				}
			}
			return 0;
		case 65: { // modifyPIN: {pfx, old pin, new pin}
			Object[] a = (Object[]) arg;
			Object info = appListManager.readPackage((String) a[0], (String) a[1], false);
			if (info instanceof String) {
				return StringUtil.parseInt((String) info, 3);
			}
			Object[] pkg = (Object[]) info;
			appListManager.writePackage(new Object[] { pkg[1], a[0] }, (String) pkg[2], (String) pkg[2],
					(String) pkg[0], (String) a[2], true);
			return appListManager.installSuccess ? 0 : 3;
		}
		case 66: { // usePfx: {pfx, pin}; the certificate is loaded for https logins
			Object[] a = (Object[]) arg;
			Object info = appListManager.readPackage((String) a[0], (String) a[1], true);
			if (info instanceof String) {
				return StringUtil.parseInt((String) info, 3);
			}
			Object[] pkg = (Object[]) info;
			if (pkg[1] == null) {
				return 0;
			}
			return CertificateReader.invoke("getPfxProperty", new Object[] { a[0], pkg[0], "SubjectName", pkg[1] }) != null ? 0 : 3;
		}
		case 68: // uploads of the current app
			if (app != null) {
				uploadManager.startUpload(app.appId, true);
			}
			return 0;
		case 69:
			uploadManager.stopUpload(null);
			return 0;
		case 70:
			if (app != null) {
				uploadManager.addTask(app.appId, arg);
			}
			return 0;
		case 71: { // start sending the location: {app, seconds}
			Object[] a = (Object[]) arg;
			((MscApplication) a[0]).startRefresh(StringUtil.parseInt((String) a[1], 60));
			return 0;
		}
		case 72:
			((MscApplication) arg).stopThreadRun();
			return 0;
		case 74: { // shortcut: {icon file, url, title, short title}
			String[] a = (String[]) arg;
			PlatformUtil.createShortcut(app == null ? null : app.appId, a[1], a[2],
					StringUtil.isEmpty(a[0]) ? null : BitmapFactory.decodeFile(a[0]));
			return 0;
		}
		case 76: // an url from a new intent opens in the running app
			new ReloadIfChangedThread(this, arg).start();
			return 0;
		case 77:
			PlatformUtil.startMusic((String) arg, true);
			return 0;
		case 80:
			PlatformUtil.startMusic((String) arg, false);
			return 0;
		case 81:
			PlatformUtil.playVideo((String) arg);
			return 0;
		case 79: // uninstall an app or a package
			if (AppManager.findApp((String) arg) != null) {
				return appListManager.deleteApp((String) arg);
			}
			return PlatformUtil.uninstallPackage((String) arg);
		case 82: // cache a reply
			if (app != null && arg instanceof RequestTask) {
				app.saveRequest((RequestTask) arg);
			}
			return 0;
		case 83: // drop a cached reply
			if (app != null && app.appCache != null) {
				if (arg instanceof RequestTask) {
					app.removeRequest((RequestTask) arg);
				} else if (arg instanceof String) {
					app.appCache.remove((String) arg);
				}
			}
			return 0;
		case 84:
			processHref(arg);
			return 0;
		case 89: // logout
			NetManager.logout();
			if (app != null) {
				app.setLoginFlag(false);
				app.applyLoginState(false, null);
				runOnMain(new Runnable() {
					public void run() {
						app.openLoginPage("_blank", true);
					}
				});
			}
			return 0;
		case 90: // pull and push refresh panels of a view
		case 99:
		case 106:
		case 107:
			final byte refresh = cmd;
			runOnMain(new Runnable() {
				public void run() {
					SwipeView view = (SwipeView) arg;
					if (refresh == 90) {
						view.dismissHeadPanel();
					} else if (refresh == 99) {
						view.dismissTailPanel();
					} else if (refresh == 106) {
						view.runLeftAction();
					} else {
						view.runRightAction();
					}
				}
			});
			return 0;
		case 93: // logged in: from the login page the app goes to its home page
			if (app != null) {
				runOnMain(new Runnable() {
					public void run() {
						BasePage page = UiManager.getCurrentFrame();
						if (page != null && page.transitionType == 0) {
							app.openHomePage("_blank", true);
						}
					}
				});
			}
			return 0;
		case 95: // style sheets of the current app
			if (app != null) {
				app.clearCssRecord();
			}
			return 0;
		case 96:
			return app != null && app.addCss((String) arg) ? 0 : -1;
		case 97:
			if (app != null) {
				app.restoreCssRecord();
			}
			return 0;
		case 98:
			if (app != null) {
				runOnMain(new Runnable() {
					public void run() {
						app.refreshBackground();
					}
				});
			}
			return 0;
		case 100: { // login form
			final Object[] a = (Object[]) arg;
			String user = (String) a[0];
			if (!StringUtil.isEmpty(SettingsStore.userName) && !SettingsStore.userName.equals(user)) {
				runOnMain(new Runnable() {
					public void run() {
						MessageBox box = uiManager.pageQueue;
						box.setFirstButtonListener(new DownloadTask(MscCore.this, a));
						box.setSecondButtonListener(new ResetPanelClickListener(MscCore.this, UiManager.getCurrentFrame()));
						box.showTwoChoice(MessageBox.title, Strings.confirmText, null);
					}
				});
			} else {
				processLoginRequest(user, (String) a[1], a[2] != null, (Vector) a[3],
						((Boolean) a[4]).booleanValue(), ((Boolean) a[5]).booleanValue(), ((Integer) a[6]).intValue());
			}
			return 0;
		}
		case 104: // restart the current app
			if (app != null) {
				runOnMain(new Runnable() {
					public void run() {
						AppManager.startApp(app.appId, null, true);
					}
				});
			}
			return 0;
		default:
			MscLogger.logDebug("MscCore: no command " + cmd);
			return -1;
		}
	}

	public Object processSrc(byte type, Object source, String url, Object extra, ReceiveListener listener) {
		MscApplication app = AppManager.currentApp;
		switch (type) {
		case 27: { // a window of the current app by id
			BasePage page = app == null ? null : app.findPage((String) source);
			return page == null ? null : page.handle;
		}
		case 28: // the active window
		case 42: { // the script window of the current page
			BasePage page = UiManager.getCurrentFrame();
			return page == null ? null : page.handle;
		}
		case 30: { // a page's address
			BasePage page = source instanceof BasePage ? (BasePage) source : UiManager.getCurrentFrame();
			return page == null ? null : page.location;
		}
		case 35: // jsdata root
			return app == null ? null : app.jsDataPath;
		case 36: { // system.shell(path[, param]): packages are installed, a file opened, else an app launched
			String path = (String) ((Object[]) source)[0];
			if (path.endsWith(".mscp") || path.endsWith(".mscu") || path.endsWith(".apk") || path.endsWith(".cer")
					|| path.endsWith(".p12") || path.endsWith(".pfx")) {
				return String.valueOf(appListManager.installFile(null, path, source, false));
			}
			return String.valueOf(PlatformUtil.launchTarget((Object[]) source));
		}
		case 37:
			return ScreenConfig.versionString;
		case 38:
			return AppManager.getAppIds();
		case 39: { // {appid, property}
			String[] a = (String[]) source;
			return appListManager.getAppProperty(a[0], a[1]);
		}
		case 40: // insert a calendar event
			return calendar().insertEvent(source);
		case 41:
			return calendar().createValues();
		case 43:
			return app == null ? null : app.getBaseDir();
		case 44: // files of the installed app
		case 49:
			return app == null ? null : app.appDir;
		case 45: { // a login request for {user, password}
			String[] a = (String[]) source;
			return createLoginTask(a[0], a[1]);
		}
		case 46: // photo, video and audio files wait in the temp folder
		case 47:
		case 48:
			return ScreenConfig.tempPath;
		case 50: { // a certificate package: {pfx, pin}
			Object[] a = (Object[]) source;
			return appListManager.readPackage((String) a[0], (String) a[1], true);
		}
		case 51: // table of the installed certificates
			return app == null ? null : app.appId + app.certTable;
		case 56:
			return app == null ? null : uploadManager.getTasksFor(app.appId);
		case 58: // a multipart reply is read by a DownloadHandler
			return new DownloadHandler(this);
		case 59:
			return String.valueOf(PlatformUtil.getNetworkType());
		case 82: // cache folder of the current app
			return app == null || app.appCache == null ? null : app.getCustomer();
		case 83: // cached reply: the record of a request, or the file of an url
			if (app == null || app.appCache == null) {
				return null;
			}
			if (source instanceof RequestTask) {
				return app.appCache.getEntry(((RequestTask) source).getName());
			}
			return app.appCache.lookup((String) source, url);
		case 86: { // is the app or the package installed
			String id = (String) source;
			return String.valueOf(AppManager.findApp(id) != null || PlatformUtil.getLaunchIntent(id) != null);
		}
		case 87: { // {appid, direction}
			String[] a = (String[]) source;
			appListManager.setTextDirection(a[0], a[1]);
			return null;
		}
		case 88: { // application.run(src[, keys, values])
			Object[] a = (Object[]) source;
			final String src = (String) a[0];
			final String[] values = a.length > 2 ? (String[]) a[2] : null;
			if (StringUtil.isHttpUrl(src) || src.startsWith("?")) {
				RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
				task.setName(src);
				task.setTarget("_blank");
				String[] keys = a.length > 1 ? (String[]) a[1] : null;
				for (int i = 0; keys != null && i < keys.length; i++) {
					task.addParam(keys[i], values[i]);
				}
				processHref(task);
			} else {
				runOnMain(new Runnable() {
					public void run() {
						AppManager.startApp(src, values, true);
					}
				});
			}
			return null;
		}
		default:
			MscLogger.logDebug("MscCore: no source " + type);
			return null;
		}
	}

	private CalendarEventWriter calendar() {
		if (calendar == null) {
			calendar = new CalendarEventWriter();
		}
		return calendar;
	}

	private static String[] copyTail(String[] values) {
		String[] tail = new String[values.length - 1];
		System.arraycopy(values, 1, tail, 0, tail.length);
		return tail;
	}

	private void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}
}

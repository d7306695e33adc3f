/*
 * Exposes an application object to scripts. nativePrototype maps script-visible names to numeric
 * ids, and evalNative switches on the id to read arguments from params, call ScriptBridge.runtime,
 * settings, UI and file helpers, and hand results back through params at offset start. Ids without
 * a case fall through to AppUpdateObject.evalNative. Each constructor call registers itself and
 * fresh helper objects on the one static prototype, so the static getters return whatever the
 * latest construction made. Cases 20022 and 20023 share retryCount through handlePinFailure, and
 * case 20066 pairs with notifyWaiter through lock and signalled to block the calling thread during
 * a login.
 */
package com.calvolia.script;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.service.RegexEngine;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.DateTimePicker;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;

public class ApplicationObject extends AppUpdateObject {
	/**
	 * Static and shared by every instance. Each addNative call pairs a script name with the id
	 * that evalNative switches on, so a new entry needs a matching case there or it reaches the
	 * superclass. Several names can share one id: quitapp and quit both map to 20001 and run the
	 * same case.
	 */
	public static final e nativePrototype = new e(_PROTOTYPE)
			.addNative("run", 20063, 3).addNative("quitapp", 20001, 0)
			.addNative("quit", 20001, 0).addNative("gohome", 20002, 0)
			.addNative("relogin", 20005, 0)
			.addNative("gologin", 20010, 0)
			.addNative("logout", 20031, 0)
			.addNative("findWindowById", 20008, 1)
			.addNative("getActiveWindow", 20009, 0)
			.addNative("platformRequest", 20015, 2)
			.addNative("showMessageCenter", 20016, 0)
			.addNative("showSystemConfig", 20017, 0)
			.addNative("showUIConfig", 20019, 0)
			.addNative("url", 20006, -1).addNative("listPfx", 20020, 0)
			.addNative("getPfxProperty", 20021, 3)
			.addNative("usePfx", 20022, 2)
			.addNative("modifyPIN", 20023, 3)
			.addNative("arguments", 20024, -1)
			.addNative("startUploadLocation", 20026, 1)
			.addNative("endUploadLocation", 20027, 1)
			.addNative("playMultimedia", 20028, 1)
			.addNative("playSound", 20029, 1)
			.addNative("playVideo", 20030, 1)
			.addNative("compress", 20050, 5)
			.addNative("imageTransform", 20051, 5)
			.addNative("loadLib", 20032, 1)
			.addNative("appid", 20033, -1)
			.addNative("appname", 20043, -1)
			.addNative("appver", 20034, -1)
			.addNative("appstate", 20035, -1)
			.addNative("customername", 20036, -1)
			.addNative("partnerid", 20037, -1)
			.addNative("partnername", 20038, -1)
			.addNative("defaulturl", 20039, -1)
			.addNative("defaultapn", 20040, -1)
			.addNative("resignTime", 20042, -1)
			.addNative("updateAllStyle", 20045, 0)
			.addNative("compressVideo", 20046, 2)
			.addNative("showFirewallConfig", 20047, 0)
			.addNative("direction", 20048, -1)
			.addNative("restart", 20052, -1)
			.addNative("wordbreak", 20053, -1)
			.addNative("setAPN", 20055, 0)
			.addNative("getThirdAppArgument", 20056, 1)
			.addNative("setCustomDialog", 20058, 0)
			.addNative("dtformat", 20059, -1)
			.addNative("loadinghref", 20061, -1)
			.addNative("font_family", 20064, -1)
			.addNative("sangforLogin", 20066, 2);

	/**
	 * These three are static, so every instance shares them. The constructor overwrites all three
	 * each time it runs, and before the first construction the getters return null.
	 */
	private static Uploader uploader = null;
	private static Downloader downloader = null;
	private static StyleSheetObject styleSheet = null;
	protected Object lock = new Object();
	/**
	 * Guarded by lock. Case 20066 clears it before a login starts, notifyWaiter sets it, and
	 * waitForSignal loops until it is true.
	 */
	private boolean signalled = false;
	public String appId = null;

	/**
	 * The count covers all certificate ids together because it is not keyed by pfxId. Failures
	 * with different ids add up, and a zero result with any id clears it.
	 */
	public int retryCount = 0;

	protected void resetRetryCount() {
		retryCount = 0;
	}

	// 连续失败6次后删除证书及相关文件
	private boolean handlePinFailure(int result, String pfxId) {
		// Any nonzero runtime code counts as a failure, and zero clears the count. Example: with
		// retryCount at 5, a sixth failure raises it to 6, deletes the certificate file and its
		// companion files, resets the count and returns true. Callers then report 4 in place of
		// the runtime's code.
		if (result != 0) {
			retryCount++;
			if (retryCount >= 6) {
				try {
					FileUtil.delete(pfxId);
					// Companion files live in the directory returned by processSrc 51, not beside
					// pfxId.
					String dhsPath = (String) ScriptBridge.runtime.processSrc(
							(byte) 51, null, null, this,
							null);
					String filename = pfxId.substring(pfxId.lastIndexOf('/') + 1);
					// The name is cut at its first dot. For example "/d/certs/user.cert.pfx"
					// becomes "user.cert.pfx" and then "user", and a name without any dot is kept
					// whole. That stem is the suffix used for deletion.
					filename = filename.substring(0, filename.indexOf('.') == -1 ? filename.length() : filename.indexOf('.'));
					ScriptHelper.deleteFilesWithSuffix(dhsPath, filename);
					// The count restarts only after the deletion succeeds. If deletion throws, the
					// method returns false and the next failure tries the deletion again.
					retryCount = 0;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			retryCount = 0;
		}
		return false;
	}

	/**
	 * Passed unchanged to the command, window and location calls in evalNative. The pfx and
	 * app-info lookups pass this instead.
	 */
	private Object context = null;

	public ApplicationObject(Object context, String appId) {
		super(nativePrototype);
		// addVar runs on the static prototype, so every construction hands new objects under the
		// same names: application, downloader, fso, uploader and styleSheet.
		nativePrototype.addVar("application", this);
		nativePrototype.addVar("downloader", downloader = new Downloader());
		nativePrototype.addVar("fso", new FsoObject());
		nativePrototype.addVar("uploader", uploader = new Uploader());
		nativePrototype.addVar("styleSheet", styleSheet = new StyleSheetObject());
		this.context = context;
		this.appId = appId;
	}

	public static Uploader getUploader() {
		return uploader;
	}

	public static Downloader getDownloader() {
		return downloader;
	}

	private void waitForSignal(String msg) {
		synchronized (lock) {
			try {
				MscLogger.logDebug("dhs application lock :" + msg);
				// The loop re-checks the flag, so a spurious wakeup does not end the wait early.
				// An interrupt ends the wait with only a stack trace, leaving signalled false.
				while (!signalled) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wakes at most one thread blocked in waitForSignal. A call made while no thread is waiting
	 * is kept until the next login resets it.
	 */
	public void notifyWaiter(String msg) {
		synchronized (lock) {
			MscLogger.logDebug("dhs application notify:" + msg);
			signalled = true;
			lock.notify();
		}
	}

	/**
	 * addArguments feeds each string into this object in array order. Case 20024 hands the object
	 * itself to params, and case 20025 replaces it with whatever params holds at start.
	 */
	private f arguments = new f();

	protected void addArguments(String[] globalArguments) {
		for (int i = 0; i < globalArguments.length; i++) {
			arguments.a(arguments.a(), globalArguments[i]);
		}
	}

	@Override
	public void evalNative(int id, f params, int start, int argsc) {
		Object o;
		switch (id) {
		case 20006:
			params.a(start, SettingsStore.baseUrl);
			break;
		case 20007:
			// newUrl is assigned before refresh(true), so the refresh sees the new value.
			SettingsStore.newUrl = params.f(start);
			SettingsStore.refresh(true);
			break;
		case 20001:
			ScriptBridge.runtime.processCmd(null, (byte) 23,
					this.context);
			// Unlike the other command cases, this one also sets params.a to true after the
			// command.
			params.a = true;
			break;
		case 20002:
			ScriptBridge.runtime.processCmd(null, (byte) 24,
					this.context);
			break;
		case 20010:
			ScriptBridge.runtime.processCmd(null, (byte) 25,
					this.context);
			break;
		case 20005:
			ScriptBridge.runtime.processCmd(null, (byte) 17,
					this.context);
			break;
		case 20031:
			ScriptBridge.runtime.processCmd(null, (byte) 89,
					this.context);
			break;
		case 20008:
			// The window name is taken from offset start + 2. Cases 20007, 20025, 20049, 20054,
			// 20060, 20062 and 20065 read their input at start itself instead.
			String windowName = params.f(start + 2);
			o = ScriptBridge.runtime.processSrc((byte) 27,
					windowName, null, this.context, null);
			// A null lookup is replaced with com.a.b.b.b_2.a rather than passed on as null.
			params.a(start, o == null ? com.a.b.b.b_2.a : o);
			break;
		case 20009:
			params.a(start, ScriptBridge.runtime.processSrc(
					(byte) 28, null, null,
					this.context, null));
			break;
		case 20015:
			String[] objects = new String[2];
			// Only the first argument goes through resolvePath. The second is passed as given.
			objects[0] = ScriptHelper.resolvePath(params
					.f(start + 2));
			objects[1] = params.f(start + 3);
			ScriptBridge.runtime.processCmd(null,
					(byte) 41, objects);
			break;
		case 20016:
			ScriptBridge.runtime.processCmd(null, (byte) 44,
					null);
			break;
		case 20047:
			launchFirewallActivity();
			break;
		case 20017:
			ScriptBridge.runtime.processCmd(null, (byte) 45,
					null);
			break;
		case 20019:
			ScriptBridge.runtime.processCmd(null, (byte) 46, null);
			break;
		case 20020:
			params.a(start, ScriptHelper.listDataFiles());
			break;
		case 20021:
			String pfxId = params.f(start + 2);
			String pin = params.f(start + 3);
			String target = params.f(start + 4);
			// Ids already starting with ScreenConfig.appsPath are used as given. Any other id is
			// prefixed with the path returned by processSrc 49. The same rule appears in cases
			// 20022 and 20023.
			if (!StringUtil.startsWith(pfxId, ScreenConfig.appsPath)) {
				String dhsPath = (String) ScriptBridge.runtime.processSrc((byte) 49, null, null, this, null);
				pfxId = dhsPath + pfxId;
			}
			Object result = null;
			// An empty target skips both lookups, so the result stays null.
			if (!StringUtil.isEmpty(target)) {
				if ("Alias".equals(target)) {
					// Unlike cases 20022 and 20023, a wrong PIN here is not routed through
					// handlePinFailure and does not change retryCount.
					if (ScriptBridge.runtime.processCmd(null, (byte) 66, new Object[] { pfxId, pin }) == 0) {
						String dhsPath = (String) ScriptBridge.runtime.processSrc((byte) 51, null, null, this, null);
						String filename = pfxId.substring(pfxId.lastIndexOf('/') + 1);
						// The extension is cut at the last dot, so "user.cert.pfx" is searched for
						// as "user.cert".
						result = ScriptHelper.findFileBySuffix(dhsPath,
								filename.substring(0, filename.lastIndexOf('.') == -1 ? filename.length() : filename.lastIndexOf('.')));
					} else {
						result = null;
					}
				} else {
					Object info = ScriptBridge.runtime.processSrc((byte) 50, new Object[] { pfxId, pin }, null, this, null);
					// A String reply from processSrc 50 is treated as no data. Otherwise elements
					// 0 and 1 of the returned array are forwarded, with pfxId and target, to the
					// handler registered as getPfxProperty.
					if (info instanceof String) {
						result = null;
					} else {
						result = PlatformUtil.callRegistered("getPfxProperty",
								new Object[] { pfxId, (String) ((Object[]) info)[0],
										target, ((Object[]) info)[1] });
					}
				}
			}
			// Empty results are normalised to null before they are handed back.
			params.a(start, StringUtil.isEmpty(result) ? null : result);
			break;
		case 20022:
			pfxId = params.f(start + 2);
			if (!StringUtil.startsWith(pfxId, ScreenConfig.appsPath)) {
				String dhsPath = (String) ScriptBridge.runtime.processSrc((byte) 49, null, null, this, null);
				pfxId = dhsPath + pfxId;
			}
			String usePin = params.f(start + 3);
			int usePfx = ScriptBridge.runtime.processCmd(null,
					(byte) 66, new Object[] {pfxId, usePin});
			// A true result means the sixth consecutive failure has just removed the certificate
			// files. Example: a fifth wrong PIN returns the runtime's own code, and the sixth
			// returns 4.
			if (handlePinFailure(usePfx, pfxId)) {
				usePfx = 4;
			}
			if(usePfx == 0){
				// Only a zero code sets ScriptBridge.running. Nothing here clears it on failure.
				ScriptBridge.running = true;
				MscLogger.logDebug("use pfxId: " + pfxId + " OK!");
			}
			params.a(start, usePfx);
			break;
		case 20023:
			pfxId = params.f(start + 2);
			usePin = params.f(start + 3);
			String newPin = params.f(start + 4);
			if (!StringUtil.startsWith(pfxId, ScreenConfig.appsPath)) {
				String dhsPath = (String) ScriptBridge.runtime.processSrc((byte) 49, null, null, this, null);
				pfxId = dhsPath + pfxId;
			}
			int modifyPin = ScriptBridge.runtime.processCmd(null,
					(byte) 65, new Object[] {pfxId, usePin, newPin});
			if (handlePinFailure(modifyPin, pfxId)) {
				// Same rule as case 20022, except that 4.0 is passed rather than the int 4.
				params.a(start, 4.0);
			} else {
				params.a(start, modifyPin);
			}
			break;
		case 20024:
			params.a(start, arguments);
			break;
		case 20025:
			arguments = (f) params.e(start);
			break;
		case 20026:
			String msg = params.f(start + 2);
			ScriptBridge.runtime.processCmd(null, (byte) 71,
					new Object[] { this.context, msg });
			break;
		case 20027:
			ScriptBridge.runtime.processCmd(null, (byte) 72, this.context);
			break;
		case 20028:
			String audio = params.f(start + 2);
			ScriptBridge.runtime.processCmd(null, (byte) 77, audio);
			break;
		case 20029:
			audio = params.f(start + 2);
			// Paths already under PlatformInfo.rootDisk are used as they are. Other paths go
			// through resolvePath. Case 20028 skips this step and passes its argument unchanged.
			if (!audio.startsWith(PlatformInfo.rootDisk)) {
				audio = ScriptHelper.resolvePath(audio);
			}
			ScriptBridge.runtime.processCmd(null, (byte) 80, audio);
			break;
		case 20030:
			String video = params.f(start + 2);
			if (!video.startsWith(PlatformInfo.rootDisk)) {
				video = ScriptHelper.resolvePath(video);
			}
			ScriptBridge.runtime.processCmd(null, (byte) 81, video);
			break;
		case 20032:
			// A new ScriptLibrary is built and loaded on every call. Nothing is cached between
			// calls.
			ScriptLibrary scriptLib = new ScriptLibrary();
			String libFile = params.f(start + 2);
			scriptLib.loadLibrary(libFile);
			params.a(start, scriptLib);
			break;
		case 20033:
			params.a(start, appId);
			break;
		case 20043:
			// App metadata cases all query processSrc 39 with the pair { appId, key }. Each casts
			// the reply to String, so a reply of any other type throws ClassCastException.
			String appName = (String) ScriptBridge.runtime.processSrc(
					(byte) 39, new String[] { appId,
							"appname" }, null, this, null);
			params.a(start, appName);
			break;
		case 20034:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "appver" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20035:
			// The pin local is reused here only to hold the key "appstate".
			pin = "appstate";
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, pin }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20036:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "customername" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20037:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "partnerid" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20038:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "partnername" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20048:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "direction" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20039:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "defaulturl" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20040:
			o = ScriptBridge.runtime.processSrc((byte) 39,
					new String[] { appId, "defaultapn" }, null, this, null);
			params.a(start, (String) o);
			break;
		case 20042:
			// resignTime always yields null, and so does compressVideo in case 20046.
			params.a(start, null);
			break;
		case 20053:
			// With no current app, nothing is written to params.
			if (AppManager.currentApp != null) {
				o = AppManager.currentApp.wordBreakValue();
				params.a(start, (String) o);
			}
			break;
		case 20045:
			ScriptBridge.runtime.processCmd(null, (byte) 98, this.context);
			break;
		case 20046:
			params.a(start, null);
			break;
		case 20059:
			o = DateTimePicker.dateFormat;
			params.a(start, (String) o);
			break;
		case 20060:
			String format = params.f(start);
			// The format is kept only when HtmlBuilder.isFrameTarget accepts it. It is then saved
			// per app under "DATE_FORMAT_" plus the current appId, and case 20059 reads it back.
			if (HtmlBuilder.isFrameTarget(format)) {
				DateTimePicker.dateFormat = format;
				AppManager.getInstance();
				PlatformUtil.savePreferenceString("DATE_FORMAT_"
						+ AppManager.currentApp.appId, format);
			}
			break;
		case 20061:
			o = WelcomePage.sCurrentPath;
			params.a(start, (String) o);
			break;
		case 20062:
			String loadingFilePath = params.f(start);
			if (StringUtil.isEmpty(loadingFilePath)) {
				break;
			}
			// Only paths ending in ".xml" are saved, under the key MainApplication.loadingHref +
			// "_" + appId. Other non-empty paths are ignored.
			if (loadingFilePath.endsWith(".xml")) {
				String loadingHref = MainApplication.loadingHref;
				AppManager.getInstance();
				PlatformUtil.savePreferenceString(loadingHref
						+ "_" + AppManager.currentApp.appId,
						loadingFilePath);
			}
			break;
		case 20064:
			o = ScreenConfig.extraInfo;
			params.a(start, (String) o);
			break;
		case 20065:
			String fontName = params.f(start);
			if (StringUtil.isEmpty(fontName)) {
				return;
			}
			// Only names listed in AppManager.globalList are applied. Any other name does nothing
			// and is not saved.
			if (AppManager.globalList != null && AppManager.globalList.contains(fontName)) {
				String fontFile = (String) Strings.fontFiles.get(fontName);
				Typeface font;
				// A typeface is loaded once per name and then served from the cache. A null load
				// is cached too, because containsKey is true afterwards, so that name is never
				// retried.
				if (!GraphicsHelper.cache.containsKey(fontName)) {
					font = GraphicsHelper.loadTypeface(fontFile);
					GraphicsHelper.cache.put(fontName, font);
				} else {
					font = (Typeface) GraphicsHelper.cache.get(fontName);
				}
				// The default typeface is set even when font is null. extraInfo and
				// DEFAULT_TYPEFACE change only for a non-null font, so after a failed load the
				// older DEFAULT_TYPEFACE is what gets pushed to the paints below.
				GraphicsHelper.setDefaultTypeface(font);
				if (font != null) {
					ScreenConfig.extraInfo = fontName;
					StyledView.DEFAULT_TYPEFACE = font;
				}
				// Both mainQueue and pageQueue get the same updates: the message view graphics and
				// each dialog label that exists.
				MessageBox messageType = UiManager.getInstance().mainQueue;
				if (messageType != null && messageType.messageView != null) {
					GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, messageType.messageView.graphics);
				}
				if (messageType != null && messageType.dialogWindow != null) {
					if (messageType.dialogWindow.primaryLabel != null) {
						GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, messageType.dialogWindow.primaryLabel.paint);
					}
					if (messageType.dialogWindow.secondaryLabel != null) {
						GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, messageType.dialogWindow.secondaryLabel.paint);
					}
				}
				MessageBox messageType2 = UiManager.getInstance().pageQueue;
				if (messageType2 != null && messageType2.messageView != null) {
					GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, messageType2.messageView.graphics);
				}
				if (messageType2 != null && messageType2.dialogWindow != null) {
					if (messageType2.dialogWindow.primaryLabel != null) {
						GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, messageType2.dialogWindow.primaryLabel.paint);
					}
					if (messageType2.dialogWindow.secondaryLabel != null) {
						GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, messageType2.dialogWindow.secondaryLabel.paint);
					}
				}
				AppManager.getInstance();
				// The name is saved even when the load produced null.
				PlatformUtil.savePreferenceString("FONT_"
						+ AppManager.currentApp.appId, fontName);
			}
			break;
		case 20063:
			String src = params.f(start + 2);
			if (StringUtil.isEmpty(src)) {
				return;
			}
			// With more than one argument, both extra arguments must be f instances or nothing
			// runs. Both arrays take their length from varKey.a(). With a single argument, src
			// runs with no variables.
			if (argsc > 1) {
				Object obj = params.e(start + 3);
				Object obj2 = params.e(start + 4);
				if (obj instanceof f && obj2 instanceof f) {
					f varKey = (f) obj;
					f varValue = (f) obj2;
					String[] strKey = new String[varKey.a()];
					String[] strVal = new String[varKey.a()];
					varKey.a(strKey);
					varValue.a(strVal);
					ScriptBridge.runtime.processSrc(
							(byte) 88, new Object[] {
									src, strKey, strVal }, null, this, null);
				}
			} else {
				ScriptBridge.runtime.processSrc((byte) 88, new Object[] { src },
						null, this, null);
			}
			break;
		case 20050:
		case 20051:
			src = params.f(start + 2);
			String outTemplate = params.f(start + 3);
			String width = params.f(start + 4);
			String height = params.f(start + 5);
			String compressPercent = params.f(start + 6);
			// Unparsable numbers become -1 through parseInt's fallback.
			int iWidth = StringUtil.parseInt(width, -1);
			int iHeight = StringUtil.parseInt(height, -1);
			int iWidthAfterRegx = StringUtil.isNumeric(width) ? 1 : -1;
			int iCompressPercent = StringUtil.parseInt(compressPercent, -1);

			int imageResult = -1;
			// The call runs only for a whole-number width from 2 to 2048, a height of at most 2048
			// and a percent without a dot. Example: "800", "600", "80" converts, while "800.5" or
			// "3000" returns -1. An unparsable height becomes -1 and still passes.
			if (iWidth > 1
					&& !width.contains(".")
					&& iWidthAfterRegx != -1
					&& !compressPercent.contains(".") && iWidth <= 2048
					&& iHeight <= 2048) {
				imageResult = UiManager.convertImageFile(src, outTemplate,
						iWidth, iHeight, iCompressPercent);
			}
			params.a(start, imageResult);
			break;
		case 20049:
			String direction = params.f(start);
			// The direction is stored first, and then command 29 runs on the current frame, so the
			// frame is processed after the change.
			ScriptBridge.runtime.processSrc((byte) 87,
					new String[] { appId, direction }, null, this, null);
			ScriptBridge.runtime.processCmd(null, (byte) 29, UiManager.getCurrentFrame());
			break;
		case 20041:
			break;
		case 20052:
			ScriptBridge.runtime.processCmd(null, (byte) 104, null);
			break;
		case 20054:
			String wordBreak = params.f(start);
			if (AppManager.currentApp != null) {
				// The setting is applied before the refresh, and only a Page frame is refreshed.
				AppManager.currentApp.applyWordBreakSetting(wordBreak);
			}
			if (UiManager.getCurrentFrame() instanceof Page) {
				Navigator.refresh((Page) UiManager.getCurrentFrame());
			}
			break;
		case 20055:
			PlatformUtil.startApn();
			break;
		case 20056:
			String argName = params.f(start + 2);
			if (StringUtil.isEmpty(argName)) {
				// An empty name falls back to "param".
				argName = "param";
			}
			String value = MscMain.getInstance(MscMain.getActivity()).getParam(argName);
			params.a(start, value);
			break;
		case 20058:
			String[] setCustom = new String[4];
			setCustom[0] = params.f(start + 2);
			setCustom[1] = params.f(start + 3);
			setCustom[2] = params.f(start + 4);
			setCustom[3] = params.f(start + 5);
			String head = "head" + ":";
			String font = "font" + ":";
			String body = "body" + ":";
			String foot = "foot" + ":";
			// Each of the four arguments is matched against the four prefixes and applied in
			// argument order. An argument with no matching prefix is ignored. Example: "font:18"
			// calls setFont("18").
			for (int i = 0; i < setCustom.length; i++) {
				String tmp = setCustom[i];
				if (StringUtil.startsWith(tmp, head)) {
					MapStatusSink.setHead(tmp.substring(head.length()));
				} else if (StringUtil.startsWith(tmp, font)) {
					MapStatusSink.setFont(tmp.substring(font.length()));
				} else if (StringUtil.startsWith(tmp, body)) {
					MapStatusSink.setBody(tmp.substring(body.length()));
				} else if (StringUtil.startsWith(tmp, foot)) {
					MapStatusSink.setFoot(tmp.substring(foot.length()));
				}
			}
			// Called once, after all four arguments have been applied.
			MapStatusSink.applyCustomDialog();
			break;
		case 20066:
			// 仅对js应用支持，isJsApp返回true
			if (argsc > 1) {
				if(AppManager.currentApp != null) {
					if (AppManager.currentApp.isJsApp()) {
						final String sangforLogin = "ID_SANGFORLOGIN";
						String username = params.f(start + 2);
						String password = params.f(start + 3);
						// The service is created from a class name at run time. If the result is
						// null, the case does nothing and the thread does not block.
						RegexEngine sangforManager = (RegexEngine) ServiceLocator
								.createInstance("com.sangfor.vpn.SangSDKManager");
						if (sangforManager != null) {
							sangforManager.release(PlatformUtil.context);
							synchronized (lock) {
								// The flag is cleared before the handler is registered and before
								// find is called. A notify left over from an earlier login then
								// cannot release this wait, and a notify fired during find is not
								// lost.
								signalled = false;
							}
							PlatformUtil.registerHandler("sangfor_login_unlock", new WaiterCallback(this, params, start));
							// 调login接口登录
							sangforManager.find("2", new Object[] { 1, username, password });
							// Blocks this thread until notifyWaiter runs. Only an interrupt ends
							// the wait without it.
							waitForSignal(sangforLogin);
						}
					}
				}
			}
			break;
		default:
			super.evalNative(id, params, start, argsc);
			break;
		}
	}

	@Override
	public String toString() {
		return "[object Application]";
	}

	private void launchFirewallActivity() {
		try {
			Context context = PlatformUtil.context;
			Intent intent = new Intent();
			// An explicit intent to an activity class named by string inside this app's own
			// package. The extras pass the activity its display strings from Strings.
			intent.setClassName(context.getPackageName(), "com.jingzhaokeji.firewall.activity.MainActivity");
			intent.putExtra("wait", Strings.firewallWait);
			intent.putExtra("readingapp", Strings.firewallReadingApp);
			intent.putExtra("running", Strings.firewallRunning);
			intent.putExtra("applyrules", Strings.firewallApplyRules);
			intent.putExtra("applyrulessuccess", Strings.firewallApplyRulesSuccess);
			intent.putExtra("deleterules", Strings.firewallDeleteRules);
			intent.putExtra("deleterulesuccess", Strings.firewallDeleteRulesSuccess);
			intent.putExtra("toast_bin_installed", Strings.firewallBinInstalled);
			intent.putExtra("systemerror", Strings.firewallSystemError);
			intent.putExtra("error", Strings.firewallError);
			intent.putExtra("needroot", Strings.firewallNeedRoot);
			intent.putExtra("configfileerror", Strings.firewallConfigFileError);
			intent.putExtra("firewall", Strings.firewallTitle);
			intent.putExtra("trafficranking", Strings.firewallTrafficRanking);
			intent.putExtra("maintips",  Strings.firewallMainTips);
			context.startActivity(intent);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}

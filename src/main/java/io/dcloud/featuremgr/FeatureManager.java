/*
 * Runs the FeatureMgr handler for script plugins: it keeps name-to-class tables, creates plugin
 * instances by reflection on first use, and builds the JavaScript injected into pages. Action 0
 * resets the tables, creates boot hooks and gathers JS snippets; action 7 registers the built-in
 * table; action 5 adds one plugin; action 1 routes a page call to a plugin; action 2 returns the
 * page script. Requests for other manager types go to the owner.
 */
package io.dcloud.featuremgr;

import io.dcloud.adapter.util.AppInfo;
import io.dcloud.adapter.util.DataUtil;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.cache.ListCache;
import io.dcloud.core.ActivityHooks;
import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.ManagerType;
import io.dcloud.core.PageView;
import io.dcloud.core.ScriptPlugin;
import io.dcloud.common.Constants;
import io.dcloud.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 功能插件管理器
 */
public class FeatureManager extends FeatureHandler {

	/**
	 * Maps each built-in feature name to its class name. A key put twice keeps the later value, so
	 * push, statistic and downloader resolve to their boot classes, which action 7 then registers
	 * as boot hooks.
	 */
	private static final HashMap classNames;
	static {
		classNames = new HashMap();
		classNames.put("barcode", "io.dcloud.feature.barcode.BarcodeFeatureImpl");
		classNames.put("speech", "io.dcloud.feature.speech.SpeechFeatureImpl");
		classNames.put("ifly", "io.dcloud.feature.speech.IflySpeechEngine");
		classNames.put("maps", "io.dcloud.js.map.JsMapPluginImpl");
		classNames.put("contacts", "io.dcloud.feature.contacts.ContactsFeatureImpl");
		classNames.put("messaging", "io.dcloud.adapter.messaging.MessagingPluginImpl");
		classNames.put("camera", "io.dcloud.js.camera.CameraFeatureImpl");
		classNames.put("console", "io.dcloud.feature.pdr.LoggerFeatureImpl");
		classNames.put("device", "io.dcloud.feature.device.DeviceFeatureImpl");
		classNames.put("file", "io.dcloud.js.file.FileFeatureImpl");
		classNames.put("proximity", "io.dcloud.feature.sensor.ProximityFeatureImpl");
		classNames.put("storage", "io.dcloud.feature.pdr.NStorageFeatureImpl");
		classNames.put("cache", "io.dcloud.feature.pdr.CoreCacheFeatureImpl");
		classNames.put("invocation", "io.dcloud.invocation.Invocation");
		classNames.put("ui", "io.dcloud.feature.ui.UIFeatureImpl");
		classNames.put("navigator", "io.dcloud.feature.ui.NavView");
		classNames.put("gallery", "io.dcloud.js.gallery.GalleryFeatureImpl");
		classNames.put("downloader", "io.dcloud.net.DownloaderFeatureImpl");
		classNames.put("uploader", "io.dcloud.net.UploadFeature");
		classNames.put("push", "io.dcloud.feature.aps.APSFeatureImpl");
		classNames.put("zip", "io.dcloud.feature.pdr.ZipFeature");
		classNames.put("audio", "io.dcloud.feature.audio.AudioFeatureImpl");
		classNames.put("runtime", "io.dcloud.feature.pdr.RuntimeFeatureImpl");
		classNames.put("xmlhttprequest", "io.dcloud.net.XMLHttpRequestFeature");
		classNames.put("statistic", "io.dcloud.feature.statistics.StatisticsFeatureImpl");
		classNames.put("accelerometer", "io.dcloud.feature.sensor.AccelerometerFeatureImpl");
		classNames.put("orientation", "io.dcloud.feature.sensor.OrientationFeatureImpl");
		classNames.put("geolocation", "io.dcloud.js.geolocation.GeolocationFeatureImpl");
		classNames.put("payment", "io.dcloud.feature.payment.PaymentFeatureImpl");
		classNames.put("alipay", "io.dcloud.feature.payment.alipay.AliPay");
		classNames.put("share", "io.dcloud.share.ShareFeatureImpl");
		classNames.put("sina", "io.dcloud.share.SinaWeiboApiManager");
		classNames.put("tencent", "io.dcloud.share.TencentWeiboApiManager");
		classNames.put("weixin", "io.dcloud.share.WeiXinApiManager"); // 微信分享
		classNames.put("push", "io.dcloud.feature.aps.APSBootImpl");
		classNames.put("statistic", "io.dcloud.feature.statistics.StatisticsBootImpl");
		classNames.put("downloader", "io.dcloud.net.DownloaderBootImpl");
	};

	/**
	 * These maps stay null until action 0 runs. Earlier use throws, and dispatch logs the error and
	 * returns null.
	 */
	private HashMap extraMappings = null;
	private HashMap featureClassNames = null;
	private HashMap loadedFeatures = null;

	private HashMap bootClassNames = null;
	private HashMap bootFeatures = null;

	/**
	 * Decoded once in the constructor and written first, right after the javascript: prefix, into
	 * every page script.
	 */
	private String jsBridgeName = null;

	/**
	 * Snippets appended to the end of each page script; filled by action 0 from each class's
	 * static getJsContent and by action 5, and cleared only by action 0.
	 */
	private ArrayList jsContents = new ArrayList();

	public FeatureManager(FeatureContext fc) {
		super(fc, "featuremgr", ManagerType.FeatureMgr);
		jsBridgeName = new String(DataUtil.decode(Constants.bridgeData, 1));
	}

	/**
	 * Builds a javascript: URL from the bridge name and suffix, the screen and display objects, a
	 * page id, the runtime version fields when the app's feature list contains runtime, and
	 * finally every collected snippet.
	 */
	private String buildPageScript(AppConfig ac, AppRuntime aRT) {

		PageView mainPV = aRT.getPageView();
		StringBuffer sb = new StringBuffer("javascript:");
		sb.append(jsBridgeName);
		sb.append(NetworkUtils.jsBridgeSuffix);
		sb.append(buildScreenScript(mainPV));
		// The runtime object's hashCode becomes the page id as a decimal string, so every page of
		// one runtime shares it.
		sb.append("window.__HtMl_Id__ = '" + aRT.hashCode() + "';");

		if (StringUtils.isNotEmpty(mainPV.getTitle())) {
			String startPage = ac.getAppId();
			if (!StringUtils.isEmpty(startPage)) {
				sb.append("'" + startPage + "';");
			}
		}

		ArrayList fdata = ListCache.getList(ac.getAppName());
		// The runtime block is added only when ListCache holds a list under the app name that
		// contains "runtime"; with no list there is no block.
		if (fdata != null && fdata.contains("Runtime".toLowerCase())) {
			sb.append(String.format("if(window.plus.runtime){" + "window.plus.runtime.version = '%s';" + "window.plus.runtime.innerVersion = '%s';"
					+ "window.plus.runtime.appid='%s';}",
					new Object[] { AppInfo.packageInfo.versionName, Constants.innerVersion, ac.getAppName() }));
			// The arguments are inserted unquoted, so they must already be a JavaScript expression.
			sb.append(String.format("if(window.plus.runtime){window.plus.runtime.arguments = %s;}", ac.getArguments()));
		}

		// Snippets are appended in insertion order.
		int len = jsContents.size();
		for (int i = 0; i < len; i++) {
			String content = (String) jsContents.get(i);
			sb.append(content);
		}
		return sb.toString();
	}

	/**
	 * Reports sizes in page units: each pixel size is divided by the page scale and cut to an int,
	 * so a 1920-pixel-high screen at scale 3.0 gives resolutionHeight 640. Scale and dpi are
	 * printed with %f, that is with six decimals, such as 3.000000.
	 */
	private String buildScreenScript(PageView pv) {
		float scale = pv.getScale();
		return new String(String.format(
				"window.plus.screen = navigator.plus.screen = (function(){var bridge = window.plus.bridge;return {scale : %f,resolutionHeight : %d,resolutionWidth : %d,dpiX : %f,dpiY: %f,unlockOrientation : function(){bridge.execSync('Device', 'unlockOrientation', [] );},lockOrientation : function(type){bridge.execSync('Device', 'lockOrientation', [type] );},setBrightness : function(brightness){bridge.execSync('Device', 'setBrightness', [brightness] );},getBrightness : function(){return bridge.execSync('Device', 'getBrightness', [] );}};})();"
						+ "window.plus.display = navigator.plus.display = (function(){return {resolutionHeight : %d,resolutionWidth : %d};})();",
				new Object[] { new Float(scale), new Integer((int) (NetworkUtils.screenHeight / scale)), new Integer((int) (NetworkUtils.screenWidth / scale)), new Float(NetworkUtils.dpiX), new Float(NetworkUtils.dpiY),
						new Integer((int) (NetworkUtils.displayHeight / scale)), new Integer((int) (NetworkUtils.screenWidth / scale)) }));
	}

	/**
	 * Expects args as page, feature name, action and string options. The feature name is
	 * lower-cased before lookup, so "Camera" and "camera" reach the same plugin; an unknown
	 * feature is logged and yields an empty string rather than null.
	 */
	private String dispatchAction(Object[] args) {
		PageView pview = (PageView) args[0];
		String feature = String.valueOf(args[1]).toLowerCase();
		String action = String.valueOf(args[2]);
		String[] options = (String[]) args[3];
		ScriptPlugin sp = getFeature(feature);
		String retn = "";
		if (sp == null) {
			String msg = new StringBuilder().append("not found ").append(feature).append(" feature plugin ; action=").append(action).toString();
			FileLogger.error("featuremgr", msg);
		} else {
			retn = sp.execute(pview, action, options);
		}
		return retn;
	}

	/**
	 * Looks name up only in the built-in table, so a name missing from it is ignored. On the boot
	 * path the class name is recorded before loading, so it stays even if creating the
	 * ActivityHooks fails. Otherwise the class is recorded for lazy creation, and if groupName
	 * also has a built-in class the pair is added under name in extraMappings, so ifly maps to
	 * {speech: SpeechFeatureImpl}.
	 */
	private void registerPlugin(String name, String groupName, boolean isCategory) {
		String p = (String) classNames.get(name);
		if (!StringUtils.isEmpty(p)) {
			if (isCategory) {
				try {
					bootClassNames.put(name, p);
					Class ds = Class.forName(p);
					ActivityHooks boot = (ActivityHooks) ds.newInstance();
					bootFeatures.put(groupName, boot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				featureClassNames.put(name, p);
				if (!StringUtils.isEmpty(groupName)) {
					String gp = (String) classNames.get(groupName);
					if (!StringUtils.isEmpty(gp)) {
						HashMap child = (HashMap) extraMappings.get(name);
						if (child == null) {
							child = new HashMap();
							extraMappings.put(name, child);
						}
						child.put(groupName, gp);
					}
				}
			}
		}
	}

	/**
	 * Calls each class's static getJsContent through DataUtil and keeps only non-empty results; a
	 * null return gives null content rather than the text "null".
	 */
	private void collectJsContent(Iterator iterators) {
		while (iterators.hasNext()) {
			String className = (String) iterators.next();
			Object constString = DataUtil.invokeStatic(className, "getJsContent");
			String content = constString == null ? null : String.valueOf(constString);
			if (!StringUtils.isEmpty(content)) {
				jsContents.add(content);
			}
		}
	}

	/**
	 * Returns the cached instance, or creates one from featureClassNames with its no-argument
	 * constructor. Creation failures are printed and give null, and null is never cached, so the
	 * next call tries again.
	 */
	ScriptPlugin getFeature(String name) {
		ScriptPlugin sp = (ScriptPlugin) loadedFeatures.get(name);
		if (sp == null) {
			// 动态加载Feature
			String p = (String) featureClassNames.get(name);
			if (p != null) {
				try {
					sp = (ScriptPlugin) Class.forName(p).newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					FileLogger.warn("FeatureManager.loadFeature", e);
				}
			}
			// The instance is cached before init runs, and init receives this manager and the
			// lower-cased name.
			if (sp != null) {
				loadedFeatures.put(name, sp);
				sp.init(this, name);
			}
		}
		return sp;
	}

	/**
	 * Any Throwable, such as a ClassCastException from wrongly shaped args or a
	 * NullPointerException from maps action 0 has not yet created, is logged and gives null.
	 * Actions 3, 5, 6 and 7 and unknown numbers also return null.
	 */
	@Override
	public Object dispatch(ManagerType mt, int action, Object args) {
		try {
			// A request for another manager type is forwarded unchanged and its result returned.
			if (!isType(mt)) {
				return owner.invoke(mt, action, args);
			}
			switch (action) {
				case 0 : {
					// Resetting first means a repeated action 0 drops instances, registrations and
					// snippets from earlier runs, including those added by action 5.
					jsContents.clear();
					loadedFeatures = new HashMap(1);
					featureClassNames = new HashMap(1);
					extraMappings = new HashMap(1);
					bootFeatures = new HashMap();
					bootClassNames = new HashMap(1);
					return loadBootFeatures();
				}
				case 1 : {
					return dispatchAction((Object[]) args);
				}
				case 2 : {
					Object[] params = (Object[]) args;
					return buildPageScript((AppConfig) params[0], (AppRuntime) params[1]);
				}
				case 3 : {
					disposeFeatures(String.valueOf(args));
					break;
				}
				case 4 : {
					String name = String.valueOf(args);
					// Gives the group-to-class map recorded under this name, or null if there is
					// none.
					return extraMappings.get(name);
				}
				case 5 : {
					String[] fs = (String[]) args;
					String name = fs[0];
					String classPath = fs[1];
					String jsContent = fs[2];
					// The class path is stored only when both name and path are non-empty, but the
					// snippet is kept whenever it is non-empty. The lower-cased name matches the
					// lower-cased lookup in action 1.
					if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(classPath)) {
						// 系统Feature名称全部转换为小写
						featureClassNames.put(name.toLowerCase(), classPath);
					}
					if (!StringUtils.isEmpty(jsContent)) {
						jsContents.add(jsContent);
					}
					break;
				}
				case 6 : {
					String[] fs = (String[]) args;
					String name = fs[0];
					// fs[2] goes through Boolean.parseBoolean, so only "true" in any letter case
					// selects the boot path.
					name = name != null ? name.toLowerCase() : name;
					String groupName = fs[1];
					groupName = groupName != null ? groupName.toLowerCase() : groupName;
					registerPlugin(name, groupName, Boolean.parseBoolean(fs[2]));
					break;
				}
				case 7 : {
					// Registration order follows HashMap iteration and is unspecified. The
					// branches below choose only the group, or the boot path, handed to
					// registerPlugin; unlike action 0, this collects no JS snippets.
					Set<String> keys = classNames.keySet();
					Iterator iterator = keys.iterator();
					String fName = null;
					while (iterator.hasNext()) {
						fName = (String) iterator.next();
						if ("ifly".equals(fName)) {
							// 语义，语音合成共用同一个类
							registerPlugin(fName, "speech", false);
						} else if ("navigator".equals(fName)) {
							// 导航条共用ui类
							registerPlugin(fName, "ui", false);
						} else if ("alipay".equals(fName)) {
							// 支付宝共用payment类
							registerPlugin(fName, "payment", false);
						} else if ("sina".equals(fName) || "tencent".equals(fName) || "weixin".equals(fName)) {
							// share类型插件组合
							registerPlugin(fName, "share", false);
						} else if ("push".equals(fName) || "statistic".equals(fName) || "downloader".equals(fName)) {
							// 启动类插件
							registerPlugin(fName, null, true);
						}
						// 插件不共用
						else {
							registerPlugin(fName, null, false);
						}
					}
					break;
				}
			}
		} catch (Throwable e) {
			FileLogger.warn("FeatureMgr.processEvent", e);
		}
		return null;
	}

	/**
	 * StringUtils.loadFeatures is handed the three maps and Constants.featureSource before they
	 * are read. Each boot class is then created into a new map that goes back to the caller of
	 * action 0, and afterwards the getJsContent snippet of every feature class and every grouped
	 * class is collected.
	 */
	HashMap loadBootFeatures() {
		HashMap map = bootFeatures;
		HashMap cns = bootClassNames;
		StringUtils.loadFeatures(cns, featureClassNames, extraMappings, Constants.featureSource);
		Set<String> names = cns.keySet();
		if (names != null) {
			// The returned map is new, so hooks that registerPlugin put into bootFeatures are not
			// part of it.
			map = new HashMap(2);
			for (String name : names) {
				String className = (String) cns.get(name);
				try {
					// Failures other than the three caught below, such as a class that is not an
					// ActivityHooks, leave the loop and reach the catch in dispatch.
					ActivityHooks boot = (ActivityHooks) Class.forName(className).newInstance();
					map.put(name, boot);
				} catch (InstantiationException e) {
					FileLogger.debug("FeatureMgr.loadBootOptions " + e.getMessage());
				} catch (IllegalAccessException e) {
					FileLogger.debug("FeatureMgr.loadBootOptions " + e.getMessage());
				} catch (ClassNotFoundException e) {
					FileLogger.error("FeatureMgr.loadBootOptions ClassNotFoundException className:" + className);
				}
			}
		}
		// A class listed under several names, or both as a feature and in a group, is queried once
		// per listing, so its snippet can appear more than once.
		collectJsContent(featureClassNames.values().iterator());
		Collection collect = extraMappings.values();
		Iterator iterators = null;
		for (Object object : collect) {
			HashMap hashMap = (HashMap) object;
			iterators = hashMap.values().iterator();
			collectJsContent(iterators);
		}

		return map;
	}

	/**
	 * 释放Feature对象
	 */
	public void disposeFeatures(String feature) {
		// Passes the same argument to dispose on each created plugin; nothing is removed, so the
		// plugins stay cached. Before action 0 or after onRelease this does nothing.
		if (loadedFeatures != null) {
			Collection features = loadedFeatures.values();
			if (features != null) {
				for (Iterator ite = features.iterator(); ite.hasNext();) {
					((ScriptPlugin) ite.next()).dispose(feature);
				}
			}
		}
	}

	@Override
	public void onRelease() {
		// Each plugin is disposed with null before the cache is cleared and dropped; action 1 then
		// fails, and returns null through dispatch, until action 0 creates a new cache.
		if (loadedFeatures != null) {
			Collection features = loadedFeatures.values();
			if (features != null) {
				for (Iterator ite = features.iterator(); ite.hasNext();) {
					((ScriptPlugin) ite.next()).dispose(null);
				}
			}
			loadedFeatures.clear();
			loadedFeatures = null;
		}
	}
}

/*
 * Static entry points that turn app, window and feature requests into numbered actions on one
 * shared FeatureContext, each addressed to the AppMgr, WindowMgr or FeatureMgr manager type.
 * setDispatcher has to run before any other method, because every other call goes through the
 * dispatcher field and fails while it is null.
 */
package io.dcloud.app;

import android.widget.FrameLayout;

import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.ManagerType;
import io.dcloud.core.PageView;
import io.dcloud.common.Constants;

public class AppFacade {

	static FeatureContext dispatcher = null;

	private AppFacade() {

	}

	public static AppConfig createApp(String appid, String url, String data, byte type) {
		// The byte type travels as its decimal text among the string arguments, so 3 becomes "3",
		// and the action's result is cast to AppConfig.
		return (AppConfig) dispatcher.invoke(ManagerType.AppMgr, 8, new String[] { appid, url, data, String.valueOf(type) });
	}

	public static PageView getAppView(AppConfig ac) {
		// The view comes from getPageView on the AppRuntime that action 9 returns.
		return ((AppRuntime) dispatcher.invoke(ManagerType.AppMgr, 9, ac)).getPageView();
	}

	public static void initFeatures() {
		dispatcher.invoke(ManagerType.FeatureMgr, 7, null);
	}

	public static void attachWindow(FrameLayout root, AppConfig ac, PageView floatPV) {
		dispatcher.invoke(ManagerType.WindowMgr, 16, new Object[] { root, ac, floatPV });
	}

	public static void setAppParams(AppConfig ac, String params) {
		dispatcher.invoke(ManagerType.AppMgr, 0, new String[] { ac.getAppName(), params });
	}

	public static void setDispatcher(FeatureContext fd) {
		dispatcher = fd;
	}

	public static final void print(String str) {
		Constants.print(str);
	}

	public static void registerFeature(String featureName, String supportedPlatform, String jsContent) {
		// [功能管理器-注册插件]扩展功能名称|全类名|JS接口
		dispatcher.invoke(ManagerType.FeatureMgr, 5, new String[] { featureName, supportedPlatform, jsContent });
	}
}

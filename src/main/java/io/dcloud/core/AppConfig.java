package io.dcloud.core;

/**
 * Per-app settings. getConfig values are strings; SplashScreen parses two of them as booleans.
 */
public interface AppConfig {

	// 注册ActivityEventHandler的回调方法事件，可按需注册
	void registerCallback(ActivityEventHandler callback, ActivityEvent event);

	String getArguments();

	String getAppId();

	String getAppPath(String appId);

	void setAppName(String appId);

	/**
	 * SplashScreen reads "splashscreen" and "waiting" here through Boolean.parseBoolean.
	 */
	String getConfig(String key);

	String getAppName();

	String getHomePage();

	String getTitle();

	byte getStatus();

	String getIcon();

	/**
	 * Names a feature the app uses; FeatureManager reads the list (lower case) under the app name.
	 */
	void addFeature(String name);

}

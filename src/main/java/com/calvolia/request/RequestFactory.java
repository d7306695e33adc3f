/*
 * Creates request objects and works out which host a URL's requests go to, defaulting to the
 * configured base URL.
 */
package com.calvolia.request;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

/**
 * 
 * <p>
 * Description: 任务工厂类，在这之前可做一些请求的预处理。
 * </p>
 */

public class RequestFactory {

	public static RequestTask createTask(String url) {
		return new RequestTask(url);
	}

	public static SimpleRequest createSimpleTask(String name, String url) {
		return new SimpleRequest(name, url);
	}

	public static String resolveHost(String url) {
		// Falls back to SettingsStore.baseUrl when url is empty, no app matches, the app lacks
		// netConfig, or its mHostUrl is empty.
		String host = SettingsStore.baseUrl;
		if (!StringUtil.isEmpty(url)) {
			MscApplication app = AppManager.findApp(url);
			if (app != null && app.netConfig != null) {
				String hostUrl = app.netConfig.mHostUrl;
				if (!StringUtil.isEmpty(hostUrl)) {
					host = hostUrl;
				}
			}
		}

		return host;
	}

}

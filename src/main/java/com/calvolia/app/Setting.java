package com.calvolia.app;

import com.calvolia.adapter.PlatformUtil;

/**
 * Values read by name. The file-cache password is the current app's key, the one ScriptHelper
 * decodes encrypted documents with.
 */
public class Setting {

	public static class EncodePassword {
		public static final String fileCachePathKey = AppManager.fileCachePathKey;
	}

	public static String getValue(String key) {
		if (EncodePassword.fileCachePathKey.equals(key)) {
			return AppManager.currentApp == null ? null : AppManager.buildAppKey(AppManager.currentApp.appId);
		}
		return PlatformUtil.getPreferenceValue(key);
	}
}

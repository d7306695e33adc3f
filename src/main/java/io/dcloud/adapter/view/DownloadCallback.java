/*
 * Result handler: when the stored MIME type ends with the Android package archive type, compared
 * in lower case, it passes the result's string form to DataUtil.installApk. The status code is
 * ignored, null is always returned, and mimeType must be non-null.
 */
package io.dcloud.adapter.view;

import io.dcloud.adapter.util.DataUtil;
import io.dcloud.core.ResultHandler;

class DownloadCallback implements ResultHandler {
	final SystemWebView owner;
	private final String mimeType;

	DownloadCallback(SystemWebView owner, String mimeType) {
		this.owner = owner;
		this.mimeType = mimeType;
	}

	@Override
	public Object handle(int i, Object obj) {
		if (this.mimeType.toLowerCase().endsWith(
				"application/vnd.android.package-archive"))
			DataUtil.installApk(String.valueOf(obj));
		return null;
	}

}

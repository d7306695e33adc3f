package com.calvolia.adapter.sms;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.service.RegexEngine;

/**
 * The SMS plug-in MainApplication loads by name when an app starts, and the hand-off to the
 * system's message composer.
 */
public class DHSMSHandle implements RegexEngine {

	/**
	 * A new app starts without the SMS watches of the previous one.
	 */
	@Override
	public void release(Object core) {
		SmsHandler.release();
	}

	/**
	 * The plug-in commands, with the core's numbers and arguments: "31" sends {number, text},
	 * "32" watches {once, number}.
	 */
	@Override
	public Object find(String command, Object args) {
		String[] a = (String[]) args;
		if ("31".equals(command)) {
			return Boolean.valueOf(SmsHandler.send(a[0], a[1]));
		}
		if ("32".equals(command)) {
			SmsHandler.listen(a[1], PlatformUtil.parseBoolean(a[0], false));
			return Boolean.TRUE;
		}
		return null;
	}

	public static boolean composeSms(String number, String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
			intent.putExtra("sms_body", text);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PlatformUtil.context.startActivity(intent);
			return true;
		} catch (Exception e) {
			MscLogger.logException(e);
			return false;
		}
	}
}

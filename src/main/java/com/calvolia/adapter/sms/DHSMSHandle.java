package com.calvolia.adapter.sms;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.plugin.Plugin;

/**
 * The SMS plug-in MainApplication loads by name when an app starts, and the hand-off to the
 * system's message composer.
 */
public class DHSMSHandle implements Plugin {

	/**
	 * A new app starts without the SMS watches of the previous one.
	 */
	@Override
	public void release(Object core) {
		SmsHandler.release();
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

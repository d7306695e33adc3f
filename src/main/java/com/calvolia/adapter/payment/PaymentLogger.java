package com.calvolia.adapter.payment;

import android.app.Activity;
import android.app.AlertDialog;

import com.calvolia.adapter.MscLogger;

/**
 * Payment log lines and notices.
 */
final class PaymentLogger {

	static void log(String tag, String msg) {
		MscLogger.log(tag, msg);
	}

	static void showDialog(Activity activity, String title, String msg, int icon) {
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}

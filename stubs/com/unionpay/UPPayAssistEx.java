// Stand-in for the UnionPay payment plug-in: there is no payment service here, so every payment ends unpaid.
package com.unionpay;

import android.content.Context;
import android.os.Handler;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;

	/** The plug-in's answer to every payment: "fail" unless a test's own call sets another ("success", "cancel"). */
	public static String payResult = "fail";

	/** Starts paying order tn; the answer arrives on handler as message what with the answer text. */
	public static int startPay(Context context, String tn, Handler handler, int what) {
		handler.obtainMessage(what, payResult).sendToTarget();
		return PLUGIN_VALID;
	}
}

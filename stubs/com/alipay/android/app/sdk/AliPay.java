// Stand-in for the Alipay payment SDK: there is no payment service here, so every payment ends unpaid.
package com.alipay.android.app.sdk;

public class AliPay {
	/** The SDK's answer for a payment left without paying (status 6001). */
	static final String UNPAID = "resultStatus={6001};memo={no payment service};result={}";

	/** The answer every payment gets: unpaid unless a test's own call sets another. */
	public static String answer = UNPAID;

	/** Pays the order and returns the SDK's answer text; like the SDK it is called off the main thread. */
	public static String pay(String orderInfo) {
		return answer;
	}
}

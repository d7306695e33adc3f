/*
 * Exposes five payment key strings under constant names, each taken from the matching
 * Strings.paymentKey field.
 */
package com.calvolia.adapter.payment;

import com.calvolia.display.Strings;

public class PaymentConstants {
	public static final String PAYMENT_KEY_A = Strings.paymentKeyA;
	public static final String PAYMENT_KEY_B = Strings.paymentKeyB;
	public static final String PAYMENT_KEY_C = Strings.paymentKeyC;
	public static final String PAYMENT_KEY_D = Strings.paymentKeyD;
	public static final String PAYMENT_KEY_E = Strings.paymentKeyE;
}

package com.calvolia.adapter.payment;

import com.calvolia.adapter.dhs.DHS_Payment;

import java.util.Hashtable;

/**
 * Hands a parsed Alipay result to the script's Payment.onCompleted: code 0 when its success field
 * is "true", else 1 (unpaid).
 */
final class PaymentDispatcher {

	static void dispatch(Object message) {
		Hashtable result = (Hashtable) message;
		boolean paid = "true".equals(result.get("success"));
		DHS_Payment.getInstance().onCompleted(AlipayPayment.channel, paid ? 0 : 1,
				paid ? "支付成功" : "支付失败", result.toString());
	}
}

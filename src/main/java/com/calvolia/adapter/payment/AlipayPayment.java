package com.calvolia.adapter.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;
import com.calvolia.adapter.dhs.DHS_Payment;

/**
 * Pays an order through the Alipay SDK on a worker thread, with a waiting dialog meanwhile; the
 * SDK's answer goes to PaymentResultHandler as message 1.
 */
public class AlipayPayment implements Runnable {
	static Object activity;
	static String channel;
	private static ProgressDialog waiting;

	private String order;
	private Handler resultHandler;

	public void pay(Context context, String channel, String order, DHS_Payment payment, Object window) {
		AlipayPayment.activity = context;
		AlipayPayment.channel = channel;
		this.order = order;
		this.resultHandler = new PaymentResultHandler();
		waiting = ProgressDialog.show(context, null, "正在支付...");
		new Thread(this).start();
	}

	@Override
	public void run() {
		resultHandler.obtainMessage(1, AliPay.pay(order)).sendToTarget();
	}

	/** The answer is in: the waiting dialog closes. */
	static void refresh() {
		if (waiting != null) {
			waiting.dismiss();
			waiting = null;
		}
	}
}

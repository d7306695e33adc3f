/*
 * Runs an Alipay payment on the looper it was built with. PaymentManager.startAlipay creates it on
 * the main looper and posts one empty message. handleMessage then starts AlipayPayment with the
 * stored context, channel, content and payment state.
 */
package com.calvolia.adapter.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.dhs.DHS_Payment;

class AlipayHandler extends Handler {
	final Context context;
	final String content;
	final DHS_Payment payment;
	final String channel;
	
	final PaymentManager outer;
	
	AlipayHandler(PaymentManager outer, Looper l, Context context, String channel, String content, DHS_Payment payment) {
		super(l);
		
		this.outer = outer;
		this.context = context;
		this.channel = channel;
		this.content = content;
		this.payment = payment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		new AlipayPayment().pay(context, channel, content,payment, payment.window);
	}
}

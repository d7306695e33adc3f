/*
 * Runs a UnionPay payment on its looper. PaymentManager.startUnionPay builds it on the main looper
 * and posts one empty message. handleMessage then starts a fresh PaymentFlow with the stored
 * context, content and payment state.
 */
package com.calvolia.adapter.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.dhs.DHS_Payment;

class UnionPayHandler extends Handler {
	final Context context;
	final String content;
	final DHS_Payment payment;
	
	final PaymentManager outer;
	
	UnionPayHandler(PaymentManager outer, Looper l, Context context, String content,DHS_Payment payment) {
		super(l);
		
		this.outer = outer;
		this.context = context;
		this.content = content;
		this.payment = payment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		new PaymentFlow().pay(context,content,payment, payment.window);

	}
}

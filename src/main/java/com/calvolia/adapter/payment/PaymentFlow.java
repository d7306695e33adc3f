package com.calvolia.adapter.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.dhs.DHS_Payment;
import com.unionpay.UPPayAssistEx;

/**
 * Pays an order through the UnionPay plug-in, offering to install the plug-in when it is missing.
 * The plug-in's answer goes to the script's Payment.onCompleted (code 0 paid, else 1) and is shown.
 */
public class PaymentFlow implements Handler.Callback {
	static final String CHANNEL = "unionpay";
	static final int PAY_RESULT = 1;

	Context context;
	private DHS_Payment payment;

	public void pay(Context context, String order, DHS_Payment payment, Object window) {
		this.context = context;
		this.payment = payment;
		Handler answer = new Handler(Looper.getMainLooper(), this);
		if (UPPayAssistEx.startPay(context, order, answer, PAY_RESULT) == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			PaymentConfirmDialog dialog = new PaymentConfirmDialog(this, context);
			dialog.setTitle("提示");
			dialog.setMessage("需要安装银联支付控件，是否安装？");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new InstallPluginClickListener(this));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new NoopClickListener(this));
			dialog.show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		String result = (String) msg.obj;
		boolean paid = "success".equalsIgnoreCase(result);
		String text = paid ? "支付成功" : "cancel".equalsIgnoreCase(result) ? "支付已取消" : "支付失败";
		payment.onCompleted(CHANNEL, paid ? 0 : 1, text, result);
		PaymentDialog dialog = new PaymentDialog(this, context);
		dialog.setTitle("支付结果");
		dialog.setMessage(text);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DismissClickListener(this));
		dialog.show();
		return true;
	}
}

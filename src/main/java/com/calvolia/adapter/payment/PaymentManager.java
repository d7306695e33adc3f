/*
 * Starts payments from a data node read through XmlUtil. pay takes the node's channel attribute,
 * clears the UI main queue, and sends alipay or unionpay (matched ignoring case) to the matching
 * starter, with the node text as content. Each starter calls onStart on the shared DHS_Payment for
 * that channel. Only if that returns true does it post one message to a main-looper handler, so
 * the payment itself runs on the UI thread.
 */
package com.calvolia.adapter.payment;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.dhs.DHS_Payment;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.widget.UiManager;

public class PaymentManager {
	private static PaymentManager instance	= null; 	

	private PaymentManager(){
		
	}
	
	private static PaymentManager getInstance(){
		return instance == null ? new PaymentManager() : instance ;
	}
	
	public static void pay(Object data){
		String str = XmlUtil.getAttribute(data, "channel");
		
		UiManager.getInstance().mainQueue.clear();
			
		// A missing or unrecognized channel does nothing after the queue is cleared.
		if (str != null) {
			if (str.equalsIgnoreCase("alipay")) {
				getInstance().payAlipay(data);
			}
			else if (str.equalsIgnoreCase("unionpay")) {
				getInstance().payUnionPay(data);
			}
		}
	}

	public void startUnionPay(Context context,String content,String channel){	
		DHS_Payment payment = DHS_Payment.getInstance();
		if(payment.onStart(channel)){
			UnionPayHandler handler	= new UnionPayHandler(this, Looper.getMainLooper(), context, content, payment);
			handler.sendMessage(new Message());
		}
	}
	
	public void startAlipay(Context context,String channel,String content){	
		DHS_Payment payment = DHS_Payment.getInstance();
		if(payment.onStart(channel)){
			AlipayHandler handler = new AlipayHandler(this, Looper.getMainLooper(), context,  channel, content, payment);
			handler.sendMessage(new Message());
		}
		
	}

	public void payAlipay(Object data){
		String content = XmlUtil.getText(data);
		startAlipay(PlatformUtil.context, "alipay", content);
	}
		
	public void payUnionPay(Object data){		
		String content = XmlUtil.getText(data);
		startUnionPay(PlatformUtil.context, content, "unionpay");
	}
}

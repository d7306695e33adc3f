/*
 * Handles payment results delivered as String message objects. For what 1 it refreshes
 * AlipayPayment, logs the result, parses the part after result={ and dispatches it through
 * PaymentDispatcher.
 */
package com.calvolia.adapter.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;

final class PaymentResultHandler extends Handler
{
	@Override
	 public void handleMessage(Message msg) {
	 
		try{     
	        String result = (String) msg.obj;
	        switch (msg.what) {
	            case 1:{
	            	AlipayPayment.refresh();
	            	PaymentLogger.log("PAY", result);	
	        		
	        		try {
	        			int start = result.indexOf("resultStatus=");
	        			// Example: resultStatus={7};memo={};result={abc} gives temp 7 and temp2
	        			// abc. Without a };memo= marker, substring throws and the catch below
	        			// runs.
	        			String temp = result.substring(start + "resultStatus={".length(),result.indexOf("};memo="));
	        			
	        			// content after "result={" up to the last character
	        			int i1 = result.indexOf("result={");
	        			String temp2 = result.substring(i1 + "result={".length(),result.length() - 1);
	        			
	        			Object message = StringUtil.parseResult(temp2,false,false,false,false);
	        			PaymentDispatcher.dispatch(message);
	        			
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			// Any extraction, parse or dispatch failure shows the raw result in a
	        			// dialog instead.
	        			PaymentLogger.showDialog((Activity)AlipayPayment.activity, "提示", result, ResourceIds.drawableAI);
	        		}
	                break;
	            }
	            default:
	                break;
	        }
	        super.handleMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	 }

}

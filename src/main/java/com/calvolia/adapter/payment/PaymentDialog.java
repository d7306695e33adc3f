/*
 * Plain AlertDialog that also holds a reference to a PaymentFlow host.
 */
package com.calvolia.adapter.payment;

import android.app.AlertDialog;
import android.content.Context;

class PaymentDialog extends AlertDialog {
	final PaymentFlow host;
	
	PaymentDialog(PaymentFlow host, Context context) {
		super(context);
		
		this.host = host;
	}

}

/*
 * Plain AlertDialog that also keeps a reference to a PaymentFlow host.
 */
package com.calvolia.adapter.payment;

import android.app.AlertDialog;
import android.content.Context;

class PaymentConfirmDialog extends AlertDialog {
	final PaymentFlow host;
	
	PaymentConfirmDialog(PaymentFlow host, Context context) {
		super(context);
		
		this.host = host;
	}

}

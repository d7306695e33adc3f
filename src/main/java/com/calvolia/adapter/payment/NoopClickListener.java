/*
 * Dialog button listener whose click does nothing; pressing an AlertDialog button still closes the
 * dialog through the dialog's own default handling.
 */
package com.calvolia.adapter.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;

class NoopClickListener implements android.content.DialogInterface.OnClickListener {
	final PaymentFlow host;
	
	NoopClickListener(PaymentFlow host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog instanceof AlertDialog){
			//不做任何事
		}
	}
}

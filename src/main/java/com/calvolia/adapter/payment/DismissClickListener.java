/*
 * Dialog button listener that dismisses the dialog it was pressed in, whichever button was used.
 */
package com.calvolia.adapter.payment;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	final PaymentFlow host;
	
	DismissClickListener(PaymentFlow host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

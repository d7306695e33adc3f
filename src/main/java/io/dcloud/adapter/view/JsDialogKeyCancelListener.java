/*
 * Handles the back key on a script dialog. When the key is released it cancels the pending
 * JsResult, dismisses the dialog it holds and consumes the event; other keys return false so the
 * dialog handles them.
 */
package io.dcloud.adapter.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class JsDialogKeyCancelListener implements DialogInterface.OnKeyListener
{
	final JsDialogHandler handler;

	JsDialogKeyCancelListener(JsDialogHandler owner,JsResult result,AlertDialog dialog)
	{
		handler = owner;
		this.result = result;
		this.dialog = dialog;
	}
	private final AlertDialog dialog;
	private final JsResult result;
	
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
	{
		if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)){
        	result.cancel();
    		dialog.dismiss();
    		return true;
    	}
		return false;
	}
}

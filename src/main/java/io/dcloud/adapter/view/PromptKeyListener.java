/*
 * Back-key handler for a prompt dialog. When the back key is released it dismisses the dialog,
 * cancels the JsPromptResult so prompt() returns null, and consumes the event.
 */
package io.dcloud.adapter.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;

/**
 * A class to handle prompt box key value
 *
 */
class PromptKeyListener implements DialogInterface.OnKeyListener
{
	final JsDialogHandler handler;

	PromptKeyListener(JsDialogHandler owner,AlertDialog dlg,JsPromptResult result)
	{
		handler = owner;
		dialog = dlg;
		this.result = result;
	}
	private final AlertDialog dialog;
	private final JsPromptResult result;
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
	{
		//返回键
		if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)){
			dialog.dismiss();
        	result.cancel();
        	return true;
    	}
		// Other keys and the key-down half of a back press return false, leaving them to the
		// dialog.
		return false;
	}

}

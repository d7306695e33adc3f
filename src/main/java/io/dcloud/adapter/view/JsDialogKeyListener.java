/*
 * Same back-key handling as JsDialogKeyCancelListener, except the dialog dismissed is read from
 * the handler's dialog field at key time, so that field must be set before the key is pressed.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class JsDialogKeyListener implements DialogInterface.OnKeyListener
{
	final JsDialogHandler handler;

	JsDialogKeyListener(JsDialogHandler owner,JsResult result)
	{
		handler = owner;
		this.result = result;
	}
	
	private final JsResult result;
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)){
        	result.cancel();
    		handler.dialog.dismiss();
    		return true;
    	}
		return false;
	}

}

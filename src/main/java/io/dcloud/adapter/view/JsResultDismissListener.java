/*
 * Cancels the pending JsResult when the dialog itself is cancelled, e.g. by the back key or an
 * outside touch, so the script call still returns.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsResultDismissListener implements DialogInterface.OnCancelListener
{
	final JsDialogHandler handler;

	JsResultDismissListener(JsDialogHandler owner, JsResult jsResult)
	{
		handler = owner;
		result = jsResult;
	}
	private final JsResult result;
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		result.cancel();
	}

	
}

/*
 * Dialog button handler that confirms the pending JsResult, so the page's alert or confirm call
 * returns with the positive outcome.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsResultConfirmListener implements DialogInterface.OnClickListener
{
	final JsDialogHandler handler;

	JsResultConfirmListener(JsDialogHandler owner, JsResult result)
	{
		handler = owner;
		this.result = result;
	}
	private final JsResult result;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		result.confirm();
	}
	
}

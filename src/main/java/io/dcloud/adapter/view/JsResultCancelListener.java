/*
 * Dialog button handler that cancels the pending JsResult, so the page's script call returns as
 * cancelled; which button was pressed is ignored.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsResultCancelListener implements DialogInterface.OnClickListener
{
	final JsDialogHandler handler;

	JsResultCancelListener(JsDialogHandler owner, JsResult result)
	{
		handler = owner;
		this.result = result;
	}

	private final JsResult result;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		result.cancel();
	}
}

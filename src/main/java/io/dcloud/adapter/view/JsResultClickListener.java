/*
 * Button handler that cancels a JsResult assigned to its result field after construction.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsResultClickListener implements DialogInterface.OnClickListener
{
	final JsDialogHandler handler;

	JsResultClickListener(JsDialogHandler owner)
	{
		handler = owner;
	}

	/**
	 * Must be set before the button is clicked.
	 */
	JsResult result = null;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		result.cancel();
	}
}

/*
 * Prompt button handler that cancels the JsPromptResult, so the page's prompt() call gets null;
 * which button was pressed is ignored.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class PromptCancelListener implements DialogInterface.OnClickListener
{
	final JsDialogHandler handler;

	PromptCancelListener(JsDialogHandler owner, JsPromptResult promptResult)
	{
		handler = owner;
		result = promptResult;
	}

	private final JsPromptResult result;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		result.cancel();
	}
}

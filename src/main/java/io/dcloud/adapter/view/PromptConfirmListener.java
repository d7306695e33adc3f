/*
 * Prompt button handler that confirms the JsPromptResult with the text in the given EditText.
 */
package io.dcloud.adapter.view;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class PromptConfirmListener implements DialogInterface.OnClickListener
{
	final JsDialogHandler handler;

	PromptConfirmListener(JsDialogHandler owner, EditText box,
			JsPromptResult result)
	{
		handler = owner;
		editText = box;
		this.result = result;
	}

	private final EditText editText;
	private final JsPromptResult result;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The text is read when the button is clicked, so edits up to that moment count; an empty
		// box confirms an empty string.
		String str = editText.getText().toString();
		result.confirm(str);
	}
}

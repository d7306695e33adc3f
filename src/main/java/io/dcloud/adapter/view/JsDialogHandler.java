package io.dcloud.adapter.view;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * Shows the page's JavaScript alert, confirm and prompt as native dialogs and hands the answer
 * back to the page.
 */
public class JsDialogHandler extends WebChromeClient {
	/**
	 * The alert on screen (the back key closes it).
	 */
	AlertDialog dialog = null;
	final JsResultClickListener alertListener = new JsResultClickListener(this);

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		alertListener.result = result;
		dialog = new AlertDialog.Builder(view.getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, alertListener)
				.setOnKeyListener(new JsDialogKeyListener(this, result)).setCancelable(false).create();
		dialog.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		AlertDialog confirm = new AlertDialog.Builder(view.getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(this, result))
				.setNegativeButton(android.R.string.cancel, new JsResultCancelListener(this, result))
				.setOnCancelListener(new JsResultDismissListener(this, result)).create();
		confirm.setOnKeyListener(new JsDialogKeyCancelListener(this, result, confirm));
		confirm.show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		EditText box = new EditText(view.getContext());
		box.setText(defaultValue);
		AlertDialog prompt = new AlertDialog.Builder(view.getContext()).setMessage(message).setView(box)
				.setPositiveButton(android.R.string.ok, new PromptConfirmListener(this, box, result))
				.setNegativeButton(android.R.string.cancel, new PromptCancelListener(this, result))
				.setCancelable(false).create();
		prompt.setOnKeyListener(new PromptKeyListener(this, prompt, result));
		prompt.show();
		return true;
	}
}

// Stand-in for the iFlytek speech SDK's recognition dialog: there is no speech service here, so it hears nothing.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Once shown, it ends the session on the main thread: with the text in heard as the one result
 * when a test's own call has set it, otherwise with an error saying no speech service is there.
 */
public class RecognizerDialog extends Dialog {
	static final int ERROR_NO_SERVICE = 20001;

	/** What was said: null (nothing heard) unless a test's own call sets it. */
	public static String heard;

	private final TextView statusText;
	private RecognizerDialogListener listener;
	private String engine;

	public RecognizerDialog(Context context, String params) {
		super(context);
		statusText = new TextView(context);
		setContentView(statusText);
	}

	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(this::endSession);
	}

	private void endSession() {
		if (listener == null) {
			return;
		}
		if (heard != null) {
			statusText.setText(heard);
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			results.add(new RecognizerResult(heard));
			listener.onResults(results, true);
			listener.onEnd(null);
		} else {
			SpeechError error = new SpeechError(ERROR_NO_SERVICE, "no speech service for engine " + engine);
			statusText.setText(error.toString());
			listener.onEnd(error);
		}
	}
}

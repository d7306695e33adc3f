// Stand-in for the vendor speech recognition engine behind com.almefen: there is no recogniser here, so it hears nothing.
package com.almefen.engine;

import android.content.Context;

import com.almefen.recognizer.SpeechRecognizer;

import java.util.HashMap;

/**
 * Reports a session to the recognizer's handler as the engine does: 1 (listening), then 2
 * (processing) and 3 with the text when a test's own call has set heard, otherwise 9 (no speech)
 * at once, as when the wait for speech runs out.
 */
public class EngineImpl {
	static final int LISTENING = 1;
	static final int PROCESSING = 2;
	static final int TEXT = 3;
	static final int NO_SPEECH = 9;
	static final int[] SESSION_MESSAGES = { LISTENING, PROCESSING, TEXT, NO_SPEECH };

	/** What was said: null (nothing heard) unless a test's own call sets it. */
	public static String heard;

	private final SpeechRecognizer recognizer;
	private final HashMap<String, Object> parameters = new HashMap<String, Object>();
	private boolean enabled = true;

	public EngineImpl(Context context, SpeechRecognizer recognizer) {
		this.recognizer = recognizer;
		parameters.put("Offset", Integer.valueOf(0));
	}

	/** -1 while the engine is disabled. */
	public int start() {
		if (!enabled) {
			return -1;
		}
		report(LISTENING, null);
		if (heard != null) {
			report(PROCESSING, null);
			report(TEXT, heard);
		} else {
			report(NO_SPEECH, "no speech heard");
		}
		return 0;
	}

	/** Drops what the session has reported and the recognizer has not handled yet. */
	public int stop() {
		for (int what : SESSION_MESSAGES) {
			recognizer.handler.removeMessages(what);
		}
		return 0;
	}

	private void report(int what, Object data) {
		recognizer.handler.obtainMessage(what, data).sendToTarget();
	}

	public int setParameter(String key, Object value) {
		parameters.put(key, value);
		return 0;
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

/*
 * Thin pass-through from SpeechRecognizer to an EngineImpl built with the context and the
 * recognizer, with every call guarded against a null engine.
 */
package com.almefen.recognizer;

import android.content.Context;

import com.almefen.engine.EngineImpl;

public class EngineWrapper {

	EngineImpl engine = null;
	
	public EngineWrapper(Context c, SpeechRecognizer recognizer) {		
		this.engine = new EngineImpl(c, recognizer);
	}

	/**
	 * start and stop return 0 whether or not an engine exists; without one, setParameter also
	 * gives 0 and getParameter gives null.
	 */
	public int start() {
		if (engine != null) {
			engine.start();
		}
		return 0;
	}

	public int setParameter(String key, Object value) {
		return engine != null ? engine.setParameter(key, value) : 0;
	}

	public Object getParameter(String key) {
		return engine != null ? engine.getParameter(key) : null;
	}

	public void setEnabled(boolean enabled) {
		if (engine != null) {
			engine.setEnabled(enabled);
		}
	}
	
	public int stop() {
		if (engine != null) {
			engine.stop();
		}
		return 0;
	}
}

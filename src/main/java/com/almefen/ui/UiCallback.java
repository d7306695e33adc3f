/*
 * Callback contract for client code: event notifications with an id and payloads, and final
 * results.
 */
package com.almefen.ui;

public interface UiCallback {
	 public void onEvent(int eid, Object result, Object resultAll);
     public void onResult(RecognitionResult result);
}

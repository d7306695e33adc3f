/*
 * Callbacks receiving a field, status code and object result, or plain text.
 */
package com.calvolia.adapter;

public interface TextResultListener {
	public void onResult(Object field, int status, Object obj);
	public void onText(String text);
}

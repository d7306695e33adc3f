/*
 * Collects a received body, decodes it as UTF-8 and passes the text with the page's handle to
 * ScriptBridge.runAsync once reception ends; processReceiveCmd must run first to create the
 * buffer.
 */
package com.calvolia.widget;

import java.io.ByteArrayOutputStream;

import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;
import com.calvolia.script.ScriptBridge;

class StringResponseReceiver implements ReceiveListener {
	final Page page;
	ByteArrayOutputStream bbos = null;

	StringResponseReceiver(Page page) {
		this.page = page;
	}
	
	@Override
	public void processReceiveCmd(String[] headers, String[] params, int contentLength, int statusCode, RequestTask task) {
		bbos = new ByteArrayOutputStream();
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		bbos.write(data, 0, length);
	}

	@Override
	public void processReceiveOver(Object arg) {
		try {
			if (bbos != null) {
				String s = new String(bbos.toByteArray(), "utf-8");
				bbos.close();
				// Clearing the buffer makes a repeated end callback fail the null check, so the
				// same text is not dispatched twice.
				bbos = null;
				ScriptBridge.runAsync(s, page.handle);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * Buffers a received body in memory: processReceiveCmd starts a fresh buffer, and each
 * processReceiveData call appends to it.
 */
package com.calvolia.widget;

import java.io.ByteArrayOutputStream;

import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;

class ByteBufferReceiver implements ReceiveListener {
	final Page page;
	ByteArrayOutputStream bbos = null;

	ByteBufferReceiver(Page page) {
		this.page = page;
	}

	@Override
	public void processReceiveCmd(String[] headers, String[] params, int obj, int result, RequestTask task) {
		bbos = new ByteArrayOutputStream();
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		// Only the first length bytes are kept; bbos stays null until processReceiveCmd runs, so
		// data must follow the command.
		bbos.write(data, 0, length);
	}

	@Override
	public void processReceiveOver(Object arg) {
		try {
			ByteArrayOutputStream received = bbos;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

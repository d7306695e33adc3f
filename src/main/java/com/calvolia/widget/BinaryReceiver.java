/*
 * Collects the body of the page's loader request in memory and, when it ends, parses it as XML,
 * builds a frame for it through FrameManager and shows the content in the page. Replies for any
 * other task are ignored by comparing the task with page.loader by identity. Whether parsing
 * succeeds or throws, the page ends visible, enabled and no longer loading, and the buffer is
 * dropped.
 */
package com.calvolia.widget;

import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class BinaryReceiver implements ReceiveListener {
	final PageLoadThread owner;
	RequestTask currentCmd;
	ByteArrayOutputStream buffer;

	BinaryReceiver(PageLoadThread outer) {
		this.owner = outer;
		this.currentCmd = null;
		this.buffer = null;
	}

	@Override
	public void processReceiveCmd(String[] headers, String[] values, int statusCode, int contentLength, RequestTask task) {
		this.currentCmd = task;
		// The buffer exists only for the loader task, so the data and completion callbacks repeat
		// this identity check before touching it.
		if (this.currentCmd == this.owner.page.loader) {
			this.buffer = new ByteArrayOutputStream();
		}
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		if (this.currentCmd == this.owner.page.loader)
			this.buffer.write(data, 0, length);
	}

	@Override
	public void processReceiveOver(Object responseObject) {
		if (this.currentCmd == this.owner.page.loader)
			try {
				if ((this.buffer != null) && (this.buffer.size() != 0)) {
					Object document = XmlUtil.parseDocument(new ByteArrayInputStream(this.buffer.toByteArray()));
					if (document != null) {
						BasePage frame = FrameManager.createFrameWithRecycle(false, document, this.currentCmd.getName(), (byte) -1, this.currentCmd.getListener());
						if (frame != null) {
							frame.location = this.currentCmd.getName();
							UiManager.getInstance().handleCacheControl(document, this.currentCmd, frame);
						}
						Paragraph.showLoadedContent(this.owner.page, document, this.owner.cacheable);
					}
				}
				// Reached also when the buffer is empty, so an empty body just restores the page.
				this.owner.page.setVisibleAndEnabled(true);
				Paragraph.clearLoadingState(this.owner.page);
				this.owner.page.loading = false;
			} catch (Exception e) {
				e.printStackTrace();
				this.owner.page.setVisibleAndEnabled(true);
				Paragraph.clearLoadingState(this.owner.page);
				this.owner.page.loading = false;
			} finally {
				try {
					this.buffer.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				this.buffer = null;
			}
	}
}

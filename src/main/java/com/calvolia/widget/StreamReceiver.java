/*
 * Buffers the reply to a tree node's request and, when it ends, turns it into that node's
 * children. A non-null response object, or no buffer, is used as the document directly; otherwise
 * the bytes go through StringUtil.decodeDocument, and a decode failure dismisses the main queue
 * and reports failure for the node. A document that is not an element is also reported as a
 * failure.
 */
package com.calvolia.widget;

import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.io.ByteArrayOutputStream;

class StreamReceiver implements ReceiveListener {
	final TreeView owner;
	final MenuNode request;
	ByteArrayOutputStream buffer;

	StreamReceiver(TreeView owner, MenuNode request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void processReceiveCmd(String[] headers, String[] values, int statusCode, int contentLength, RequestTask task) {
		this.buffer = new ByteArrayOutputStream();
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		this.buffer.write(data, 0, length);
	}

	@Override
	public void processReceiveOver(Object response) {
		Object document;
		if ((response != null) || (this.buffer == null)) {
			document = response;
		} else {
			byte[] bytes = this.buffer.toByteArray();
			try {
				document = StringUtil.decodeDocument(bytes);
				StringUtil.resetDecoder();
			} catch (Exception e) {
				UiManager.getInstance().mainQueue.dismiss();
				TreeView.handleFailure(this.owner, this.request);
				return;
			}
		}

		if (XmlUtil.isElement(document)) {
			java.util.ArrayList children = HtmlBuilder.buildChildren(this.request, this.owner, document, this.request.isOpen(), this.request.isSelected(),
					this.owner.paint);

			// Read before setChildren, so it is the node's first child from before this reply.
			MenuNode toggle = this.request.getChild(0);
			this.owner.setNodeValue(toggle);

			// An empty result still replaces the children with an empty list and collapses the
			// node.
			if (children.isEmpty()) {
				this.request.setChildren(new java.util.ArrayList());
				this.owner.collapseNode(this.request);
			} else {
				this.request.setChildren(children);
				this.request.badge = "";
				this.owner.showChildren(this.request);
			}
			this.owner.updateHeadRange();
			LockEventManager.markRepaint();
		} else {
			TreeView.handleFailure(this.owner, this.request);
		}
	}
}

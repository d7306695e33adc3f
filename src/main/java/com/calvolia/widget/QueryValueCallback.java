/*
 * Copies a picked value into a DateTimePicker's text and value. It posts a ReloadTask only when
 * the text changed and a change script or payload exists.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

class QueryValueCallback implements BackProcessor {

	final DateTimePicker query;

	QueryValueCallback(DateTimePicker query) {
		this.query = query;
	}

	public Object processBack(Object target) {
		String oldText = query.text;
		query.text = query.value = (String) target;
		if (!query.text.equals(oldText)) {
			if (query.changeScript != null || query.payload != null) {
				StringUtil.post(new ReloadTask(this));
			}
		}
		LockEventManager.markRepaint();
		return null;
	}

}

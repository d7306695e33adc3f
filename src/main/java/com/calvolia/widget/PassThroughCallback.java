/*
 * A back processor that hands the target it receives straight back, unchanged.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

class PassThroughCallback implements BackProcessor {

	final MarkupPage wrapped;

	PassThroughCallback(MarkupPage wrapped) {
		this.wrapped = wrapped;
	}

	public Object processBack(Object target) {
		return target;
	}

}

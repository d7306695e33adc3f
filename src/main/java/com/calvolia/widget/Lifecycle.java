package com.calvolia.widget;

/**
 * An element whose text canvas and paint can be handed over, and which relays out on request.
 */
public interface Lifecycle {
	void setWidget(Object canvas, Object paint);

	void refreshLayout();
}

/*
 * Transparent BaseView wrapper for a single component. The constructor sets the view itself, its
 * content layout and, when it is a View, the content layout's parent to colour 0, which is fully
 * transparent, so only what the component paints is visible. dispose does nothing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.calvolia.listener.Disposable;
import com.calvolia.listener.Marker;
import com.calvolia.widget.AbstractComponent;

public class ElementLayout extends BaseView implements Marker, Disposable {
	public AbstractComponent element;

	public ElementLayout(Context context, AbstractComponent element) {

		super(context, element);
		this.element = element;
		getContentLayout().setBackgroundColor(Color.alpha(0));
		if (getContentLayout().getParent() instanceof View) {
			((View) getContentLayout().getParent()).setBackgroundColor(Color.alpha(0));
		}
		this.setBackgroundColor(Color.alpha(0));
	}

	@Override
	public void dispose() {
	}

}

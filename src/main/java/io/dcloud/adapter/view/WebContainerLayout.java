/*
 * Absolute layout bound to a web view container; it consumes every touch while the container's web
 * view reports STATE_GONE.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import io.dcloud.window.FrameView;

class WebContainerLayout extends AbsoluteLayout
{
	final WebViewContainer container;

	WebContainerLayout( WebViewContainer sc,
			Context context)
	{
		super(context);
		container = sc;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean hidden = container.webView.getView().getVisibility() == BaseView.STATE_GONE;
		// Returning true marks the touch as handled, so parent views never receive it; otherwise
		// normal layout handling decides.
		return hidden || super.onTouchEvent( ev );
	}
}

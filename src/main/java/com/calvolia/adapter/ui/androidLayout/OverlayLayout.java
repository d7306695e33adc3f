package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.calvolia.widget.AppInstance;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.ProgressComponent;
import com.calvolia.widget.Renderer;

/**
 * Transparent layout that draws the loading background stretched over the element's area, with the
 * loading icon centred on it.
 */
public class OverlayLayout extends AbsoluteLayout implements LayoutProvider {
	ProgressComponent overlay;
	Paragraph element;
	private int offsetX = 0, offsetY = 0;

	public OverlayLayout(Context context, Paragraph element, ProgressComponent overlay) {
		super(context);
		setOverlay(overlay);
		this.element = element;
		setBackgroundColor(Color.alpha(0));
	}

	@Override
	public AbsoluteLayout getContentLayout() {
		return this;
	}

	/**
	 * Values that are not a ProgressComponent, including null, leave the current overlay
	 * unchanged.
	 */
	public void setOverlay(AbstractComponent overlay) {
		if (!(overlay instanceof ProgressComponent))
			return;
		this.overlay = (ProgressComponent) overlay;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay != null) {
			int width = 0, height = 0;
			// Without an element, the background is drawn at size 0 by 0.
			if (element != null) {
				width = element.getWidth();
				height = element.getHeight();
			}
			Renderer.drawStretched(canvas, AppInstance
					.getLoadingBackground(), 0, 0, width, height);

			// Centre the loading icon inside the element
			int len = AppInstance.getLoadingIcon().getHeight();
			int lenX = AppInstance.getLoadingIcon().getWidth();
			// Example: a 200 by 100 element and a 40 by 40 icon give offsets 80 and 30. The icon
			// width is used for the x axis and its height for the y axis, and abs keeps the offset
			// non-negative when the icon is bigger.
			overlay.setXWithOffset(Math.abs(width - lenX) / 2);

			overlay.setYWithOffset(Math.abs(height - len) / 2);

			overlay.paintContent(canvas);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}
}

/*
 * Paints an ItemGrid's content and passes its touches on, with the stored offsets subtracted from
 * each touch point. Touch down cancels the auto-hide of the shared PicViewActivity instance and
 * touch up schedules it again, and both then request a redraw.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.listener.Marker;
import com.calvolia.widget.ItemGrid;

public class CanvasView extends View implements Marker {
	/**
	 * Subtracted from raw touch coordinates before they reach the grid; e.g. a touch at x=150 with
	 * offsetX=50 arrives as 100.
	 */
	int offsetX = 0;
	int offsetY = 0;
	ItemGrid listener;

	public CanvasView(Context context, ItemGrid ui) {
		super(context);
		listener = ui;
	}

	public void redraw() {
		this.invalidate();
	}

	public void setOffsetX(int x) {
		offsetX = x;
	}

	public void refresh() {
		this.invalidate();
	}

	public void setOffsetY(int y) {
		offsetY = y;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		listener.paintContent(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			super.onTouchEvent(event);
			int action = event.getAction();
			int tx = (int) event.getX();
			int ty = (int) event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下

				listener.beginTouch(tx
						- offsetX, ty
						- offsetY);
				PicViewActivity.instance.cancelAutoHide();
				refresh();

			} else if (action == MotionEvent.ACTION_UP) {

				listener.onTouchEnd(tx
						- offsetX, ty - offsetY);
				PicViewActivity.instance.scheduleAutoHide();

				refresh();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true for every event, including ones that threw, so this view keeps getting the
		// rest of each gesture.
		return true;
	}

}

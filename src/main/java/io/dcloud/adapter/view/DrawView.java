/*
 * Plain Android View whose onDraw hands the canvas to its owning BaseView's draw method.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class DrawView extends View {
	final BaseView owner;

	public DrawView(BaseView baseview, Context context) {
		super(context);
		this.owner = baseview;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.owner.draw(canvas);
	}
}

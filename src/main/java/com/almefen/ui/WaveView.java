package com.almefen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * The volume wave: one bar for each volume level (0..100) received, the newest at the guide's x
 * and older ones step pixels further left, each reaching level / scale pixels above and below the
 * guide line.
 */
class WaveView extends View {

	private final ArrayList<Integer> levels = new ArrayList<Integer>();
	private final Paint paint = new Paint();
	private int color;
	private int step = 1;
	private float scale = 1;
	private int guideX;
	private int guideY;
	private int guideColor;

	WaveView(Context context) {
		super(context);
	}

	void reset() {
		levels.clear();
		invalidate();
	}

	void setColor(int color) {
		this.color = color;
		invalidate();
	}

	void setRange(int step, float scale) {
		this.step = step;
		this.scale = scale;
	}

	/** color is an RGB value; the guide is drawn opaque. */
	void setGuide(int x, int y, int color) {
		guideX = x;
		guideY = y;
		guideColor = 0xFF000000 | color;
		invalidate();
	}

	void addLevel(int level) {
		levels.add(level);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(guideColor);
		canvas.drawLine(0, guideY, guideX, guideY, paint);
		paint.setColor(color);
		for (int i = levels.size() - 1, x = guideX; i >= 0 && x >= 0; i--, x -= step) {
			float a = levels.get(i) / scale;
			canvas.drawLine(x, guideY - a, x, guideY + a, paint);
		}
	}
}

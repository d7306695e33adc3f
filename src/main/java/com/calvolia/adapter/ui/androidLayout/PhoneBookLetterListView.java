package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z strip beside the phone book list. Touching or dragging over it reports the letter under
 * the finger to the listener; while pressed the strip is tinted with the highlight colour.
 */
public class PhoneBookLetterListView extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private StringCallback listener;
	private int highlightColor = Color.GRAY;
	private int touched = -1;

	public PhoneBookLetterListView(Context context) {
		super(context);
	}

	public PhoneBookLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHighlightColor(String color) {
		highlightColor = Color.parseColor(color);
		invalidate();
	}

	public void setOnLetterChangedListener(StringCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touched >= 0) {
			canvas.drawColor(highlightColor);
		}
		float cell = (float) getHeight() / LETTERS.length();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.7f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == touched ? Color.WHITE : Color.DKGRAY);
			paint.setFakeBoldText(i == touched);
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f,
					cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() * LETTERS.length() / Math.max(getHeight(), 1));
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			if (index != touched) {
				touched = index;
				if (listener != null) {
					listener.onResult(LETTERS.substring(index, index + 1));
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = -1;
			invalidate();
			break;
		}
		return true;
	}
}

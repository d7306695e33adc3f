/*
 * Draws a hue ring around a filled center disc in the picked color and turns touches into a color
 * choice. Dragging on the ring sets the center color from the touch angle via colorAt. Pressing
 * the center arms it, and lifting inside the center applies the dialog's static alpha and reports
 * the color and alpha to the SizeChangeListener. All geometry comes from ColorPickerDialog's
 * static fields, so the dialog constructor must run first.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View {

	private Paint ringPaint;

	private Paint centerPaint;

	/**
	 * Seven stops run from red all the way back to red, so both the sweep gradient and colorAt
	 * wrap without a seam.
	 */
	private final int[] gradientColors;

	/**
	 * True while a gesture that began inside the center disc is in progress; ring drags leave it
	 * false.
	 */
	private boolean pressed;

	/**
	 * Whether the finger is inside the center during such a gesture; it sets the alpha of the
	 * highlight ring.
	 */
	private boolean centerActive;

	private SizeChangeListener callback;

	ColorWheelView(Context context, SizeChangeListener l, int initialColor) {
		super(context);

		callback = l;

		gradientColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, };

		Shader s = new SweepGradient(0, 0, gradientColors, null);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ringPaint.setShader(s);

		ringPaint.setStyle(Paint.Style.STROKE);

		ringPaint.setStrokeWidth(50);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		centerPaint.setColor(initialColor);

		centerPaint.setStrokeWidth(10);

	}

	// 颜色值
	private int interpolate(int src, int dst, float amount) {

		// Linear step between two channel values; e.g. 255 to 0 at 0.25 gives
		// 255+round(-63.75)=191.
		return src + Math.round(amount * (dst - src));

	}

	// 计算颜色
	private int colorAt(int[] colors, float p) {

		if (p <= 0) {

			return colors[0];

		}

		if (p >= 1) {

			return colors[colors.length - 1];

		}

		// Spreads p over the six segments between seven stops; e.g. p=0.5 gives 3.0, so index 3
		// with fraction 0 returns 0xFF00FFFF exactly. The checks above keep index+1 in range.
		float scaledPosition = p * (colors.length - 1);

		int index = (int) scaledPosition;

		float localPosition = scaledPosition - index;

		int color0 = colors[index];

		int color1 = colors[index + 1];

		int a = interpolate(Color.alpha(color0), Color.alpha(color1),
				localPosition);

		int r = interpolate(Color.red(color0), Color.red(color1),
				localPosition);

		int g = interpolate(Color.green(color0), Color.green(color1),
				localPosition);

		int b = interpolate(Color.blue(color0), Color.blue(color1),
				localPosition);

		return Color.argb(a, r, g, b);

	}

	// 画色轮
	@Override
	protected void onDraw(Canvas canvas) {

		// 计算圆心
		float translation = ColorPickerDialog.wheelSize;

		// The radius sits half a stroke inside wheelSize, so the 50-pixel ring fits in the view
		// that is wheelSize*2 wide.
		float r = translation - ringPaint.getStrokeWidth() * 0.5f;

		canvas.translate(translation, translation);

		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);

		canvas.drawCircle(0, 0, ColorPickerDialog.centerRadius, centerPaint);

		// During a center gesture, draws a stroked halo around the disc, opaque while the finger
		// is inside and half alpha once it moves out. Then it restores the fill style and the
		// color.
		if (pressed) {

			int color = centerPaint.getColor();

			centerPaint.setStyle(Paint.Style.STROKE);

			if (centerActive) {

				centerPaint.setAlpha(0xFF);

			} else {

				centerPaint.setAlpha(0x80);

			}

			canvas.drawCircle(0, 0, ColorPickerDialog.centerRadius
					+ centerPaint.getStrokeWidth(), centerPaint);

			centerPaint.setStyle(Paint.Style.FILL);

			centerPaint.setColor(color);

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(ColorPickerDialog.wheelSize * 2,
				ColorPickerDialog.wheelHeight * 2);

	}

	// 点击事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Measured size is twice wheelSize by twice wheelHeight, so this subtraction makes
		// coordinates relative to the wheel center.
		float x = event.getX() - ColorPickerDialog.wheelSize;

		float y = event.getY() - ColorPickerDialog.wheelHeight;

		boolean inCenter = Math.sqrt(x * x + y * y) <= ColorPickerDialog.centerRadius;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			pressed = inCenter;

			if (inCenter) {

				centerActive = true;

				invalidate();

				break;

			}

			// 按在色环上时直接按移动处理取色

		case MotionEvent.ACTION_MOVE:

			if (pressed) {

				if (centerActive != inCenter) {

					centerActive = inCenter;

					invalidate();

				}

			} else {

				float angle = (float) Math.atan2(y, x);

				// need to turn angle [-PI ... PI] into unit [0....1]

				float unit = angle / 6.283185f;

				// A touch straight below the center gives PI/2 and unit 0.25; one straight above
				// gives -0.25, which wraps here to 0.75.
				if (unit < 0) {

					unit += 1;

				}

				centerPaint.setColor(colorAt(gradientColors, unit));

				invalidate();

			}

			break;

		case MotionEvent.ACTION_UP:

			// Only a gesture that began in the center can confirm; releasing outside the center
			// just clears the highlight.
			if (pressed) {

				if (inCenter) {
					// The dialog's alpha replaces the ring color's opaque alpha before the color
					// is reported.
					centerPaint.setAlpha(ColorPickerDialog.alpha);
					callback.onSizeChanged(centerPaint.getColor(),
							centerPaint.getAlpha());

				}

				pressed = false;

				invalidate();

			}

			break;

		default:
			break;

		}

		return true;

	}

}

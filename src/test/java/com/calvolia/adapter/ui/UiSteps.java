package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.mscapp.Host;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps the tests of this package share: the activity the program started, touches, waiting. */
public final class UiSteps {

	private UiSteps() {
	}

	/** The next activity the program asked Android to start. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activity of that intent, created as Android does. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper and draws the window (page transitions advance as it is drawn) until the condition holds. */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("never: " + what, System.currentTimeMillis() < end);
			DeviceApp.idle();
			Host.draw();
		}
	}

	/** A finger down and up at x, y of the view. */
	static void tap(View view, float x, float y) {
		drag(view, x, y, x, y);
	}

	/** A finger down at x0, y0, moved in ten steps to x1, y1 and lifted. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; x0 != x1 || y0 != y1 ? i <= 10 : false; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Two fingers on a horizontal line around (x, y), moved apart from gap0 to gap1, then lifted. */
	static void pinch(View view, float x, float y, float gap0, float gap1) {
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].y = y;
		}
		at[0].x = x - gap0 / 2;
		at[1].x = x + gap0 / 2;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_POINTER_DOWN | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 1; i <= 5; i++) {
			float gap = gap0 + (gap1 - gap0) * i / 5;
			at[0].x = x - gap / 2;
			at[1].x = x + gap / 2;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 170, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}

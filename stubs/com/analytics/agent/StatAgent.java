package com.analytics.agent;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the analytics service's event agent (no registry serves it; its server is not
 * rebuilt): events are written to the log with the label and, for begin/end pairs, the measured
 * duration in milliseconds.
 */
public class StatAgent {
	private static final String TAG = "StatAgent";
	private static final HashMap<String, Long> begun = new HashMap<String, Long>();

	public static void trigger(Context context, String eventId) {
		trigger(context, eventId, null);
	}

	public static void trigger(Context context, String eventId, String label) {
		Log.i(TAG, "event " + eventId + (label == null ? "" : " [" + label + "]"));
	}

	public static void beginEvent(Context context, String eventId) {
		beginEvent(context, eventId, null);
	}

	public static void beginEvent(Context context, String eventId, String label) {
		synchronized (begun) {
			begun.put(eventId + "\u0000" + label, Long.valueOf(SystemClock.elapsedRealtime()));
		}
	}

	public static void endEvent(Context context, String eventId) {
		endEvent(context, eventId, null);
	}

	public static void endEvent(Context context, String eventId, String label) {
		Long start;
		synchronized (begun) {
			start = begun.remove(eventId + "\u0000" + label);
		}
		if (start != null) {
			durationEvent(context, eventId, label, SystemClock.elapsedRealtime() - start.longValue());
		}
	}

	public static void durationEvent(Context context, String eventId, long duration) {
		durationEvent(context, eventId, null, duration);
	}

	public static void durationEvent(Context context, String eventId, String label, long duration) {
		Log.i(TAG, "event " + eventId + (label == null ? "" : " [" + label + "]") + " " + duration + " ms");
	}
}

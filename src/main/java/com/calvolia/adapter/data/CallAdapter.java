/*
 * Maps string-named commands to phone-call actions. invoke posts initCall and disconnect as
 * messages to a handler on the main looper, and dials directly for call. start and stop register
 * and remove a call-state listener and an outgoing-call broadcast receiver around one static
 * instance. Because the instance, listener and receiver are static, all callers share them, and
 * call and onCallEnded only work after start has run.
 */
package com.calvolia.adapter.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;

public class CallAdapter
{


	/**
	 * Set by start and cleared by stop; call and onCallEnded read it, so they only work between
	 * those two.
	 */
	public static CallAdapter instance = null;

	/**
	 * Created once by ensureListener and kept after stop, so a later start reuses the same
	 * listener object.
	 */
	private static PhoneStateListener listener = null;

	static BroadcastReceiver callReceiver = new CallReceiver();

	private TelephonyManager telephonyManager = null;

	BackProcessor callback = null;

	public CallAdapter(Context context)
	{
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Unknown method names do nothing and every branch returns null. "call" waits on the main
	 * looper for initCall's start when it has not run yet.
	 */
	public static Object invoke(BackProcessor backProcessor, String method,
			Object args)
	{
		if ("initCall".equals(method))
		{
			Looper looper = Looper.getMainLooper();

			MainThreadHandler mainTHread = new MainThreadHandler(looper);
			mainTHread.removeMessages(0);
			Message msg = mainTHread.obtainMessage(3, 1, 1, "initCall");
			mainTHread.sendMessage(msg);
		} else if ("call".equals(method))
		{
			if (instance == null)
			{
				// initCall's start is still queued on the main looper: dial after it there.
				new MainThreadHandler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// If start still has not created the instance, the request is dropped
						// rather than posted again, so this cannot loop.
						if (instance != null)
							invoke(backProcessor, method, args);
					}
				});
				return null;
			}
			instance.callback = backProcessor;
			instance.dial((String) args);
		} else if ("disconnect".equals(method))
		{
			Looper looper = Looper.getMainLooper();

			MainThreadHandler mainTHread = new MainThreadHandler(looper);
			mainTHread.removeMessages(0);
			Message msg = mainTHread.obtainMessage(4, 1, 1, "disconnect");
			mainTHread.sendMessage(msg);
		}
		return null;
	}

	static void start(Context context)
	{
		if (instance == null)
		{
			instance = new CallAdapter(context);
		}
		ensureListener();
		instance.telephonyManager.listen(listener,
				PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter filter = new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL");
		context.registerReceiver(callReceiver, filter);
	}

	public static void stop()
	{
		if (instance != null)
		{
			// Unregisters through PlatformUtil.context, so start must have been given that same
			// context.
			PlatformUtil.context.unregisterReceiver(callReceiver);
			instance.telephonyManager.listen(listener,
					PhoneStateListener.LISTEN_NONE);
			instance.telephonyManager = null;
			instance = null;
		}
	}

	private static void ensureListener()
	{
		if (listener == null)
		{
			listener = new CallStateListener();
		}
	}

	void dial(String number)
	{
		String uri = null;
		if (number != null)
		{
			// A number without the scheme gets the prefix, so "5551234" becomes "tel:5551234"; a
			// null number dials nothing.
			if (number.startsWith("tel:"))
				uri = number;
			else
				uri = "tel:" + number;
			PlatformUtil.openUrlOrDial(uri);
		}
	}

	void onCallEnded()
	{
		// Feeds an idle state with an empty number straight to the listener, then clears the
		// callback that call stored.
		listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		instance.callback = null;
	}

}

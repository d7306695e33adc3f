package com.calvolia.adapter.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.script.ScriptBridge;

import java.util.ArrayList;

/**
 * Sends text messages through SmsManager and watches incoming ones through the SMS broadcast. The
 * script's SMS object gets the results as events 2 (sent: "true" or "false") and 1 (received:
 * the message text).
 */
public class SmsHandler {
	static final String ACTION_SENT = "com.calvolia.adapter.sms.SENT";
	private static BroadcastReceiver sentReceiver;
	private static BroadcastReceiver incomingReceiver;
	private static String watchedNumber;
	private static boolean watchOnce;

	public static boolean send(String number, String text) {
		Context context = PlatformUtil.context;
		try {
			if (sentReceiver == null) {
				sentReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context ctx, Intent intent) {
						ScriptBridge.createNativeCall(null, null, 2, String.valueOf(getResultCode() == Activity.RESULT_OK));
					}
				};
				register(context, sentReceiver, new IntentFilter(ACTION_SENT), Context.RECEIVER_NOT_EXPORTED);
			}
			SmsManager manager = SmsManager.getDefault();
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(ACTION_SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			if (SmsMessage.calculateLength(text, false)[0] <= 1) {
				manager.sendTextMessage(number, null, text, sentIntent, null);
				return true;
			}
			ArrayList<String> parts = manager.divideMessage(text);
			ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				// Only the last part reports, so one message gives one event.
				sent.add(i < parts.size() - 1 ? null : sentIntent);
			}
			manager.sendMultipartTextMessage(number, null, parts, sent, null);
			return true;
		} catch (Exception e) {
			MscLogger.logException(e);
			return false;
		}
	}

	/**
	 * Reports messages from number (any sender when empty); once stops after the first.
	 */
	public static void listen(String number, boolean once) {
		watchedNumber = number;
		watchOnce = once;
		if (incomingReceiver == null) {
			incomingReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					onMessages(Telephony.Sms.Intents.getMessagesFromIntent(intent));
				}
			};
			register(PlatformUtil.context, incomingReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
		}
	}

	static void onMessages(SmsMessage[] messages) {
		if (messages == null || messages.length == 0) {
			return;
		}
		String from = messages[0].getOriginatingAddress();
		if (watchedNumber != null && watchedNumber.length() > 0 && from != null && !from.endsWith(watchedNumber)) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (SmsMessage message : messages) {
			text.append(message.getMessageBody());
		}
		if (watchOnce) {
			stopListening();
		}
		ScriptBridge.createNativeCall(null, null, 1, text.toString());
	}

	private static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, flags);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private static void stopListening() {
		if (incomingReceiver != null) {
			try {
				PlatformUtil.context.unregisterReceiver(incomingReceiver);
			} catch (Exception e) {
				MscLogger.logException(e);
			}
			incomingReceiver = null;
		}
	}

	public static void release() {
		stopListening();
		if (sentReceiver != null) {
			try {
				PlatformUtil.context.unregisterReceiver(sentReceiver);
			} catch (Exception e) {
				MscLogger.logException(e);
			}
			sentReceiver = null;
		}
	}
}

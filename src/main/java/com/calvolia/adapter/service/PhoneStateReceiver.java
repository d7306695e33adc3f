/*
 * For any action other than an outgoing call, reads the current call state. When the line goes
 * idle it hides the caller overlay. While ringing it hands the "incoming_number" extra to
 * PhoneStateService, but only if that service is running.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;

public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		} else {
			switch (((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()) {

			case TelephonyManager.CALL_STATE_IDLE:
				PhoneStateService.removeView();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// The running check is stored in PhoneStateService.isRunning because
				// listenPhoneNumber looks up the number only while that flag is true.
				PhoneStateService.isRunning = PlatformUtil.isServiceRunning(context,
						"com.calvolia.adapter.service.PhoneStateService");
				MscLogger.logDebug("PBS PhoneStateReceiver onReceive PhoneStateService.isRunning = "
						+ PhoneStateService.isRunning);
                if (PhoneStateService.isRunning) {
                	 PhoneStateService.listenPhoneNumber(context, intent.getStringExtra("incoming_number")); 
                }                				
				break;
			default:
				break;
			}
		}
	}
}

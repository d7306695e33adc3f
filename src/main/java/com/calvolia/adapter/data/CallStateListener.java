/*
 * Forwards telephony call-state changes to the callback on the shared CallAdapter.instance as
 * short codes: ringing becomes "1", off-hook "2" and idle "0". Any other state, or a missing
 * instance or callback, sends nothing.
 */
package com.calvolia.adapter.data;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (CallAdapter.instance != null) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (CallAdapter.instance.callback != null) {
					CallAdapter.instance.callback.processBack("1");
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (CallAdapter.instance.callback != null) {
					CallAdapter.instance.callback.processBack("2");
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (CallAdapter.instance.callback != null) {
					CallAdapter.instance.callback.processBack("0");
				}
			}
		}
		// The base handling runs after the callback, whichever branch was taken.
		super.onCallStateChanged(state, incomingNumber);
	}
}

package com.calvolia.adapter.service;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.PlatformInfo;

/**
 * Watches the cell signal for PlatformInfo.getBsss: each report is stored in PlatformInfo.signalDbm
 * (dBm) and wakes the thread waiting there.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	public MyPhoneStateListener(TelephonyManager tm) {
		tm.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		int dbm;
		if (Build.VERSION.SDK_INT >= 29 && !signalStrength.getCellSignalStrengths().isEmpty()) {
			dbm = signalStrength.getCellSignalStrengths().get(0).getDbm();
		} else {
			int asu = signalStrength.getGsmSignalStrength();
			dbm = signalStrength.isGsm() ? (asu == 99 ? Integer.MAX_VALUE : -113 + 2 * asu)
					: signalStrength.getCdmaDbm();
		}
		PlatformInfo.signalDbm = String.valueOf(dbm);
		PlatformInfo.unLock("listener");
	}
}

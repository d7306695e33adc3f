/*
 * Re-exports the TelephonyManager call-state strings. Every getter returns null, so callers get no
 * device id, cell location, SIM operator, line number or subscriber id and must handle null.
 */
package com.d.telephony;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

public class TelephonyInfo {
	public final static String STATE_IDLE = TelephonyManager.EXTRA_STATE_IDLE;
	public final static String STATE_RINGING = TelephonyManager.EXTRA_STATE_RINGING;
	public final static String STATE_OFFHOOK = TelephonyManager.EXTRA_STATE_OFFHOOK;
	
	public String getDeviceId() {
		return null;
	}
	
	public CellLocation  getCellLocation() {
		
		return null;
	}
	
	public String getSimOperator() {
		
		return null;
	}
	
	public String getLine1Number() {
		return null;
	}
	
	public String getSubscriberId() {
		return null;
	}
}

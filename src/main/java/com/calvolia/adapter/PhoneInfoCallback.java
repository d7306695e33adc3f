package com.calvolia.adapter;

import com.calvolia.listener.BackProcessor;

/**
 * 手机信息回调
 * 
 */
final class PhoneInfoCallback implements BackProcessor {

	/**
	 * 手机信息监听
	 */
	@Override
	public Object processBack(Object backData) {
		// The listener is registered on every call, and whatever PlatformInfo.signalDbm holds at that
		// moment is returned.
		PlatformInfo.initPhoneStateListener();
		return PlatformInfo.signalDbm;
	}

}

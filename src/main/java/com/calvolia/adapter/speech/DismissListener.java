/*
 * On dismissal, an empty result with code 0 is reported only if neither onEnd nor a stop request
 * cleared a flag; otherwise both flags reset to true, and the buffer is always dropped.
 */
package com.calvolia.adapter.speech;

import android.content.DialogInterface;

import com.calvolia.adapter.dhs.DHS_STT;

class DismissListener implements DialogInterface.OnDismissListener{

	final DialogHandler handler;
	
	DismissListener(DialogHandler dialogHandler){
		handler=dialogHandler;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (handler.owner.finished && handler.owner.cancelled) {
			DHS_STT.callbackStt("", 0);
		} else {
			handler.owner.finished = true;
			handler.owner.cancelled = true;
		}
		handler.owner.resetResult();
		
	}

}

/*
 * A Handler bound to the Looper it is given that serves two message codes. Code 1 releases the
 * wake lock, unpacks a six-element Object array (previous page, next page, Integer transition
 * type, then three strings) and passes it to the owner's applyTransition. Code 2 stops the dazzle
 * effect; other codes are ignored. Any exception, such as a cast failure from a wrongly built
 * array, is printed and logged rather than thrown.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DazzleManager;
import com.calvolia.widget.UiManager;

class CanvasMessageHandler extends Handler {

	final ViewTransition owner;

	CanvasMessageHandler(ViewTransition owner, Looper runner) {
		super(runner);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				UiManager.getInstance().releaseWakeLock();
				Object[] objects = (Object[]) msg.obj;
				BasePage prevPage = (BasePage) objects[0];
				BasePage nextPage = (BasePage) objects[1];
				int transitionType = ((Integer) objects[2]).intValue();
				String transitionImage = (String) objects[3];
				String transitionName2 = (String) objects[4];
				String transitionName3 = (String) objects[5];
				this.owner.applyTransition(prevPage, nextPage, transitionType, transitionImage, transitionName2, transitionName3);
				break;
			case 2:
				DazzleManager.getInstance().stopDazzle();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logDebug("DHCanvas handler exception:" + e.getMessage());
		}
	}
}

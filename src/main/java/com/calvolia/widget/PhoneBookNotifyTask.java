package com.calvolia.widget;

import com.calvolia.adapter.dhs.DHS_PhoneBookItem;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.WindowObject;

class PhoneBookNotifyTask implements Runnable {

	final PhoneBookComponent owner;
	final DHS_PhoneBookItem phoneItem;
	final String text;

	PhoneBookNotifyTask(PhoneBookComponent owner, DHS_PhoneBookItem phoneItem,
			String text) {
		this.owner = owner;
		this.phoneItem = phoneItem;
		this.text = text;
	}

	/**
	 * Issues native call 29 on owner.searchEngine with the item and text. It does this only when
	 * the current frame's handle is a WindowObject; otherwise nothing happens.
	 */
	public void run() {
		if (UiManager.getCurrentFrame().handle instanceof WindowObject) {
			ScriptBridge.createNativeCall(UiManager.getCurrentFrame().handle,
					owner.searchEngine, 29, new Object[] { phoneItem, text });
		}
	}
}

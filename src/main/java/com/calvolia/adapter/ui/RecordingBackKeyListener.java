/*
 * Handles the back key on a dialog: when the previous dialog has a BinaryAttachmentForm still
 * recording, the audio is stopped and the form is detached.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.calvolia.widget.BinaryAttachmentForm;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.MapStatusSink;

class RecordingBackKeyListener implements DialogInterface.OnKeyListener {

	final DialogHandler owner;

	RecordingBackKeyListener(DialogHandler owner) {
		this.owner = owner;
	}

	/**
	 * onKey fires for both key-down and key-up; detaching the form after stopping makes the second
	 * call a no-op, and returning false leaves normal back handling to the dialog.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			/**
			 * 录音过程中点击返回，应保存录音
			 */
			if (DialogManager.getInstance().previousDialog != null) {
				MapStatusSink previous = DialogManager.getInstance().previousDialog;
				if (previous.attachedForm != null
						&& previous.attachedForm instanceof BinaryAttachmentForm
						&& ((BinaryAttachmentForm) previous.attachedForm).recordState == 1) {
					((BinaryAttachmentForm) previous.attachedForm).stopAudio();
					previous.attachedForm = null;
				}
			}
			break;
		}
		return eventConsumed;
	}

}

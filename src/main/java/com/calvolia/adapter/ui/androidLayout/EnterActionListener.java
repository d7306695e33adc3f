/*
 * Handles the soft keyboard's Done action for an InlineEditText. When the input method is active
 * and the owner's currentListener is set, an EditField listener receives onBlur, then the UI is
 * refreshed.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.widget.EditField;

class EnterActionListener implements TextView.OnEditorActionListener{
	final InlineEditText owner;
	EnterActionListener(InlineEditText textEdit){
		owner = textEdit;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId==EditorInfo.IME_ACTION_DONE){
			InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			if(m.isActive()){
				if(owner.owner.currentListener!=null){
					if(owner.owner.currentListener instanceof EditField){
						((EditField) owner.owner.currentListener).onBlur();
					}
					PlatformUtil.refreshUi();
					MscLogger.logDebug("enter pressed");
				}
			}
		}
		// Returning false leaves the event unconsumed, so the editor's default Done handling still
		// runs.
		return false;
	}

}

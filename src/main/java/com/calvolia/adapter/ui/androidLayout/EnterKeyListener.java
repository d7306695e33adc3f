/*
 * Handles the Enter key for an InlineEditText, alongside EnterActionListener. It blurs an
 * EditField currentListener but, unlike the Done handler, does not refresh the UI.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.widget.EditField;

class EnterKeyListener implements View.OnKeyListener{
	final InlineEditText owner;
	EnterKeyListener(InlineEditText textEdit){
		owner = textEdit;
	}

	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Checking ACTION_DOWN makes one press act once rather than on both down and up.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			InputMethodManager mm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(mm.isActive())
				if(owner.owner.currentListener!=null){
					if(owner.owner.currentListener instanceof EditField){
						((EditField) owner.owner.currentListener).onBlur();
					}
					
					MscLogger.logDebug("enter pressed");
				}
		}
		// Returning false lets the Enter key still reach the text view.
		return false;
	}

}

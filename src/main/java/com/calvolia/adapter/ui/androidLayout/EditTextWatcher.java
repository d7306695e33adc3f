/*
 * Forwards each text change to a TextInputListener with code 3 and the caret position, and records
 * on the owner's editor where the change ended.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.calvolia.adapter.ui.TextInputListener;

class EditTextWatcher implements TextWatcher {
  final TextInputListener listener;
  final LayoutManager owner;

  EditTextWatcher(LayoutManager owner, TextInputListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  public void afterTextChanged(Editable s) {
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // downX gets the index just past the inserted text, so start 4 and count 2 give 6; the owner's
    // editor must exist at this point.
    if (s != null)
      owner.textEditor.downX=(count + start);

    String str = String.valueOf(s);
    listener.onTextInput(str, 3, Selection.getSelectionStart(s));
  }
}

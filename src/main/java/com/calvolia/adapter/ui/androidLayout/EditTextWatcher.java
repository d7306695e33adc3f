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

  public void afterTextChanged(Editable paramEditable) {
  }

  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
  }

  /**
   * Stores the end of the changed range, start plus count. For example, 3 characters inserted at 5
   * give 8. textEditor must not be null here.
   */
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    if (paramCharSequence != null)
      owner.textEditor.downX=(paramInt3 + paramInt1);

    String str = String.valueOf(paramCharSequence);
    // Kind 3 marks a text change, next to the focus kinds 1 and 2.
    listener.onTextInput(str, 3, Selection.getSelectionStart(paramCharSequence));
  }
}

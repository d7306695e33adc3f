package com.calvolia.adapter.ui.androidLayout;

import android.text.Selection;
import android.view.View;

import com.calvolia.adapter.ui.TextInputListener;

class EditFocusListener implements View.OnFocusChangeListener {
  final TextInputListener listener;
  final LayoutManager owner;

  EditFocusListener(LayoutManager owner, TextInputListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  /**
   * Reports kind 1 when focus is gained and kind 2 when it is lost, with the cursor position. Does
   * nothing while there is no textEditor.
   */
  public void onFocusChange(View vi, boolean hasFocus) {
    if (owner.textEditor != null) {
      String str1 = String.valueOf(owner.textEditor.getText());

      if (hasFocus) {
        listener.onTextInput(str1, 1, Selection.getSelectionStart(owner.textEditor.getText()));
        return;
      }

      listener.onTextInput(str1, 2, Selection.getSelectionStart(owner.textEditor.getText()));
    }
  }
}

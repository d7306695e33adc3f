/*
 * Reports focus changes of the owner's text editor to a TextInputListener with the current text,
 * the caret position, and code 1 when focus is gained or code 2 when it is lost.
 */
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

  public void onFocusChange(View vi, boolean hasFocus) {
    // Does nothing while the owner has no text editor.
    if (owner.textEditor != null) {
      String text = String.valueOf(owner.textEditor.getText());

      if (hasFocus) {
        listener.onTextInput(text, 1, Selection.getSelectionStart(owner.textEditor.getText()));
        return;
      }

      listener.onTextInput(text, 2, Selection.getSelectionStart(owner.textEditor.getText()));
    }
  }
}

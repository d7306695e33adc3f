/*
 * Puts the text editor's cursor back at its saved position `downX`, moving it to the end of the
 * text when that position is -1 or outside the text.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.text.Selection;

import com.calvolia.listener.BackProcessor;

class CursorRestorer implements BackProcessor {
    final LayoutManager owner;

    CursorRestorer(LayoutManager owner) {
        this.owner = owner;
    }

    public Object processBack(Object value) {
        try {
            // Clamps into [0, length]: with text "hello" (length 5) and downX 8, the cursor goes
            // to 5.
            if (this.owner.textEditor.downX == -1 || this.owner.textEditor.downX > this.owner.textEditor.getText().length() || this.owner.textEditor.downX < 0) {
                this.owner.textEditor.downX = this.owner.textEditor.getText().length();
            }

            Selection.setSelection(this.owner.textEditor.getText(), this.owner.textEditor.downX);
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the callback result is always null.
            e.printStackTrace();
        }

        return null;
    }
}

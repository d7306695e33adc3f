/*
 * Passes the picked color and transparency to the ColorPickerDialog's callback, and only then
 * dismisses that dialog.
 */
package com.calvolia.adapter.ui;

class DialogSelectionListener implements SizeChangeListener{
    final ColorPickerDialog dialog;

    DialogSelectionListener(ColorPickerDialog x) {
        this.dialog = x;
    }

	public void onSizeChanged(int color, int Transparency) {
		dialog.callback.onSizeChanged(color,Transparency);
		dialog.dismiss();	
	}
}

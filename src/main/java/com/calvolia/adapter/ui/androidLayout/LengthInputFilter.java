package com.calvolia.adapter.ui.androidLayout;

import android.text.InputFilter;
import android.text.Spanned;

class LengthInputFilter implements InputFilter {
  final LayoutManager owner;

  LengthInputFilter(LayoutManager owner) {
    this.owner = owner;
  }

  /**
   * Returning the dest span keeps the replaced characters as they were. Returning "" drops the
   * incoming text.
   */
  public CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4) {
    // An empty source is a deletion.
    if (paramCharSequence.length() < 1)
      return paramSpanned.subSequence(paramInt3, paramInt4);

    if (paramSpanned.length() == paramInt4)
      return paramSpanned.subSequence(paramInt3, paramInt4);

    return "";
  }
}

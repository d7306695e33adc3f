/*
 * Input filter whose return value replaces the incoming text: empty input, or an edit ending at
 * the text's end, yields the replaced slice of dest, and any other edit yields an empty string.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.text.InputFilter;
import android.text.Spanned;

class LengthInputFilter implements InputFilter {
  final LayoutManager owner;

  LengthInputFilter(LayoutManager owner) {
    this.owner = owner;
  }

  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    if (source.length() < 1)
      return dest.subSequence(dstart, dend);

    if (dest.length() == dend)
      return dest.subSequence(dstart, dend);

    return "";
  }
}

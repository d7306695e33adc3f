/*
 * Gives access to the absolute layout into which child views are placed.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.widget.AbsoluteLayout;

public interface LayoutProvider {
    AbsoluteLayout getContentLayout();

}

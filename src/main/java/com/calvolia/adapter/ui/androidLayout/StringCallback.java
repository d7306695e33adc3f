/*
 * Callback interface through which one String result is delivered.
 */
package com.calvolia.adapter.ui.androidLayout;

public interface StringCallback {
    public void onResult(String result);
}

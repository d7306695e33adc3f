/*
 * Contract for a value holder that can be set, read, refreshed, and shown as text.
 */
package com.calvolia.widget;

public interface Bindable {
    void setValue(Object value);

    Object getValue();

    void refresh();

    String getDisplayText();

    String getDataType();
}

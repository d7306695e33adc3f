package com.calvolia.widget;

/**
 * A scrolling panel whose entries are not form fields; form collection does not look inside it.
 */
public interface FragmentPanel {
}

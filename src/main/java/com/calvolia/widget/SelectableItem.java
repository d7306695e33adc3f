package com.calvolia.widget;

/**
 * An item that takes the selection as soon as focus reaches it.
 */
public interface SelectableItem {
}

package com.calvolia.widget;

/**
 * An item that takes the touch highlight even when it cannot take focus.
 */
public interface ClickableItem {
}

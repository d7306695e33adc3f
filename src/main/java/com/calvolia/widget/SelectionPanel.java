package com.calvolia.widget;

/**
 * A container whose selection follows focus even to items out of view.
 */
public interface SelectionPanel {
}

/*
 * Callback that receives the component an event occurred on.
 */
package com.calvolia.widget;

public interface EventHandler {
    void onEvent(AbstractComponent component);
}

package com.calvolia.widget;

public interface EventHandler {
    void onEvent(BaseComponent2 component);
}

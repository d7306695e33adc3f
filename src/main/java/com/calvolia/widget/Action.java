/*
 * Single-method callback that runs one action, taking no arguments and returning nothing.
 */
package com.calvolia.widget;

public interface Action {
    void run();
}

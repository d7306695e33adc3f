/*
 * Contract for running an expression against an input and releasing a handle.
 */
package com.calvolia.service;

public abstract interface RegexEngine {
    public abstract Object find(String expression, Object input);

    public abstract void release(Object handle);
}

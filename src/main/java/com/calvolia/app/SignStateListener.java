/*
 * Receives the byte, from 0 to 3, that MSCVerify.processState reports.
 */
package com.calvolia.app;

public interface SignStateListener {
    void onSignState(byte state);
}

package com.calvolia.state;

/**
 * State of the message sync: busy is set when a received message could not be listed.
 */
public class SyncState {
    public static boolean busy = false;
}

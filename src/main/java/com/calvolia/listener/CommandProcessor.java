/*
 * Contract for handling commands, source requests and links; processCmd returns an integer result
 * for a command byte.
 */
package com.calvolia.listener;

public interface CommandProcessor {
    public abstract int processCmd(ReceiveListener listener, byte cmd, Object data);
    public abstract Object processSrc(byte type, Object source, String url, Object extra, ReceiveListener listener);

	public abstract void processHref(Object firstLayout);

}

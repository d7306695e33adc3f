/*
 * Receives a message as an integer code plus string text.
 */
package io.dcloud.core;

public interface MessageListener
{
	void onMessage(int what, String msg);
}

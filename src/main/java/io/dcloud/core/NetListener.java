/*
 * Receives network state changes and the response input stream.
 */
package io.dcloud.core;

import java.io.InputStream;

public interface NetListener {

	void onNetEvent(NetEvent netEvent);

	void onStream(InputStream in);
}

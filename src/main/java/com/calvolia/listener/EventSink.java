/*
 * Receives events for a RemoteImage, with arbitrary data and an integer state.
 */
package com.calvolia.listener;

import com.calvolia.widget.RemoteImage;

public interface EventSink {
    public void onEvent(RemoteImage image, Object data, int state);
}

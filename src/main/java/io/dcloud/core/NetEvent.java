/*
 * Network request states reported to listeners: init, begin, timeout, connected, error, handling
 * and pause.
 */
package io.dcloud.core;

public enum NetEvent {
	NET_INIT, NET_REQUEST_BEGIN, NET_TIMEOUT, NET_CONNECTED, NET_ERROR, NET_HANDLE_BEGIN, NET_HANDLE_ING, NET_HANDLE_END, NET_PAUSE,
}

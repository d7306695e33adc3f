/*
 * Names three app kinds: WEBVIEW, WEBAPP and RUNTIME.
 */
package io.dcloud.app;

public enum AppType {
	WEBVIEW, WEBAPP, RUNTIME
}

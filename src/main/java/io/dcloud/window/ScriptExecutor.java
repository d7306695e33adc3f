package io.dcloud.window;

/**
 * Runs a script for a page: the callback id, the page id and the script come from ScriptCallback.
 */
public interface ScriptExecutor {

	void execute(String callbackId, String pageId, String script);
}

/*
 * Script plugin contract: initialised with a handler and an id, executes named methods, and is
 * disposed by id.
 */
package io.dcloud.core;

public interface ScriptPlugin {

	void init(FeatureHandler featureHandler, String id);

	String execute(PageView webView, String method, String[] args);

	void dispose(String id);
}

/*
 * Unpacks a string array of callback id, id and script and passes them to ScriptExecutor.execute;
 * a non-array or shorter array throws.
 */
package io.dcloud.window;

import io.dcloud.adapter.util.Callback;

class ScriptCallback implements Callback {
	final ScriptExecutor handler;

	ScriptCallback(ScriptExecutor handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(Object param) {
		String[] str = (String[])param;
		String cbId = str[0];
		String id = str[1];
		String js = str[2];
		handler.execute(cbId, id, js);
	}
}

/*
 * Callback that receives an action code and a result object.
 */
package com.chat.bot;

public interface ResultListener {
	public void onResult(int action, Object param);

}

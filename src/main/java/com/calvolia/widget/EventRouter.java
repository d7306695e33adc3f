/*
 * Forwards every invoke call to the SearchAdapter it creates and always returns null. getResult
 * copies the adapter's current result into the public field and returns it.
 */
package com.calvolia.widget;

import com.calvolia.adapter.map.SearchAdapter;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Dispatcher;
import com.a.b.b.f;

public class EventRouter implements Dispatcher {
	public f result;
	public Object tag ;
	private SearchAdapter helper;

	public EventRouter() {
		helper = new SearchAdapter();

	}

	public f getResult() {
		this.result = helper.result;
		return this.result;
	}

	@Override
	public Object invoke(BackProcessor handler, String funcName, int arg2, Object args) {
		helper.dispatch(handler, funcName, arg2, args);
		return null;
	}

}

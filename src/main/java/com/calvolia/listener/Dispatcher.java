/*
 * Contract that invokes a named method on a BackProcessor for a page.
 */
package com.calvolia.listener;

public interface Dispatcher {
	Object invoke(BackProcessor jsi,String methodName,int pageId,Object extra);
}

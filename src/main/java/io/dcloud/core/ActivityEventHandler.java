/*
 * Callback that receives an activity event with its parameter and returns a boolean.
 */
package io.dcloud.core;

public interface ActivityEventHandler {


	 boolean handleEvent(ActivityEvent event, Object param);
}

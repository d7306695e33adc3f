/*
 * Listener told when it is attached to a feature context and when it is ready.
 */
package io.dcloud.core;

public interface LifecycleListener {

	void attach(FeatureContext fc);

	void ready(FeatureContext fc);
}

/*
 * Lifecycle contract: bind to a runtime, show, hide, destroy and report a state byte.
 */
package io.dcloud.core;

public interface RuntimeLifecycle {


	 void bind(AppRuntime page);


	 void onShow();


	 void onHide();


	 void onDestroy();


	 byte getState();
}

/*
 * Lifecycle object exposing its page view, view container, app config and feature handler.
 */
package io.dcloud.core;

import io.dcloud.adapter.view.WebViewContainer;

public interface AppRuntime extends RuntimeLifecycle {

	PageView getPageView();

	WebViewContainer getViewContainer();

	AppConfig getAppConfig();

	FeatureHandler getFeatureHandler();

}

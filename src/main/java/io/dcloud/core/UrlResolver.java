/*
 * Turns a relative URL into a full one, given a family and an app name.
 */
package io.dcloud.core;

public interface UrlResolver {
	public String resolveUrl(String family, String relativeUrl, String appName);
}

/*
 * Adds no members; it is a final, empty subclass of AppInfo.
 */
package io.dcloud.version;

import io.dcloud.adapter.util.AppInfo;

public final class VersionInfo extends AppInfo {
}

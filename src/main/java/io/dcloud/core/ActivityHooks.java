/*
 * Activity event handler that also receives pause, start, stop and permission notifications.
 */
package io.dcloud.core;

import android.content.Context;

public interface ActivityHooks extends ActivityEventHandler {

	void onPause();

	void onPermissions(final Context context, final String[] permissions);

	void onStart();

	void onStop();
}

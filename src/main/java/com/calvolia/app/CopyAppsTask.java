/*
 * Runs an app switch as a background callback: processBack passes both apps, the arguments and the
 * change flag to AppManager.enterApp with a final false, and returns null.
 */
package com.calvolia.app;

import com.calvolia.listener.BackProcessor;

final class CopyAppsTask implements BackProcessor {
	final MscApplication fromApp;
    final MscApplication toApp;
    final String[] args;
    final boolean hasAppChange;

    CopyAppsTask(MscApplication mscapplication, MscApplication mscapplication1, String[] as, boolean flag) {
        fromApp = mscapplication;
        toApp = mscapplication1;
        args = as;
        hasAppChange = flag;
    }

	@Override
	public Object processBack(Object data) {
        AppManager.enterApp(fromApp, toApp, args, hasAppChange, false);
        return null;
	}
}

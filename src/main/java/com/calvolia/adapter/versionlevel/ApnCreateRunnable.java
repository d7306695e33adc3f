package com.calvolia.adapter.versionlevel;

import android.content.Intent;
import android.provider.Settings;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.listener.BackProcessor;

/**
 * Posted by tryCreateApnAsync when the app quits on SDK 14 and later: the APN records cannot be
 * put back by the app, so the system's APN list is opened for the user, then the app finishes
 * (PlatformInfo.quit leaves that to this runnable).
 */
class ApnCreateRunnable implements BackProcessor {

    @Override
    public Object processBack(Object obj) {
        if (PlatformInfo.applicationInstance != null) {
            Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PlatformInfo.applicationInstance.startActivity(intent);
        }
        PlatformInfo.finishApplication();
        return null;
    }
}

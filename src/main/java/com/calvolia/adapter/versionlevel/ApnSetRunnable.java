package com.calvolia.adapter.versionlevel;

import android.content.Intent;
import android.provider.Settings;

import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.BackProcessor;

/**
 * Posted when the APN could not be switched from the app (SDK 14 and later): opens the system's
 * APN list so the user can choose the given APN.
 */
class ApnSetRunnable implements BackProcessor {
    final APNManager manager;
    final String title;

    ApnSetRunnable(APNManager manager, String title) {
        this.manager = manager;
        this.title = title;
    }

    @Override
    public Object processBack(Object obj) {
        MscLogger.log("NET", "select apn in settings: " + title);
        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.context.startActivity(intent);
        return null;
    }
}

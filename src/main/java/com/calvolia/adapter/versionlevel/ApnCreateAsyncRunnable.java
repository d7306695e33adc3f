package com.calvolia.adapter.versionlevel;

import android.content.ContentValues;

import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.BackProcessor;

/**
 * Posted by createApnAsync (SDK 14 and later): writes the APN record on the main thread and
 * reloads the list. The system accepts it only from a privileged app; a refusal is logged.
 */
class ApnCreateAsyncRunnable implements BackProcessor {
    final APNManager manager;
    final String title;
    final String apn;
    final String user;
    final String password;

    ApnCreateAsyncRunnable(APNManager manager, String title, String apn, String user, String password) {
        this.manager = manager;
        this.title = title;
        this.apn = apn;
        this.user = user;
        this.password = password;
    }

    @Override
    public Object processBack(Object obj) {
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("apn", apn);
        values.put("user", user);
        values.put("password", password);
        String operator = APNManager.networkOperator;
        if (operator != null && operator.length() > 4) {
            values.put("mcc", operator.substring(0, 3));
            values.put("mnc", operator.substring(3));
            values.put("numeric", operator);
        }
        try {
            manager.context.getContentResolver().insert(APNManager.CARRIERS_URI, values);
            manager.loadApnsByNumeric();
        } catch (Exception e) {
            MscLogger.log("NET", "apn " + title + " not created: " + e);
        }
        return null;
    }
}

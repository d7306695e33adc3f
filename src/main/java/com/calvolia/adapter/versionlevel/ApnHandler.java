package com.calvolia.adapter.versionlevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ends APNManager's wait for a pending network feature (connectApnGroup) as soon as the system
 * reports a connectivity change.
 */
class ApnHandler extends Handler {
    private final APNManager manager;
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                sendEmptyMessage(0);
            }
        }
    };

    ApnHandler(APNManager manager, Looper looper, Context context) {
        super(looper);
        this.manager = manager;
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, this);
    }

    @Override
    public void handleMessage(Message msg) {
        manager.releaseSemaphore();
    }

    void close() {
        context.unregisterReceiver(receiver);
    }
}

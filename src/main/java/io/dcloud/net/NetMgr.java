/*
 * Network feature handler. On construction it starts a NetMonitor, gets the shared connection and
 * download services, and registers a NetCheckReceiver for connectivity broadcasts. Calls for other
 * manager types are forwarded to the owner. The monitor is stopped on pause and replaced on
 * resume, and onRelease stops the monitor, disposes both services and unregisters the receiver.
 */
package io.dcloud.net;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.dcloud.core.ActivityEvent;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.ManagerType;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.net.monitor.NetMonitor;

public class NetMgr extends FeatureHandler {
    NetCheckReceiver receiver = null;
    NetMonitor netMonitor = null;

    ConnectionService connectionService;

    DownloadManager downloadManager;

    public NetMgr(FeatureContext featureContext) {
        super(featureContext, "netmgr", ManagerType.NetMgr);

        initMonitor();

        connectionService = ConnectionService.getInstance();
        downloadManager = DownloadManager.getInstance();

        receiver = new NetCheckReceiver(this);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public Object dispatch(ManagerType type, int methodID, Object args) {
        Object result = null;
        try {
            // Calls for NetMgr's own type fall through and return null; only calls for other types
            // are forwarded.
            if (!isType(type)) {
                result = owner.invoke(type, methodID, args);
                return result;
            }
        } catch (Throwable t) {
            // An error from the forwarded call is logged, and the method then returns null.
            FileLogger.warn("NetMgr.processEvent", t);
        }
        return result;
    }

    protected void initMonitor() {
        netMonitor = new NetMonitor(context, this);
        netMonitor.startMonitoring();
    }

    @Override
    public void handleEvent(ActivityEvent event, Object args) {

        if (event == ActivityEvent.onPause) {
            if (netMonitor != null) {
                netMonitor.stopMonitoring();
                netMonitor = null;
            }
        } else if (event == ActivityEvent.onResume) {
            // A monitor that is still running is stopped first, so two monitors never run at once.
            if (netMonitor != null) {
                netMonitor.stopMonitoring();
                netMonitor = null;
            }
            netMonitor = new NetMonitor(context, this);
            netMonitor.startMonitoring();
        }

    }

    @Override
    public void onRelease() {
        if (netMonitor != null) {
            netMonitor.stopMonitoring();
        }

        if (connectionService != null) {
            connectionService.dispose();
        }

        if (downloadManager != null) {
            // Disposing clears the DownloadManager instance, so a later NetMgr gets a new one with
            // its own worker.
            downloadManager.dispose();
        }

        // The receiver is registered in the constructor. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so this must run only once per NetMgr.
        context.unregisterReceiver(receiver);
    }
}

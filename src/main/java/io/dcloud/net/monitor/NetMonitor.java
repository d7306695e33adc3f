package io.dcloud.net.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import io.dcloud.adapter.util.DataUtil;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.common.Constants;
import io.dcloud.common.StringUtils;
import io.dcloud.core.ActivityEvent;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.ManagerType;

/**
 * Watches the default network while the Activity is in front and reports a changed network type
 * to the apps, as NetCheckReceiver does for connectivity broadcasts.
 */
public class NetMonitor extends ConnectivityManager.NetworkCallback {
    final Context context;
    final FeatureHandler handler;
    boolean monitoring = false;

    public NetMonitor(Context context, FeatureHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startMonitoring() {
        if (!monitoring) {
            connectivity().registerDefaultNetworkCallback(this);
            monitoring = true;
        }
    }

    public void stopMonitoring() {
        if (monitoring) {
            connectivity().unregisterNetworkCallback(this);
            monitoring = false;
        }
    }

    @Override
    public void onAvailable(Network network) {
        report();
    }

    @Override
    public void onLost(Network network) {
        report();
    }

    /**
     * Only a type other than the last one reported goes out.
     */
    void report() {
        String type = NetworkUtils.getNetworkType();
        if (!StringUtils.isEqual(DataUtil.getValue(Constants.dataStore, "last_notify_net_type"), type)) {
            DataUtil.putValue(Constants.dataStore, "last_notify_net_type", type);
            handler.dispatch(ManagerType.AppMgr, 1, new Object[] { ActivityEvent.onDeviceNetChanged, null });
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}

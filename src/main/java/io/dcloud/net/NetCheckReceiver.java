/*
 * Broadcast receiver that tells the app manager when the network type changes. It keeps the last
 * reported type in the data store so it can drop broadcasts where the type stayed the same.
 */
package io.dcloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import io.dcloud.adapter.util.DataUtil;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.common.Constants;
import io.dcloud.common.StringUtils;
import io.dcloud.core.ActivityEvent;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.ManagerType;

public class NetCheckReceiver extends BroadcastReceiver {

    FeatureHandler module = null;

    NetCheckReceiver(FeatureHandler module) {
        this.module = module;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			String last = DataUtil.getValue(Constants.dataStore,"last_notify_net_type");
			String curNetType  = NetworkUtils.getNetworkType();
			// A connectivity broadcast can arrive without any change of type, and equal values end
			// here without notifying.
			if (StringUtils.isEqual(last, curNetType)) {
				return;
			}
			FileLogger.debug("NetCheckReceiver", "netchange last_net_type:" + last + ";cur_net_type:" + curNetType);
			// The type is stored before dispatching, so the next broadcast compares against it.
			DataUtil.putValue(Constants.dataStore, "last_notify_net_type",curNetType);
			// The module is the NetMgr that created this receiver. Its dispatch forwards this
			// AppMgr call to its owner.
			module.dispatch(ManagerType.AppMgr,1,new Object[]{ActivityEvent.onDeviceNetChanged, null});
		}
	}
	
}

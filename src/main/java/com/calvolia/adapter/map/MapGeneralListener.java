/*
 * Receives the Baidu map SDK's network and permission callbacks and writes a fixed debug message
 * for each, without passing on the error code.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.MKGeneralListener;
import com.calvolia.adapter.MscLogger;

final class MapGeneralListener implements MKGeneralListener {
    
    @Override
    public void onGetNetworkState(int iError) {
            MscLogger.logDebug("DHMapView:地图网络错误！！请检查网络连接");
    }

    @Override
    public void onGetPermissionState(int iError){
            MscLogger.logDebug("DHMapView:地图授权错误！！请检查KEY");
    }
}

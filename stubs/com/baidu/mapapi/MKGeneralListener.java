// Stand-in for the Baidu map SDK's listener for the manager's network and key state.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}

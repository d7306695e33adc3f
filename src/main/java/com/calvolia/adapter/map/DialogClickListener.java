/*
 * Dialog click listener that calls BaiduGpsManager.openSettings for whichever button was pressed.
 */
package com.calvolia.adapter.map;

import android.content.DialogInterface;

import com.calvolia.adapter.gps.BaiduGpsManager;

class DialogClickListener implements DialogInterface.OnClickListener{

    final BaiduMapView owner;

    DialogClickListener(BaiduMapView baiduMapView) {
    	this.owner = baiduMapView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BaiduGpsManager.openSettings();
	}
}

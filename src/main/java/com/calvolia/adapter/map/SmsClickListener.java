/*
 * Passes an "sms:" URI built from the tapped marker's phone number to PlatformUtil.openUrlOrDial;
 * MarkerOverlay.onTap attaches it to the SMS button.
 */
package com.calvolia.adapter.map;

import android.view.View;

import com.calvolia.adapter.PlatformUtil;

class SmsClickListener implements View.OnClickListener {

    final MarkerOverlay owner;

    final MarkerItem marker;

    SmsClickListener(MarkerOverlay owner, MarkerItem marker) {
        this.owner=owner;
        this.marker=marker;
    }

    @Override
    public void onClick(View v) {
        PlatformUtil.openUrlOrDial("sms:"+marker.phone);
    }
}

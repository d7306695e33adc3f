/*
 * Passes a "tel:" URI built from the tapped marker's phone number to PlatformUtil.openUrlOrDial;
 * MarkerOverlay.onTap attaches it to the call button.
 */
package com.calvolia.adapter.map;

import android.view.View;

import com.calvolia.adapter.PlatformUtil;

class PhoneClickListener implements View.OnClickListener {

    final MarkerOverlay owner;

    final MarkerItem marker;

    PhoneClickListener(MarkerOverlay owner, MarkerItem marker) {
        this.owner=owner;
        this.marker=marker;
    }

    @Override
    public void onClick(View v) {
        PlatformUtil.openUrlOrDial("tel:"+marker.phone);
    }
}

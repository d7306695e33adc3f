/*
 * Forwards a long press on the info window to the page config as an "onLongClick" event for the
 * marker's key. It returns true, so the press is consumed and no click follows.
 */
package com.calvolia.adapter.map;

import android.view.View;

class MarkerLongClickListener implements View.OnLongClickListener {

    final MarkerOverlay owner;

    final MarkerItem marker;

    MarkerLongClickListener(MarkerOverlay owner, MarkerItem marker) {
        this.owner=owner;
        this.marker=marker;
    }

    @Override
    public boolean onLongClick(View v) {
        if(marker.key!=null) {
            owner.owner.config.handleOverlayEvent(marker.key, "onLongClick");
        }
        return true;
    }
}

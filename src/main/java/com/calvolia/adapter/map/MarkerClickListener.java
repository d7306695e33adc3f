/*
 * Forwards a click on the info window to the page config as an "onClick" event for the tapped
 * marker's key; a marker without a key is ignored.
 */
package com.calvolia.adapter.map;

import android.view.View;

class MarkerClickListener implements View.OnClickListener {

    final MarkerOverlay owner;

    final MarkerItem marker;

    MarkerClickListener(MarkerOverlay owner, MarkerItem marker){
       this.owner=owner;
       this.marker=marker;
    }

    @Override
    public void onClick(View v) {
        if(marker.key!=null) {
            owner.owner.config.handleOverlayEvent(marker.key, "onClick");
        }
    }
}

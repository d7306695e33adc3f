/*
 * Back-processing callback that removes the platform handler registered under "refresh" and
 * returns Boolean.FALSE.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;

class RefreshHandler implements BackProcessor {

    final LocationObject owner;

    RefreshHandler(LocationObject owner) {
        this.owner = owner;
    }

    public Object processBack(Object obj_) {
        PlatformUtil.removeHandler("refresh");
        return Boolean.FALSE;
    }
}

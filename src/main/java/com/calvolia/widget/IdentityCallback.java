/*
 * Back processor that hands back its argument unchanged, including null.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

final class IdentityCallback implements BackProcessor {
    @Override
    public Object processBack(Object obj) {
        return obj;
    }
}

/*
 * Hides the message box on every click and starts the app named by appId only when both boolean
 * flags given to the constructor were true.
 */
package com.calvolia.app;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

final class ComponentClickHandler implements ComponentClickListener {
    final MessageBox boxA;
    final boolean boxB;
    final boolean boxC;
    final String appId;

    ComponentClickHandler(MessageBox boxA, boolean boxB, boolean boxC, String appId) {
        this.boxA = boxA;
        this.boxB = boxB;
        this.boxC = boxC;
        this.appId = appId;
    }
	@Override
	public void componentClick(AbstractComponent src, int x, int y, int key) {
        boxA.hide();
        if (boxB && boxC) {
            AppManager.startApp(appId, (String [])null, true);
        }
	}
}

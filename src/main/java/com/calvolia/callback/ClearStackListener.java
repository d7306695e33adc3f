/*
 * Click handler that hides the page queue and asks UiManager to switch frames between the two
 * stored page stacks or exit. When that call returns true and the current app's page history
 * exists and is empty, the app is closed.
 */
package com.calvolia.callback;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.UiManager;

import java.util.Stack;

class ClearStackListener implements ComponentClickListener {
    final MscCore owner;
    final Stack pageStack;
    final BasePage pageView;
    final Stack backStack;
    final BasePage backView;

    ClearStackListener(MscCore mscCore, Stack stack, BasePage basePage, Stack stack2, BasePage basePage2) {
        this.owner = mscCore;
        this.pageStack = stack;
        this.pageView = basePage;
        this.backStack = stack2;
        this.backView = basePage2;
    }

    @Override
    public void componentClick(AbstractComponent component, int componentId, int param, int param2) {
        MscCore.uiManager.pageQueue.hide();
        MscApplication mscApplication = MscCore.appListManager.currentApp;
        // The switch call is the first operand, so it runs on every click; the remaining checks
        // only decide whether the app is closed afterwards.
        if (UiManager.switchFrameOrExit(this.pageStack, this.pageView, this.backStack, this.backView, false) && mscApplication != null && mscApplication.pageHistory() != null && mscApplication.pageHistory().size() == 0) {
            AppManager.closeApp(mscApplication);
        }
    }
}

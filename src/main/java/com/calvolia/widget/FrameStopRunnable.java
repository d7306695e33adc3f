/*
 * Finishes a page transition for a manager, reading its pending page, action name and action type.
 * Type 3 closes the pending page. Type 2 releases the frame, then closes the page for a "_self"
 * target or a welcome page, or for "_blank" dispatches the transition to the pending page or to
 * the one before it. The manager's state is then cleared and the elapsed time logged, and the
 * finally block re-lays out and turns the event lock off even when a step throws.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.app.AppManager;
import com.calvolia.runtime.ImageCache;
import com.calvolia.runtime.StringUtil;

class FrameStopRunnable implements Runnable {

	final DazzleManager manager;

	FrameStopRunnable(DazzleManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			long currentTime = System.currentTimeMillis();
			BasePage activePage = manager.pendingTarget;
			String tarName = manager.actionName;
			byte transitionType = activePage.transitionType;
			if(manager.actionType == 3) {
                activePage.dispatchEvent(transitionType);
                activePage.dispose();
                // The previous page's layout is refreshed only without the disk cache, and a null
                // previous page is skipped.
                if(!ImageCache.usesDiskCache()){
                    BasePage previousPage = AppManager.getPreviousPage(manager.actionTarget);
                    if(previousPage != null) {
                        previousPage.refreshLayout();
                    }
                }
			} else if(manager.actionType == 2) {
				FrameManager.releaseFrame(manager.actionTarget);
				if(StringUtil.isTarget(tarName, "_self") || activePage instanceof WelcomePage) {
                    activePage.dispatchEvent(transitionType);
                    activePage.dispose();
                    if(!ImageCache.usesDiskCache()){
                        BasePage previousPage = AppManager.getPreviousPage(manager.actionTarget);
                        if(previousPage != null) {
                            previousPage.refreshLayout();
                        }
                    }
				} else if(StringUtil.isTarget(tarName, "_blank")) {
                    if(ImageCache.usesDiskCache()){
                        activePage.dispatchEvent(transitionType);
                    } else {
                        BasePage previousPage = AppManager.getPreviousPage(activePage);
                        if(previousPage != null) {
                            previousPage.dispatchEvent(transitionType);
                        }
                    }
				}
			}
			manager.clearInstance();
			MscLogger.log("msc", (new StringBuilder()).append("onDazzleStop usetime=").append(System.currentTimeMillis() - currentTime).toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.handleRelayout();
			LockEventManager.setLockEvent(false);
		}
	}
}

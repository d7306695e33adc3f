/*
 * Completes a showWindow request by writing the returned window into the script argument slot. It
 * then removes the showWindow handler, unlocks the window and clears the global event lock.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.LockEventManager;

class ShowWindowCallback implements BackProcessor
{
    final WindowObject window;
    final com.a.b.b.f args;
    final int index;

    ShowWindowCallback(WindowObject window, com.a.b.b.f args, int index)
    {
        this.window = window;
        this.args = args;
        this.index = index;
    }

    public Object processBack(Object obj)
    {
        if (obj != null)
        {
          // A non-null result is cast to WindowObject only for the debug log.
          MscLogger.logDebug("dhs_window ID_SHOW_WINDOW:"+((WindowObject) obj).windowId);
        }
        args.a(index, obj);
        PlatformUtil.removeHandler("showWindow");
        window.windowUnLock("ID_SHOW_WINDOW");
        LockEventManager.setLockEvent(false);
        return null;
    }
}

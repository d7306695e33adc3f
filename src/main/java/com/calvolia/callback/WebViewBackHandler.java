/*
 * Back handler for a web view frame. It hides the current frame when that frame's transition type
 * is 13, or when the target is anything but "_blank" (case ignored). It then removes the
 * "selfHttpWebView" handler and returns null.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.UiManager;

class WebViewBackHandler
        implements BackProcessor
{
    final MscCore core;
    final String target;

    WebViewBackHandler(MscCore core, String target)
    {
        this.core = core;
        this.target = target;
    }

    @Override
    public Object processBack(Object result)
    {
        if (UiManager.getCurrentFrame().transitionType == 13)
            UiManager.setCurrentVisibility(false, false);
        // The two checks are independent, so when both hold, setCurrentVisibility runs twice with
        // the same arguments.
        if (!StringUtil.equalsIgnoreCase("_blank", this.target))
            UiManager.setCurrentVisibility(false, false);
        PlatformUtil.removeHandler("selfHttpWebView");
        return null;
    }
}

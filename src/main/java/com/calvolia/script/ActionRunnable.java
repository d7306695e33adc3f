/*
 * Runs a stored script string against a component on whichever thread executes it, initializing
 * the string utilities first and printing any Throwable instead of letting it escape.
 */
package com.calvolia.script;

import com.calvolia.runtime.StringUtil;

final class ActionRunnable implements Runnable
{
    final String script;
    final Object component;

    ActionRunnable(String string, Object component_)
    {
        script = string;
        component = component_;
    }

    public void run()
    {
        try
        {
            StringUtil.ensureInitialized();
            ScriptBridge.executeScript(script,component);
        }
        catch (Throwable t)
        {
        	StringUtil.ensureInitialized();
            t.printStackTrace();
        }
    }
}

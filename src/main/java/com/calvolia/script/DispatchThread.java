/*
 * Runs one script event dispatch on a separate thread, passing the stored script, component, event
 * type and task id unchanged to ScriptHelper.dispatchEvent.
 */
package com.calvolia.script;

final class DispatchThread extends Thread
{
    final Object script;
    final Object component;
    final int type;
    final Object taskId;
    
    DispatchThread(Object script, Object component, int type, Object taskId)
    {
        super();
    	this.script = script;
    	this.component = component;
    	this.type = type;
    	this.taskId = taskId;
    }

    public void run()
    {
        ScriptHelper.dispatchEvent(script, component, type, taskId);
    }
}

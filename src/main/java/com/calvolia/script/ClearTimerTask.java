/*
 * Timer task that runs a script function through the window, then removes its task id from the
 * window's records.
 */
package com.calvolia.script;

import com.a.b.b.c_2;

import java.util.TimerTask;

class ClearTimerTask extends TimerTask
{
    final WindowObject window;
    final c_2 function;
    final Object taskId;

    ClearTimerTask(WindowObject window, c_2 function, Object taskId)
    {
        this.window = window;
        this.function = function;
        this.taskId = taskId;
    }

    public void run()
    {
        window.executeTimerTask(function);
        window.clearTask(taskId);
    }
}

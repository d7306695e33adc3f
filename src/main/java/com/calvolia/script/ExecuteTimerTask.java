/*
 * Timer task that runs a script function through the window each time it fires, without clearing
 * any task id.
 */
package com.calvolia.script;

import com.a.b.b.c_2;

import java.util.TimerTask;

class ExecuteTimerTask extends TimerTask
{
    final WindowObject window;
    final c_2 function;

    ExecuteTimerTask(WindowObject window, c_2 function)
    {
        this.window = window;
        this.function = function;
    }

    public void run()
    {
        window.executeTimerTask(function);
    }
}

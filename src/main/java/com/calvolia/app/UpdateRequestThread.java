/*
 * Queues the update prompt load through AppManager.uiManager for the handler's owner, off the
 * caller's thread.
 */
package com.calvolia.app;

import com.calvolia.display.Strings;

class UpdateRequestThread extends Thread
{
	final StateHandler task;

    UpdateRequestThread(StateHandler requestTask)
    {
        task = requestTask;
    }

    public void run()
    {
        AppManager.uiManager.enqueueLoad(Strings.updatePrompt, true, task.owner, (byte)1, false);
    }
}

/*
 * Holds one lazily created shared instance that hands NetTasks to its own TaskManager, whose
 * worker thread starts with the first getInstance call.
 */
package io.dcloud.net;

import io.dcloud.adapter.util.FileLogger;

public class DownloadManager {
    private static DownloadManager instance;
    private TaskManager taskManager;

    private DownloadManager() {
        taskManager = new TaskManager();
        taskManager.startWorker();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    public void addTask(NetTask task) {
        taskManager.addTask(task);
    }

    public void dispose() {
        FileLogger.debug("DownloadMgr: dispose");
        taskManager.dispose();

        // Clearing the instance makes the next getInstance build a fresh TaskManager and worker
        // instead of returning the disposed one.
        instance = null;
    }
}

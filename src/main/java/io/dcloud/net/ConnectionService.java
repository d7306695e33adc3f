/*
 * Holds one lazily created shared instance. Building it makes a TaskManager and starts that
 * manager's worker thread, so the first getInstance call starts the thread.
 */
package io.dcloud.net;

public class ConnectionService {
    private static ConnectionService instance;
    private TaskManager taskManager;

    private ConnectionService() {
        taskManager = new TaskManager();
        taskManager.startWorker();
    }

    public static ConnectionService getInstance() {
        if (instance == null) {
            instance = new ConnectionService();
        }

        return instance;
    }

    public void dispose() {

    }
}

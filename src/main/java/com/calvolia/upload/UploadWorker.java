/*
 * Scheduled work that moves pending uploads into dispatch, limited by the manager's concurrency.
 * On each run it scans the manager's pendingTasks, skips entries that are not UploadTask or whose
 * state is negative, and dispatches tasks not already active. A task whose dispatch succeeds is
 * added to activeTasks, and handleRequestState removes it later. An empty queue or an already
 * active task makes the run sleep for 500 ms.
 */
package com.calvolia.upload;

import com.calvolia.adapter.MscLogger;
import com.calvolia.runtime.Task;
import com.calvolia.script.UploadTask;

final class UploadWorker implements Task {

    final UploadManager manager;

    UploadWorker(UploadManager host) {
        this.manager = host;
    }

    @Override
    public synchronized void excute() {
        try {
            int schedulableCount = 0;
            int currentTaskCount = manager.pendingTasks.size();
            if (currentTaskCount == 0) {
                Thread.sleep(500);
            } else {
                for (int i = 0; i < currentTaskCount; i++) {
                    if (manager.pendingTasks.elementAt(i) == null ||
                            !(manager.pendingTasks.elementAt(i) instanceof UploadTask)) {
                        continue;
                    }
                    UploadTask task = (UploadTask) manager.pendingTasks.
                            elementAt(i);
                    if (task != null) {
                        if (task.getState() < 0) {
                            continue;
                        }
                        schedulableCount++;
                        // Example with concurrency 1: the first task with a state of 0 or more
                        // gets count 1 and may be dispatched, while later ones reach counts of 2
                        // or more and are skipped on this run.
                        if (!(manager.activeTasks.size() <=
                              manager.concurrency &&
                              schedulableCount <=
                              manager.concurrency)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    if (!manager.activeTasks.contains(task)) {
                        boolean executed = manager.dispatchRequest(
                                task.getRequest());
                        if (executed) {
                            manager.activeTasks.addElement(task);
                        }
                    } else {
                        // An eligible task that is still awaiting its reply makes the run sleep
                        // for 500 ms before the scan goes on.
                        Thread.sleep(500);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logDebug("Uploader Excute exception " + e.getMessage());
        }
    }
}

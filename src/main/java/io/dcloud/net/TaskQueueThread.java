/*
 * Worker loop that polls every 100 ms while the manager's worker field is set. Whenever fewer than
 * five tasks run, it moves the head of the waiting list to the running list and starts it.
 * Clearing the worker field ends the loop.
 */
package io.dcloud.net;

class TaskQueueThread extends Thread {
    final TaskManager taskManager;

    TaskQueueThread(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The field is checked on each pass, so the null set by dispose takes effect
                // within one sleep.
                while (this.taskManager.worker != null) {
                    if (this.taskManager.waitingTasks.isEmpty()) {
                        Thread.sleep(100L);
                        continue;
                    }
                    synchronized (this.taskManager.runningTasks) {
                        // at most five tasks run at the same time
                        if (this.taskManager.runningTasks.size() < 5) {
                            synchronized (this.taskManager.waitingTasks) {
                                // Index 0 holds the lowest priority value, because addTask keeps
                                // the list sorted ascending.
                                NetTask task = (NetTask) this.taskManager.waitingTasks.get(0);
                                this.taskManager.runningTasks.add(task);
                                this.taskManager.waitingTasks.remove(task);
                                this.taskManager.runTask(task);
                            }
                        }
                    }
                }
                return;
            } catch (Exception e) {
                // Any exception, including one from runTask, is printed, and the outer loop then
                // resumes polling.
                e.printStackTrace();
            }
        }
    }
}

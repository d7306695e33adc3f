/*
 * Keeps two task lists: waiting, sorted by priority, and running. A TaskQueueThread started by
 * startWorker moves tasks from waiting to running and starts them while fewer than five run.
 * addTask and removeTask lock the waiting list while changing it. dispose stops the worker loop
 * and releases every waiting and running task.
 */
package io.dcloud.net;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class TaskManager {
    private final int          maxConcurrent = 5;
    protected     LinkedList   waitingTasks;
    protected     LinkedList   runningTasks;
    protected     Thread       worker;
    private       TaskComparator comparator = new TaskComparator(this);

    public TaskManager() {
        waitingTasks = new LinkedList();
        runningTasks = new LinkedList();
    }

    public void startWorker() {
        worker = new TaskQueueThread(this);
        worker.start();
    }

    /**
     * Queues the task in priority order; the worker starts it when fewer than five run.
     */
    public void addTask(NetTask task) {
        synchronized (waitingTasks) {
            waitingTasks.add(task);
            // Collections.sort is stable, so tasks with equal priority keep the order they were
            // added in.
            Collections.sort(waitingTasks, comparator);
        }
    }

    protected void runTask(NetTask task) {
        // The back-reference is set before start, so the running task can reach this manager.
        task.taskManager = this;
        task.start();
    }

    public void dispose() {
        // Ends the worker's loop (see TaskQueueThread).
        worker = null;
        if (runningTasks != null && runningTasks.size() > 0) {
            Iterator iter = runningTasks.iterator();
            while (iter.hasNext()) {
                NetTask task = (NetTask) iter.next();
                task.release();
            }
            runningTasks.clear();
            // A list is nulled only when it held tasks; an empty list is left in place.
            runningTasks = null;
        }

        if (waitingTasks != null && waitingTasks.size() > 0) {
            Iterator iter = waitingTasks.iterator();
            while (iter.hasNext()) {
                NetTask task = (NetTask) iter.next();
                task.release();
            }
            waitingTasks.clear();
            waitingTasks = null;
        }
    }

    /**
     * Takes the task off whichever list holds it, then cancels it in every case.
     */
    synchronized public void removeTask(NetTask task) {
        synchronized (waitingTasks) {
            if (waitingTasks.contains(task)) {
                waitingTasks.remove(task);
            }

            if (runningTasks.contains(task)) {
                runningTasks.remove(task);
            }
        }

        task.cancel();
    }

}

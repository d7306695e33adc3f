/*
 * Orders NetTasks by ascending priority value for sorting the waiting queue. For example,
 * priorities 1 and 3 give -2, so the priority-1 task sorts first.
 */
package io.dcloud.net;

import java.util.Comparator;

class TaskComparator implements Comparator {
    final TaskManager taskManager;

    TaskComparator(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public int compareTasks(NetTask first, NetTask second) {
        return first.priority - second.priority;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareTasks((NetTask) o1, (NetTask) o2);
    }
}

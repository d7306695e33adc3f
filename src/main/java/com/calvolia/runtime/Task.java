/*
 * A single-method callback interface; TaskRunner calls excute on each queued task.
 */
package com.calvolia.runtime;

public interface Task {
    /**
     * 执行任务
     */
    public void excute();
}

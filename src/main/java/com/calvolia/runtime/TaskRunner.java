/*
 * A background thread that loops while the owning DrawableCache's running flag is true. Each pass
 * sleeps for the owner's interval, then calls excute on every queued Task and logs any Throwable,
 * so one failing task does not stop the others. After each pass it updates DrawableCache.now and
 * calls StringUtil.refresh when more than ten minutes have passed since the last refresh.
 */
package com.calvolia.runtime;

import com.calvolia.adapter.MscLogger;

class TaskRunner extends Thread {
    final DrawableCache owner;

    TaskRunner(DrawableCache parent) {
        this.owner = parent;
    }

    @Override
    public void run() {

        while (owner.running) {
            try {
                Thread.sleep(owner.interval);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            Task task;
            if (owner.tasks != null && !owner.tasks.isEmpty()) {
                // The size is re-read on every iteration, so tasks added during a pass also run in
                // that pass.
                for (int i = 0; i < owner.tasks.size(); i++) {
                    try {
                        task = (Task) owner.tasks.elementAt(i);
                        if (task != null) {
                            task.excute();
                        }
                    } catch (Throwable e) {
                        MscLogger.logException(e);
                    }
                }
            }

            DrawableCache.now = System.currentTimeMillis();
            if ((DrawableCache.now - DrawableCache.lastRefresh) > 600000L) {
                DrawableCache.lastRefresh = DrawableCache.now;
                StringUtil.refresh();
            }
        }
    }

}

/*
 * Steps the owning cell with dragSecondary and posts it synchronously until velocity is zero and
 * settled is true; any exception ends the loop.
 */
package com.calvolia.widget;

class RepaintThread extends Thread {
    final CalendarDayCell owner;

    RepaintThread(final CalendarDayCell owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (this.owner.velocity != 0 || !this.owner.settled) {
            try {
                this.owner.dragSecondary();
                // A negative velocity on a settled cell steps without the 20 ms pause.
                if (this.owner.velocity > 0 || !this.owner.settled) {
                    Thread.sleep(20L);
                }
                LockEventManager.postEventSync(this.owner);
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
    }
}

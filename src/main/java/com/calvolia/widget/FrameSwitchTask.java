/*
 * When the given frame has been closed, picks the frame to go back to and starts
 * FrameManager.backTransition. Otherwise it only releases the event lock.
 */
package com.calvolia.widget;

import com.calvolia.app.AppManager;
import com.calvolia.runtime.StringUtil;

import java.util.Stack;

final class FrameSwitchTask implements Runnable {
    final BasePage frame;
    final Stack stack;

    FrameSwitchTask(BasePage _frame, Stack _stack) {
        this.frame = _frame;
        this.stack = _stack;
    }

    @Override
    public void run() {
        if (UiManager.isFrameClosed(frame)) {
            Stack stack = AppManager.getActiveStack();
            BasePage lastFrame = null;
            // When the active stack matches the saved one, the entry just below its top is used,
            // which needs at least two entries. Otherwise the top of the active stack is used, or
            // null if it is empty.
            if (StringUtil.isSameStack(stack, this.stack)) {
                lastFrame = (BasePage) stack.elementAt(stack.size() - 2);
            } else {
                if (stack == null || stack.isEmpty()) {
                    lastFrame = null;
                } else {
                    lastFrame = (BasePage) stack.peek();
                }
            }

            FrameManager.backTransition(this.stack, frame, stack, lastFrame,
                    false);
        } else {
            // 解除事件锁定
            LockEventManager.setLockEvent(false);
        }
    }
}

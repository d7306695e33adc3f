/*
 * A singleton Task that blinks the waiting text while the home screen has reason to wait. For
 * three ticks in every ten it shows the text, provided there are unread items with no refresh
 * pending or a download is busy; if neither holds, it stops itself. On the other ticks it blanks
 * the text. Every tick requests a repaint.
 */
package com.calvolia.widget;

import com.calvolia.display.Strings;
import com.calvolia.download.DownloadManager;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Task;

/**
 * 首页等待专用计时器，间隔刷新提示文字，条件不再满足时关闭自身
 * 
 */
public class IdleTask implements Task {

	String text;

	RemoteImage document;

	private static IdleTask instance;

	int counter = 0;

	public boolean running;

	private String defaultText = Strings.waitingText;

	private IdleTask() {
		super();
		this.text = defaultText;
	}

	public static IdleTask getInstance() {
		if (null == instance) {
			instance = new IdleTask();
		}
		return instance;
	}

	/**
	 * Starts the timer: registers with DrawableCache's ticking tasks unless it already runs. The
	 * count restarts, so the text shows on the first tick.
	 */
	public void start() {
		if (!running) {
			counter = 0;
			running = true;
			DrawableCache.getInstance().addTask(this);
		}
	}

	/**
	 * 停止计时器
	 */
	public void stop() {
		// Removal runs even when the task is not running.
		DrawableCache.getInstance().removeTask(this);
		running = false;
	}

	@Override
	public void excute() {
		counter++;

		// With counter values 1 and 2 shown, 3 to 9 blank, and 10, 11 and 12 shown again, the text
		// is visible 3 ticks out of every 10.
		if (counter % 10 == 0 || counter % 10 == 1 || counter % 10 == 2) {// 间隔停显示
			if ((InfoCenterScreen.unreadCount != 0 && !InfoCenterScreen.refreshPending || DownloadManager.busy)) {
        if (InfoCenterScreen.unreadCount == 1) 
          text = defaultText;
        else {
          text = defaultText;
        }
      }
			else {
				// The counter is reset here, and start resets it again on restart.
				counter = 0;
				stop();
			}
		}
		else {

			document = null;
			text = "";
		}
		LockEventManager.markRepaint();
	}
}

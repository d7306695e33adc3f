/*
 * Every 100 ms, moves the label's scroll offset by step in the current direction, wraps it at the
 * end of its range, and posts a synchronous redraw event. Only isRunning ends the loop, and a busy
 * round skips the move and the event.
 */
package com.calvolia.widget;

/**
 * 文字自动滚动的线程，按滚动方向更新偏移量并提交刷新事件
 *
 */
class AutoScrollThread extends Thread {
	final SlidingLabel screen;
	
	AutoScrollThread(SlidingLabel label) {
		super();
		this.screen = label;
	}
	
	public void run() {
		// Loops until isRunning turns false, taking one step per 100 ms. Busy rounds only wait.
		while(screen.isRunning()) {
			try {
				if(screen.isBusy()){// 忙时跳过本轮处理
					Thread.sleep(100);
					continue;
				}
				// The direction is read again on each tick, and an unknown value moves nothing but
				// still posts the event.
				if ("left".equals(screen.getDirection())) {
					screen.scrollOffsetX += screen.step;
					if (screen.isSlideEnabled()) {
						// In slide mode, with offsetX 50, slideGap 20 and step 5, the offset goes
						// from 70 to 75 and then resets to 0.
						if (screen.scrollOffsetX > (screen.offsetX + screen.slideGap)) {
							screen.scrollOffsetX = 0;
						}
					}
					else {
						// Without slide mode, passing offsetX restarts the offset at minus the
						// inner width.
						if (screen.scrollOffsetX > screen.offsetX) { //表示滚动到尽头，需要从开头继续执行
							screen.scrollOffsetX = - (screen.getInnerWidth());
						}
					}
				}
				else if ("right".equals(screen.getDirection())) {
					screen.scrollOffsetX -= screen.step;
					if (screen.isSlideEnabled()) {
						// Rightward scrolling mirrors the leftward case with the signs reversed.
						if (screen.scrollOffsetX < -(screen.offsetX + screen.slideGap)) {
							screen.scrollOffsetX = 0;
						}
					}
					else {
						if (screen.scrollOffsetX < - (screen.getInnerWidth())) { //表示滚动到尽头，需要从开头继续执行
							screen.scrollOffsetX = screen.offsetX;
						}
					}
				}
				else if ("up".equals(screen.getDirection())) {
					// Vertical scrolling always wraps at offsetY plus slideGap, whatever
					// isSlideEnabled returns.
					screen.scrollOffsetY += screen.step;
					if ((screen.scrollOffsetY) > (screen.offsetY + screen.slideGap)) {
						screen.scrollOffsetY = 0;
					}
				}
				else if ("down".equals(screen.getDirection())) {
					screen.scrollOffsetY -= screen.step;
					if ((screen.scrollOffsetY) < -(screen.offsetY + screen.slideGap)) {
						screen.scrollOffsetY = 0;
					}
				}
				
				if (screen != null) {
					LockEventManager.postEventSync(screen);
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop continues. Only isRunning stops the
				// thread.
				e.printStackTrace();
			}
		}
	}
}

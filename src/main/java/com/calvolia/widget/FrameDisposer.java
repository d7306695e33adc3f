/*
 * On its own thread, disposes the given frame as a BasePage, but only if it is not the current
 * frame at that moment.
 */
package com.calvolia.widget;

/**
 * 画面的回收线程，画面不是当前画面时释放
 */
final class FrameDisposer extends Thread {
	final Object frame;
	
	/**
	 * @param frame 需要回收的画面
	 */
	FrameDisposer(Object frame) {
		super();
		this.frame = frame;
	}
	
	public void run() {
		if(!frame.equals(FrameManager.getCurrentFrame())){
			((BasePage)frame).dispose();
		}
	}
}

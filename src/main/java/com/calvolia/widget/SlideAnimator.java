/*
 * A component that draws a square window onto a wide strip image, offset by currentPos, and moves
 * that offset on a SlideThread. applyState sizes the component to the image height and picks the
 * start position, end position and step. resume jumps to openPos and starts a thread if none is
 * running. pause jumps to closedPos and clears running, which ends the thread loop. Events and
 * visibility changes pause the animation. image must be set before applyState.
 */
package com.calvolia.widget;

import com.calvolia.runtime.Task;

class SlideAnimator extends AbstractComponent implements Task {
	final StatePanel panel;
	RemoteImage imageOne = AppInstance.getImageOne();
	RemoteImage imageTwo = AppInstance.getImageTwo();
	RemoteImage image;
	int openPos;
	int closedPos;
	int step;
	boolean running = false;
	int currentPos;
	public final int fastDelay;
	public final int slowDelay;

	public int state = -1;

	public SlideAnimator(StatePanel statePanel) {
		panel = statePanel;
		fastDelay = 40;
		slowDelay = 100;
	}

	void applyState(int is) {
		state = is;
		setOuterWidth(image.getHeight());
		setOuterHeight(image.getHeight());
		if (state == 1) {
			// State 1 slides backward. For a 400x100 image, openPos is 300, closedPos is 0 and
			// step is 100, so the position moves 300, 200, 100, 0.
			openPos = image.getWidth()
					- image.getHeight();
			closedPos = 0;
			step = image.getHeight();
			currentPos = openPos;
		} else if (state == 3) {
			openPos = 0;
			closedPos = image.getWidth()
					- image.getHeight();
			step = image.getHeight();
			currentPos = openPos;
		} else if (state == 2) {
			openPos = 0;
			closedPos = image.getWidth()
					- image.getHeight();
			step = image.getHeight();
			currentPos = openPos;
		}
	}

	@Override
	public void refreshLayout() {
		super.refreshLayout();
		// In the looping state, a relayout restarts panel.animator when this component is not
		// running.
		if (state == 2 && !isRunning()) {
			panel.animator.resume();
		}
	}

	@Override
	public void dispatchEvent(byte eventType) {
		super.dispatchEvent(eventType);
		panel.animator.pause();
	}

	@Override
	public void setWidthValue(int value) {
	}

	public void setImageOne(RemoteImage im) {
		imageOne = im;
	}

	@Override
	public void paintOverlay(Object graphics) {
		super.paintOverlay(graphics);
		RemoteImage.drawImage(getScreenX(),
				getScreenY(), getInnerWidth(),
				getInnerHeight(), currentPos, 0,
				image, graphics);
	}

	public void resume() {
		currentPos = openPos;
		if (!isRunning()) {
			setRunning(true);
			startThread();
		}
	}

	public void setImageTwo(RemoteImage im) {
		imageTwo = im;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		pause();
	}

	public void pause() {
		currentPos = closedPos;
		setRunning(false);
	}

	public void setRunning(boolean is) {
		running = is;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * If creating or starting the thread throws, pause resets the position and the running flag.
	 */
	public synchronized void startThread() {
		try {
			Thread thread = new SlideThread(this);
			thread.start();
		} catch (Exception e) {
			pause();
			e.printStackTrace();
		}

	}
}

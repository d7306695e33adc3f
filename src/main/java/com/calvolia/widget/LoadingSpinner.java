/*
 * Animated loading indicator that draws one square frame from a horizontal sprite strip. Each
 * excute call counts a tick; every second tick advances frameIndex, wrapping after frameCount, and
 * posts itself for a repaint.
 */
package com.calvolia.widget;

import com.calvolia.listener.Disposable;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Task;

public class LoadingSpinner extends AbstractComponent implements Disposable,
		Task {

	public LoadingSpinner ()
	{
		width = Assets.getInstance().getSpriteWidth();
		// Field initializers run before this body, so image already holds the sprite; when
		// present, the static frameSize becomes strip width over frameCount for every spinner.
		if (image != null) {
			frameSize = width / frameCount;
		}
		setVisible(false);
	}
	
	@Override
	public void dispatchEvent(byte event) {
		Assets.getInstance().playEffect(event);
	}
	
	@Override
	public void paintOverlay(Object g) {
		RemoteImage.drawImage(this.getScreenX(), this.getScreenY(), frameSize, frameSize,frameIndex * frameSize, 0, Assets.getInstance(), g);
	}

	@Override
	public void excute() {
		this.tickCount++;
		if (tickCount % 2 == 0) {
			frameIndex++;
			if (frameIndex > (frameCount - 1)) {
				frameIndex = 0;
			}
			LockEventManager.postEventSync(this);			
		}
	}

	long tickCount = 0;
	static int frameSize = 36;
	private int frameIndex = 0;
	static int frameCount = 9;
	Object image = Assets.getInstance().getSprite();
	public EmptyMarker icon = null;

	@Override
	public void dispose() {
		DrawableCache.getInstance().unregister(this);
		super.dispose();
	}
}

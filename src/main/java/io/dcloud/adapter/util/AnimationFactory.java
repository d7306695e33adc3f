package io.dcloud.adapter.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import io.dcloud.adapter.view.BaseView;

/**
 * Builds the move of a view from its visible bounds to its target bounds (previousBounds).
 */
public class AnimationFactory {
	/**
	 * 1 closes the view when the animation ends, 0 and 2 leave it at the target bounds.
	 */
	public int animType = 0;
	/**
	 * 2 moves the window's web view container instead of a window that has a background.
	 */
	public int animationType = 0;
	public BaseView target = null;

	/**
	 * null when the target has no target bounds, so the move ends at once.
	 */
	public Animation newAnimation() {
		if (target == null || target.previousBounds == null) {
			return null;
		}
		ViewStyle from = target.visibleBounds != null ? target.visibleBounds : target.currentBounds;
		Animation animation = new TranslateAnimation(0, target.previousBounds.left - from.left, 0,
				target.previousBounds.top - from.top);
		animation.setDuration(300);
		return animation;
	}
}

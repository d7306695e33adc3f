/*
 * Timer task that scrolls a ViewGroup from its current offset toward a target, one step per run.
 * On the last step it snaps to the target and cancels its Timer. If a view was given, it also
 * posts a ViewRemover to take that view out of the group.
 */
package io.dcloud.adapter.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

class SmoothScroller extends TimerTask {
	View view;
	ViewGroup viewGroup;
	final int duration;// 持续多长时间
	int startX;// 开始X
	int startY;// 开始Y
	int targetX;// 目标X
	int targetY;// 目标Y

	int currentStep;
	int stepX;// x步长
	int stepY;// y步长
	int steps;// 总共多少步
	private final Timer timer;// 定时器

	SmoothScroller(View view, ViewGroup viewGroup, int x, int y, Timer timer) {
		super();
		this.timer = timer;// 定时器
		this.view = view;
		this.viewGroup = viewGroup;
		duration = 500;// 持续多长时间

		targetX = x; // 目标X
		targetY = y; // 目标Y
		startX = this.viewGroup.getScrollX();
		startY = this.viewGroup.getScrollY();

		steps = 10;
		currentStep = 1;

		stepX = Math.abs(targetX - startX) / steps; // x步长
		stepY = Math.abs(targetY - startY) / steps; // y步长

		// stepY is still unsigned here. Example: start (0,0), target (30,100): stepY 10 is capped
		// to 5, steps becomes 20 and stepX becomes 30/20 = 1, so the final snap covers the
		// remaining 10 in x.
		if (stepY >= 5) {
			// 这里限制y的步长不超过5，并相应增加步数
			stepY = 5;
			steps = Math.abs(targetY - startY) / stepY;
		}

		// y步长已经不变了，则再跟着重新初始化x的步长。
		stepX = (targetX - startX) / steps; // x步长
		if (targetY < startY) {
			stepY = -stepY;
		}
	}

	@Override
	public void run() {
		int x = startX + stepX;
		int y = startY + stepY;
		if (currentStep == steps) {
			// 强行设置最后一个步长值，否则跟目标值总是有差距
			x = targetX;
			y = targetY;
		}
		ScrollHelper.scrollTo(viewGroup, x, y);

		if (currentStep == steps) {
			if (view != null) {
				viewGroup.post(new ViewRemover(this));
			}

			// Cancelling the Timer stops all further runs of this task.
			timer.cancel();
		}

		startX = x;
		startY = y;

		currentStep++;
	}
}

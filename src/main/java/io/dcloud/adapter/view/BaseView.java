/*
 * Wraps one Android View together with its layout bounds, a lazily made animation factory and an
 * optional scroll behaviour. createAnimation builds an animation from the factory and keeps it.
 * startPendingAnimation or startAnimation2 then starts it on this view or, for a page with a
 * background and factory type 2, on the container's view. Scrolling goes through scrollTo3 and
 * shouldScroll, both gated by setNeedsScroll. release clears the animation, hides and detaches the
 * view and drops it, after which getView returns null.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import io.dcloud.adapter.util.AnimationFactory;
import io.dcloud.adapter.util.MainThreadPoster;
import io.dcloud.adapter.util.NetworkUtils;
import io.dcloud.adapter.util.ViewStyle;

/**
 * view 栈内元素的基类，持有实际的 view 对象，并负责其动画与滚动
 * 
 */
public class BaseView {
	/**
	 * The View visibility constants accepted by setViewVisibility.
	 */
	public static int STATE_VISIBLE = View.VISIBLE;
	public static int STATE_GONE = View.GONE;
	public static int STATE_INVISIBLE = View.INVISIBLE;
	protected boolean loaded = false;
	protected boolean dirty = false;
	public ViewStyle currentBounds = null;// 当前 view 布局信息
	public ViewStyle previousBounds = null;// 上一次本view的布局信息
	public ViewStyle visibleBounds = null;// 判断是否可见所用的区域信息

	protected View view = null;
	private Context context = null;// 上下文对象
	Animation.AnimationListener animationListener = null;
	private AnimationFactory factory = null;
	private Animation animation = null;
	public boolean active = false;// 是否 是激活状态
	private boolean needsScroll = false;

	protected BaseView(Context context) {
		this.context = context;
		this.currentBounds = new ViewStyle();
	}

	/**
	 * Returns false when there is no previous layout; otherwise true if left, top, width or height
	 * differ.
	 */
	private final boolean boundsChanged() {
		boolean flag = false;// 表示相同
		if (this.previousBounds != null)// 与上一次布局比较
			flag = this.previousBounds.left != this.currentBounds.left
					|| this.previousBounds.top != this.currentBounds.top
					|| this.previousBounds.width != this.currentBounds.width
					|| this.previousBounds.height != this.currentBounds.height;
		return flag;
	}

	/**
	 * 设置 view 的可见性，仅在与当前值不同时设置
	 * 
	 * @param visibility
	 *            {@link #STATE_GONE}, {@link #STATE_INVISIBLE}, {@link #STATE_VISIBLE}
	 */
	public void setViewVisibility(int visibility) {
		if (this.view != null && this.view.getVisibility() != visibility)
			this.view.setVisibility(visibility);
	}

	protected void draw(Canvas canvas) {
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 设置当前view的动画监听器为传入的监听器对象
	 * 
	 * @param animationlistener
	 */
	public void setAnimationListener(
			Animation.AnimationListener animationlistener) {
		this.animationListener = animationlistener;
	}

	/**
	* start the animation
	* */
	public void startAnimation2(Animation animation) {
		// With no animation the listener still gets start, repeat and end at once with a null
		// argument, so code waiting for onAnimationEnd keeps going.
		if (animation == null) {
			// 如果为null，直接发回调
			if (this.animationListener != null) {
				this.animationListener.onAnimationStart(null);
				this.animationListener.onAnimationRepeat(null);
				this.animationListener.onAnimationEnd(null);
			}
		} else {//如果不为null
			// The listener is attached before starting. The background branch reads factory and
			// casts this to AbstractView, so a factory must exist and this must be a page whenever
			// the bounds report a background.
			if (this.animationListener != null)
				animation.setAnimationListener(this.animationListener);
			//如果此页面有背景
			if (currentBounds.hasBackground() && factory.animationType == 2) {
				((AbstractView) this).getViewContainer().getView().startAnimation(animation);
			}
			else {
				view.startAnimation(animation);
			}
		}
	}

	public void setNeedsScroll(boolean b) {
		needsScroll = b;
	}

	public void scrollTo3(boolean flag, int x, int y) {
		// Does nothing unless setNeedsScroll(true) was called. With flag true the view scrolls at
		// once; otherwise a ScrollCallback is posted, and it reads getView only when it runs.
		if (needsScroll) {
			//立即滚到指定位置
			if (flag)
				getView().scrollTo(x, y);
			else//在主线程滚到指定位置
				MainThreadPoster.post(new ScrollCallback(this, x, y), null);
		}
	}

	/**
	 * view must already be set, as it is not checked for null here.
	 */
	public void setBackgroundColor(int color) {
		// 设置背景颜色
		view.setBackgroundColor(color);
	}

	/**
	 * 获取动画工厂，没有则新建
	 * 
	 * @return
	 */
	public AnimationFactory getAnimationFactory() {
		// Created on first request; createAnimation uses the factory only if it already exists.
		if (factory == null) {
			// 如果没有 就 新建一个
			factory = new AnimationFactory();
		}
		return factory;
	}

	/**
	 * Dropping the stored animation means a later startPendingAnimation passes null, and with the
	 * listener also cleared that call then does nothing.
	 */
	public final void clearAnimation() {
		this.animationListener = null;
		this.animation = null;
		if (this.view != null)
			this.view.clearAnimation();
	}

	/**
	* 释放当前view的资源
	 * */
	public void release() {
		this.clearAnimation();
		// The view is hidden before it is detached from its parent, if it has one. The reference
		// is then dropped.
		if (this.view != null) {
			// 设置成 gone 状态
			this.view.setVisibility(STATE_GONE);
			ViewGroup viewGroup = (ViewGroup) this.view.getParent();
			if (viewGroup != null)
				viewGroup.removeView(view);

			this.view = null;
		}
	}

	/**
	 * 创建动画对象
	 * 
	 * @return 动画
	 */
	public Animation createAnimation() {
		// Without a factory no animation is made, and the last stored one, possibly null, is
		// returned. target is set to this before each build.
		if (factory != null) {
			factory.target = this;
			animation = factory.newAnimation();
		}
		return animation;
	}

	public void startPendingAnimation() {
		startAnimation2(animation);
	}

	public Context getContext() {
		return this.context;
	}

	protected void attachDrawView() {
		// DrawView forwards onDraw to draw(Canvas), which is empty here, so subclasses draw by
		// overriding it.
		this.setView(new DrawView(this, this.context));
	}

	public View getView() {
		return this.view;
	}

	public boolean isInBounds() {
		// Visible when no visibleBounds are set. Otherwise left must be below the screen width and
		// either be at least 0 or have a width of the full screen or more, and likewise for top
		// and height. With screenWidth 1080: left -200, width 500 gives false; left -200, width
		// 1200 gives true.
		return visibleBounds == null
				||
				(visibleBounds.left < NetworkUtils.screenWidth && (visibleBounds.left >= 0 || visibleBounds.width >= NetworkUtils.screenWidth)
				&&
				visibleBounds.top < NetworkUtils.screenHeight
				&& (
					visibleBounds.top >= 0 || visibleBounds.height >= NetworkUtils.screenHeight));
	}

	public boolean shouldScroll() {
		// True only when scrolling is enabled and the bounds moved or resized since the previous
		// layout.
		return this.needsScroll && this.boundsChanged();
	}
}

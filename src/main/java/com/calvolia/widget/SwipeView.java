/*
 * Scrolls its content on both axes under touch, lets it be pulled past the edges within a bounce
 * range, and then hands the release to background threads that move it back, fling it or snap it
 * to a page. beginTouch records the press point and starting offsets, dispatchTouch turns each
 * move into new scrollOffsetY and scrollOffsetX values while feeding the sample arrays that give
 * the fling velocity, and onTouchEnd or onTouchUp picks between snapping, settleBoth and the
 * settle methods. dragPrimary and dragSecondary are step routines: each call decays a velocity,
 * moves the offset and, once the velocity is zero, starts the settle threads. Optional header and
 * footer panels change state as the vertical offset crosses their heights, and runLeftAction or
 * runRightAction runs the configured action while the panel is in state 4. In this class
 * fillHeight is the vertical content length and maxHeight the horizontal content extent.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.HorizontalScrollContainer;
import com.calvolia.adapter.ui.androidLayout.RefreshScrollView;
import com.calvolia.adapter.ui.androidLayout.ScrollHeadView;
import com.calvolia.adapter.ui.androidLayout.ScrollerLayout;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.settings.SettingsStore;
import java.util.Vector;

/**
 * 刷新容器控件(下拉刷新)
 */
public class SwipeView extends WidgetContainer implements ScreenVisitor, MarkerInterface, Task {

	/**
	 * Header panel shown above the content when pulled down. setHeaderContent wires its parent,
	 * enclosingContainer and state 1 only while headVisible is already true, which setHeadVisible
	 * guarantees before it creates the panel.
	 */
	GroupedLayoutBox headerContent;
	StatePanel footerContent;

	/**
	 * Distance the content may be pulled past the vertical edges (headRange) or the horizontal
	 * edges (tailRange). updateHeadRange and updateTailRange set each to half the inner size when
	 * bouncing applies, so an inner height of 600 gives a headRange of 300, and to 0 otherwise.
	 */
	public int headRange, tailRange;

	/**
	 * Action and argument that runLeftAction runs for the header panel; rightAction and
	 * rightActionArg serve runRightAction for the footer.
	 */
	public String leftAction;
	public Object leftActionArg;
	public String rightAction;
	public Object rightActionArg;
	/**
	 * Vertical (dragStartH) and horizontal (dragStartV) offsets at the previous applied move step.
	 * They are reset at touch down, after each applied move in dispatchTouch, on touch up and in
	 * setScrollPosition, and the header and footer snap checks compare against them to detect
	 * crossings.
	 */
	private int dragStartH, dragStartV;
	public FlowContainer inputHandler;
	public String pendingAction;
	public Object pendingActionArg;
	public Object extraData;
	public boolean paginated;
	public int pageSize;
	/**
	 * When not -1, layoutPages derives pageSize as this percentage of the inner width: 50 with an
	 * inner width of 400 gives 200.
	 */
	public float pageRatio;
	/**
	 * Taken from the indicator height; visibleSize subtracts it and scrollTo adds it when the view
	 * is paginated and snaps to pages.
	 */
	public final int margin;
	/**
	 * Start offset of each page, built by layoutPages and clamped so that no page starts past
	 * maxHeight minus the inner width.
	 */
	public int[] snapOffsets;
	public boolean snapToPage;
	public boolean snapping;
	public boolean scrollEnabled;
	private boolean dragEnabled;
	public int pageIndex;
	/**
	 * Direction codes that scrollByStep compares its argument against.
	 */
	public final int forwardDir;
	public final int backwardDir;
	private int savedIndex;
	boolean headAutoClose, tailAutoClose;
	private boolean bounceEnabled;

	private boolean pendingRefresh = true;
	int pageCount, indicatorWidth, indicatorHeight, indicatorTotal,
			indicatorStart;
	int pendingOffset;
	public int selectedIndex;
	boolean headVisible, tailVisible;
	public boolean touchActive;

	// 标识当前容器是否可横向滚动
	public boolean headerScrollable;
	public boolean stretchHead;

	public int targetOffset;
	public Slider primaryBar, secondaryBar;
	public boolean clipEnabled;

	/**
	 * The last six positions seen along each axis, oldest first. Each new sample shifts the array
	 * left; computeFlingVelocity reads all six slots and the direction getters compare the last
	 * two.
	 */
	int[] headSamples, tailSamples;
	long lastTime;
	boolean addPending;

	/**
	 * How far past an edge a released fling may travel before its velocity turns into a pull. They
	 * start at 40 percent of the height and width, and dragSecondary or dragPrimary re-arms them
	 * once per release at twice the current velocity.
	 */
	public int headThreshold, tailThreshold;
	/**
	 * Marks that the threshold was re-armed during the current release; settleBoth clears both
	 * flags so the next fling arms them again.
	 */
	boolean headArmed, tailArmed;
	/**
	 * Pull value left for the settle threads: half the velocity when a fling passes its threshold,
	 * or flingDistance or minFlingDistance assigned on touch up.
	 */
	public int headPull, tailPull;

	int flingThreshold;
	public boolean released;
	int touchSlop;
	/**
	 * Monitor on which waitForRelease blocks until runLeftAction or runRightAction calls
	 * notifyRelease.
	 */
	Object lock;
	boolean headFlinging;
	boolean settling;
	public boolean animatingBar;
	/**
	 * Pull values that onTouchUp assigns: flingDistance when the content rests in a bounce zone
	 * with a small pull, minFlingDistance before a page snap.
	 */
	public int flingDistance, minFlingDistance;
	/**
	 * Velocity given through setVelocity; when the view is wrapped, its sign decides the
	 * horizontal drag direction.
	 */
	int velocity;
	protected boolean needsRelayout;

	private int downX2, downY2, currentX, currentY, lastX, lastY;

	public int headVelocity, tailVelocity;

	private boolean touchHeld;

	public int idleCount;

	/**
	 * Same as the three-argument constructor with clipping on.
	 */
	public SwipeView(int newWidth, int newHeight) {
        this( newWidth, newHeight, true);
    }

	public SwipeView(int newWidth, int newHeight, boolean clip) {

		super(newWidth, newHeight);

		forwardDir = 1;
		backwardDir = -1;
		savedIndex = 0;

		snapping = true;
		margin = Assets.getInstance().getIndicatorHeight();

		scrollEnabled = true;
		dragEnabled = true;
		pageIndex = 0;

		headAutoClose = true;
		bounceEnabled = true;

		headVisible = false;
		tailAutoClose = true;
		tailVisible = false;
		touchActive = false;

		headerScrollable = false;
		stretchHead = false;

		paginated = false;
		pageSize = -1;
		pageRatio = -1;
		snapToPage = true;
		pageCount = 0;
		indicatorWidth = Assets.getInstance().getIndicatorWidth();
		indicatorHeight = Assets.getInstance().getIndicatorHeight();
		indicatorTotal = indicatorStart = pendingOffset = 0;
		selectedIndex = 0;
		primaryBar = secondaryBar = null;
		lastTime = 0;
		addPending = false;
		released = false;
		// Initial fling thresholds: 40 percent of the height and width already set by the super
		// constructor, so a height of 500 gives 200.
		headThreshold = height * 40 / 100;
		headArmed = false;
		tailThreshold = width * 40 / 100;
		tailArmed = false;
		headPull = tailPull = 0;
		flingThreshold = 36;
		touchSlop = 9;
		// Each view has its own monitor, so waiting on one view is never woken by another.
		lock = new Object();
		targetOffset = 0;
		headFlinging = false;
		settling = animatingBar = false;
		velocity = 0;
		needsRelayout = false;
		lastY = lastX = downX2 = downY2 = currentX = currentY = 0;
		touchHeld = false;
		idleCount = 0;
		headVelocity = tailVelocity = 0;

		flingDistance = 68;
		minFlingDistance = 16;

		clipEnabled = clip;

		super.setWidth(newWidth);
		super.setHeight(newHeight);

		setFocusable(false);

		if( SettingsStore.scrollBounce ){
			setBounceEnabled(true);
		}

		// Six slots are required because the velocity routines index positions 0 to 5 directly.
		headSamples = new int[6];
		tailSamples = new int[6];
	}

	public SwipeView(int x, int y, int newWidth, int newHeight,
			boolean clip) {

		this( newWidth, newHeight, clip);

		super.setX(x);
		super.setY(y);
	}

	/**
	 * Clearing the decoration starts a 500 ms slider animation for each bar that is not moving;
	 * the vertical bar also animates while the header is pulled open.
	 */
	@Override
	public void setDecorated(boolean set) {
		super.setDecorated(set);
		if(!set){
			if (secondaryBar != null && (!hasSecondaryMotion() || isHeaderPulled()))
				animateSecondary(500);
			if (primaryBar != null && !hasPrimaryMotion())
				animatePrimary(500);
		}
	}

	/**
	 * Only enabling auto-close has an effect here: it starts settleSecondaryBar at once, so
	 * setHeadAutoClose(true) releases a pinned header while false just pins it.
	 */
	private void settleIfNeeded(boolean needed) {
		if(!needed)
			return;

		settleSecondaryBar();
	}

	public void setBounceEnabled(boolean enabled){
		bounceEnabled = enabled;

	}

	public boolean getBounceEnabled(){
		return bounceEnabled;
	}

	public void setHeadAutoClose(boolean enabled) {
		headAutoClose = enabled;
		settleIfNeeded(enabled);
	}

	public void setTailAutoClose(boolean enabled) {
		tailAutoClose = enabled;
		settleIfNeeded(enabled);
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean getDragEnabled() {
		return dragEnabled;
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public void refreshVisibility() {
		updateHeadVisibility(headVisible||tailVisible);
	}

	public GroupedLayoutBox getHeaderContent() {
		return headerContent;
	}

	public boolean getHeadVisible() {
		return headVisible;
	}

	/**
	 * Returns -1 when the flag is unchanged and 1 otherwise. The header is created lazily from
	 * inputHandler.content, so inputHandler must be set before the header is first shown.
	 */
	public byte setHeadVisible(boolean flag) {
		if (headVisible == flag)
			return -1;
		headVisible = flag;

		if (headVisible) {
			stretchHead = true;
		}

		if (getHeaderContent() == null) {
			setHeaderContent(HtmlBuilder.createContainerItem(null, getWidth(), 0,
					inputHandler.content));
		}
		getHeaderContent().setVisible(flag);
		return 1;
	}

	public void setHeaderContent(GroupedLayoutBox head) {
		headerContent = head;
		if (getHeadVisible()) {
			getHeaderContent().parent = this;
			getHeaderContent().enclosingContainer = this;
			head.setState(1);
		}
	}

	public void setFooterContent(StatePanel tail) {

		footerContent = tail;

		if(getTailVisible()) {

			getTailContent().parent = this;
			getTailContent().enclosingContainer = this;
			footerContent.setState(1);
		}
	}

	/**
	 * Decides whether a vertical slider is needed. When the content fits, or the view does not
	 * stretch, the slider is dropped and the offset reset, unless a header or footer is enabled;
	 * then the content is stretched past the visible size. Otherwise a slider sized for the
	 * visible part of fillHeight is created or reconfigured.
	 */
	public void updateHeadVisibility(boolean visible) {
		int barHeight = visibleSize();
		if (barHeight >= fillHeight || !stretchHead) {

			if (visible) {
				if (headVisible || tailVisible) {
					stretchHead = true;
					// Content that fits is made one pixel taller than the visible size (for
					// example 400 gives fillHeight 401), so the nested refreshVisibility call
					// takes the other branch and creates the vertical slider.
					fillHeight = barHeight + 1;
					refreshVisibility();
				}
			} else {
				scrollOffsetY = 0;
				secondaryBar = null;
			}
		} else {
			if (secondaryBar == null) {
				secondaryBar = new Slider(0, barHeight);
			}
			secondaryBar.setX(getWidth() - ScreenConfig.minGap);
			secondaryBar.setListener(this);
			secondaryBar.setParent(this);
			secondaryBar.setY(0);

			// Leaves room for the horizontal slider when horizontal scrolling applies and the view
			// is not paginated.
			secondaryBar.configure((getInnerWidth() < maxHeight
					&& headerScrollable && !paginated) ? barHeight
					- ScreenConfig.minGap : barHeight, fillHeight);

			// reserve keeps the full thumb size; the sync methods shrink itemSize from it while
			// the content bounces.
			secondaryBar.reserve = secondaryBar.itemSize;
		}

		// headRange depends on whether a vertical slider exists, so it is recomputed after the
		// branch above has decided that.
		updateHeadRange();
		if ((secondaryBar != null)) {
			// After a resize that leaves the offset past the bottom, the content is pinned to its
			// last visible screen.
			if (isBelowBottom()) {
				scrollOffsetY = fillHeight - visibleSize();
			}
		}
	}

	private boolean headOverscroll() {
		return (scrollOffsetY < -headThreshold);
	}

	/**
	 * Uses headThreshold for the bottom edge as well, so both vertical edges share one threshold.
	 */
	private boolean tailOverscroll() {
		return (scrollOffsetY > fillHeight + headThreshold - getInnerHeight());
	}

	private boolean isAboveTop() {
		return scrollOffsetY < 0;
	}

	private boolean isBelowBottom() {
		return scrollOffsetY > fillHeight - visibleSize();
	}

	/**
	 * Height available for content; paginated snapping views give up margin pixels to the page
	 * indicator.
	 */
	public int visibleSize() {
		return (paginated && snapToPage) ? getInnerHeight() - margin
				: getInnerHeight();
	}

	/**
	 * Shrinks the thumb in proportion to how far the content is pulled into a bounce zone. With
	 * reserve 80, headRange 300 and offset -150 the factor is (300 - 150) * 100 / 300 = 50, so
	 * itemSize becomes 40. With headRange 0 both zones are empty, so the division by headRange is
	 * never reached.
	 */
	public void syncSecondaryBar() {
		if (secondaryBar == null)
			return;
		if (isInLeadZone()) {
			secondaryBar.itemSize = secondaryBar.reserve
					* ((headRange - Math.abs(getScrollOffsetY())) * 100 / headRange)
					/ 100;
		} else if (isInTailZone()) {
			secondaryBar.itemSize = secondaryBar.reserve
					* ((headRange - (getScrollOffsetY() - fillHeight + visibleSize())) * 100 / headRange)
					/ 100;
			if (secondaryBar.itemSize < ScreenConfig.minGap) {
				secondaryBar.itemSize = ScreenConfig.minGap;
			}
			// Bottom bounce also records the free slider track times 1000 in offsetMs.
			secondaryBar.offsetMs = (secondaryBar.getHeight() - secondaryBar.itemSize) * 1000;
		}
		secondaryBar.setOffset(scrollOffsetY);
	}

	private boolean isLeftOverscroll() {
		return scrollOffsetX < -tailThreshold;
	}

	private boolean isRightOverscroll() {
		return scrollOffsetX > maxHeight + tailThreshold - getInnerWidth();
	}

	private boolean isPastRightEdge() {
		return scrollOffsetX > maxHeight - getInnerWidth();
	}

	private boolean isLeftEdge() {
		return scrollOffsetX < 0;
	}

	/**
	 * Horizontal counterpart of syncSecondaryBar with tailRange; the minimum thumb size is applied
	 * on every call, not only in a bounce zone.
	 */
	private void syncPrimaryBar() {
		if (isPrimaryHeadOver()) {
			primaryBar.itemSize = primaryBar.reserve
					* ((tailRange - Math.abs(getScrollOffsetX())) * 100 / tailRange)
					/ 100;
		}
		if (isPrimaryTailOver()) {
			primaryBar.itemSize = primaryBar.reserve
					* ((tailRange - (getScrollOffsetX() - maxHeight + getInnerWidth())) * 100 / tailRange)
					/ 100;
		}
		if (primaryBar.itemSize < ScreenConfig.minGap) {
			primaryBar.itemSize = ScreenConfig.minGap;
		}

		primaryBar.setOffset(getScrollOffsetX());
	}

	/**
	 * Blocks the calling thread until notifyRelease runs on this view; an interrupt is printed and
	 * the method returns.
	 */
	private void waitForRelease() {
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyRelease() {
		synchronized (lock) {
			lock.notify();
		}
	}

	public void animatePrimary(int interval) {
		if (primaryBar != null)
			primaryBar.setInterval(interval);
	}

	public void animateSecondary(int interval) {
		if (secondaryBar != null)
			secondaryBar.setInterval(interval);
	}

	public void animateHeadIn() {
		animateSecondary(500);
	}

	public void animateHeadOut() {
		animateSecondary(500);
	}

	public void animateTailIn() {
		animatePrimary(500);
	}

	public void animateTailOut() {
		animatePrimary(500);
	}

	/**
	 * True while the horizontal offset lies in either horizontal bounce zone.
	 */
	private boolean isInPrimaryBounce() {
		return isPrimaryHeadOver() || isPrimaryTailOver();
	}

	private boolean isPrimaryHeadOver() {
		return scrollOffsetX > -tailRange && scrollOffsetX < 0;
	}

	private boolean isPrimaryTailOver() {
		return scrollOffsetX <= maxHeight - getInnerWidth() + tailRange
				&& scrollOffsetX > maxHeight - getInnerWidth();
	}

	/**
	 * Starts the thread that brings the content back from whichever horizontal edge it is past;
	 * inside the range nothing starts.
	 */
	private void settlePrimaryBar() {
		try {
			settling = false;
			if (isPastRightEdge())
				new ScrollFrameThread(this).start();
			if (isLeftEdge())
				new BounceThread(this).start();
		} catch (Throwable t) {
			MscLogger.logException(t);
			t.printStackTrace();
		}
	}

	/**
	 * Chooses settle threads by the vertical offset. Any offset at or above -flingThreshold starts
	 * ScrollUpThread and a deeper pull above the top starts FlingScrollThread; past the bottom,
	 * within flingThreshold starts ScrollDownThread and farther starts ScrollAnimThread. With
	 * flingThreshold 36, -20 picks ScrollUpThread and -100 FlingScrollThread. A single call can
	 * start two threads.
	 */
	public synchronized void settleSecondaryBar() {
		try {
			headFlinging = false;
			if (scrollOffsetY >= -flingThreshold)
				new ScrollUpThread(this).start();
			else if (isAboveTop())
				new FlingScrollThread(this).start();
			if (scrollOffsetY <= fillHeight - visibleSize() + flingThreshold) {
				if (isBelowBottom()) {
					new ScrollDownThread(this).start();
				}
			} else {
				if (isBelowBottom()) {
					new ScrollAnimThread(this).start();
				}
			}
		} catch (Throwable t) {
			MscLogger.logException(t);
			t.printStackTrace();
		}
	}

	/**
	 * One step of a horizontal fling. The velocity decays by DEFAULT_STROKE_WIDTH, the first step
	 * past an edge arms tailThreshold at twice the velocity (20 arms 40), and passing that
	 * threshold turns the velocity into tailPull and stops. Direction 4 moves the offset left.
	 * Without bounce the offset is clamped to the range. Once the velocity is zero,
	 * settlePrimaryBar starts. Steps are ignored while a finger is held.
	 */
	public synchronized void dragPrimary() {
		if (touchHeld)
			return;
		if (primaryBar != null) {
			tailVelocity -= GraphicsHelper.DEFAULT_STROKE_WIDTH;
			if (tailVelocity < 0)
				tailVelocity = 0;

			if ((isPastRightEdge() || isLeftEdge()) && !tailArmed) {
				tailThreshold = tailVelocity * 2;
				tailArmed = true;
			}

			if ((isRightOverscroll() || isLeftOverscroll())) {
				tailPull = tailVelocity / 2;
				tailVelocity = 0;
			}
			if (getDragDirection() == 4) {
				setScrollOffsetX(scrollOffsetX - tailVelocity);
			} else {
				setScrollOffsetX(scrollOffsetX + tailVelocity);
			}

			if (!getBounceEnabled()) {
				if (isLeftEdge()) {
					setScrollOffsetX(0);
					tailVelocity = 0;
				}
				if (isPastRightEdge()) {
					setScrollOffsetX(maxHeight - getInnerWidth());
					tailVelocity = 0;
				}
			}
			syncPrimaryBar();
		}

		if (primaryBar == null || tailVelocity == 0) {
			if (primaryBar != null)
				settlePrimaryBar();
		}
	}

	/**
	 * Vertical counterpart of dragPrimary. The armed headThreshold is capped at headRange, and
	 * direction 2 (finger moving down) lowers scrollOffsetY.
	 */
	public synchronized void dragSecondary() {
		if (touchHeld)
			return;
		if (secondaryBar != null) {
			headVelocity -= GraphicsHelper.DEFAULT_STROKE_WIDTH;
			if (headVelocity < 0)
				headVelocity = 0;

			if ((isBelowBottom() || isAboveTop()) && !headArmed) {
				headThreshold = headVelocity * 2;
				if (headThreshold > headRange)
					headThreshold = headRange;
				headArmed = true;
			}

			if ((tailOverscroll() || headOverscroll())) {
				headPull = headVelocity / 2;
				headVelocity = 0;
			}

			if (getHeadDirection() == 2) {
				scrollOffsetY -= headVelocity;
			} else {
				scrollOffsetY += headVelocity;
			}

			if (!getBounceEnabled()) {
				if (isAboveTop()) {
					scrollOffsetY = 0;
					headVelocity = 0;
				}
				if (isBelowBottom()) {
					scrollOffsetY = fillHeight - getInnerHeight();
					headVelocity = 0;
				}
			}
			syncSecondaryBar();
		}

		if (secondaryBar == null || headVelocity == 0) {
			if (secondaryBar != null)
				settleSecondaryBar();
		}
	}

	private boolean isFocusedTarget() {
		return equals(UiManager.getCurrentFrame().getFocusedItem());
	}

	/**
	 * A paginated snapping view counts as horizontally scrollable even before its slider exists.
	 */
	public boolean hasPrimaryBar() {
		return primaryBar != null || (paginated && snapping);
	}

	public boolean hasPrimaryMotion() {
		return tailVelocity != 0 || tailPull != 0;
	}

	public boolean hasSecondaryMotion() {
		return headVelocity != 0 || headPull != 0;
	}

	public boolean hasSecondaryBar() {
		return secondaryBar != null;
	}

	/**
	 * True when this view handles vertical scrolling itself; otherwise the offset setters,
	 * getBaseOffset and getSecondaryBar defer to the enclosing or parent view.
	 */
	public boolean isHeadAttached() {
		return clipEnabled && secondaryBar != null;
	}

	public SwipeView getParentSwipe() {
		return parent instanceof SwipeView ? (SwipeView) parent : null;
	}

	public boolean getTailVisible() {
		return tailVisible;
	}

	/**
	 * Clamps both coordinates to the scrollable range and applies them either through the wrapped
	 * native scroll view or by setting the offset and syncing the slider. Pending lock events are
	 * flushed afterwards.
	 */
	public void scrollBars(int x, int y) {
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (secondaryBar != null) {
			if (y > fillHeight - getInnerHeight()) {
				y = fillHeight - getInnerHeight();
			}

			if (isWrapped() && getLayoutSource() instanceof RefreshScrollView) {
				((RefreshScrollView) getLayoutSource()).scrollToSafely(x, y);
			} else {
				setScrollOffsetY(y);
				syncSecondaryBar();
			}
		}
		if (primaryBar != null) {
			if (x > maxHeight - getInnerWidth()) {
				x = maxHeight - getInnerWidth();
			}

			if (isWrapped() && getLayoutSource() instanceof HorizontalScrollContainer) {
				((HorizontalScrollContainer) getLayoutSource()).scrollToPosition(x, y);
			} else {
				setScrollOffsetX(x);
				syncPrimaryBar();
			}
		}

		LockEventManager.flushPending();
	}

	/**
	 * Keeps the offset within the bounce range: with fillHeight 1000, height 400 and headRange 200
	 * it is clamped to -200..800.
	 */
	@Override
	public void setScrollOffsetY(int value){
		if (isHeadAttached()){
			this.scrollOffsetY=value;

			if (this.scrollOffsetY < -headRange)
				this.scrollOffsetY = -headRange;
			else if (this.scrollOffsetY + getHeight() > fillHeight + headRange)
				this.scrollOffsetY = fillHeight + headRange - getHeight();
		}else if (enclosingContainer!=null)
			enclosingContainer.setScrollOffsetY(value);
	}

	/**
	 * Same as setScrollOffsetY but without bounce: with fillHeight 1000 and height 400 the range
	 * is 0..600.
	 */
	@Override
	public void scrollParent(int value) {
		if (isHeadAttached()) {
			this.scrollOffsetY = value;

			if (this.scrollOffsetY < 0)
				this.scrollOffsetY = 0;
			else if (this.scrollOffsetY + getHeight() > fillHeight)
				this.scrollOffsetY = fillHeight - getHeight();
		} else if (enclosingContainer != null)
			enclosingContainer.scrollParent(value);
	}

	/**
	 * The horizontal offset is stored unclamped; callers clamp it themselves.
	 */
	@Override
	public void setScrollOffsetX(int value){
		this.scrollOffsetX=value;
	}

	// 记录最近的触摸位置并根据位移估算滑动速度，处于回弹区域时速度为0
	protected int computeFlingVelocity(int n, int[] classType) {

		for (int i = 0; i < classType.length - 1; i++) {
			classType[i] = classType[i + 1];
		}
		classType[classType.length - 1] = n;
		int total = (Math.abs(classType[5] - classType[3]) + Math
				.abs(classType[4] - classType[2])
				+ Math.abs(classType[3] - classType[1]) + Math
				.abs(classType[2] - classType[0])) / 8 * GraphicsHelper.DEFAULT_SCALE;

		// Bounce zones on either axis that has a slider force the velocity to 0, so a release
		// inside them settles instead of flinging.
		total = ((scrollOffsetY >= -headRange && scrollOffsetY < 0) || (scrollOffsetY <= fillHeight
				+ headRange - getHeight() && isBelowBottom()))
				&& secondaryBar != null ? 0
				: ((scrollOffsetX <= maxHeight + tailRange - width && scrollOffsetX > maxHeight
						- width) || scrollOffsetX >= -tailRange && isLeftEdge())
						&& primaryBar != null ? 0 : (((total / 3 * 2)) == 0 ? 1 : (total / 3 * 2));
		return total;
	}

	/**
	 * Same average as computeFlingVelocity but returns a third. The zero test looks at two thirds,
	 * so totals 1 and 2 give 1 and a total of 3 gives 1 as well.
	 */
	protected int computeSlowVelocity(int n, int[] classType) {

		for (int i = 0; i < classType.length - 1; i++) {
			classType[i] = classType[i + 1];
		}
		classType[classType.length - 1] = n;
		int total = (Math.abs(classType[5] - classType[3]) + Math
				.abs(classType[4] - classType[2])
				+ Math.abs(classType[3] - classType[1]) + Math
				.abs(classType[2] - classType[0])) / 8 * GraphicsHelper.DEFAULT_SCALE;

		total = total / 3 * 2 == 0 ? 1 : (total / 3 * 1);
		return total;
	}

	/**
	 * 2 when the latest vertical sample is larger than the previous one, otherwise 3, including
	 * when they are equal.
	 */
	public byte getHeadDirection() {
		return headSamples[headSamples.length - 1] > headSamples[headSamples.length - 2] ? (byte) 2 : (byte) 3;
	}

	public byte getVelocityDirection() {
		return velocity > 0 ? (byte) 4 : (byte) 5;
	}

	/**
	 * Wrapped views take the direction from the velocity given through setVelocity, others from
	 * the last two horizontal samples; 4 means the position grew.
	 */
	public byte getDragDirection() {
		return isWrapped() ? getVelocityDirection()
				: tailSamples[tailSamples.length - 1] > tailSamples[tailSamples.length - 2] ? (byte) 4 : (byte) 5;
	}

	/**
	 * Starts a gesture. Presses on views with a container, press image or press value are only
	 * recorded and queued, and the drag state is left untouched.
	 */
	@Override
	public void beginTouch(int x, int y) {
		super.setDecorated(true);

		// A view with a container, press image or press value only records the press and returns.
		// Drag tracking below is set up only for plain views.
		if( !(getContainer()==null && StringUtil.isEmpty(actionImage)
				&& StringUtil.isEmpty(actionValue)) )
		{
			lastTouchTime = System.currentTimeMillis();
			DrawableCache.getPending().add(this);
			downX = getScreenX() + x;
			downY = getScreenY() + y;
			return;
		}
		if (DrawableCache.getInstance().contains(this)) {
			DrawableCache.getInstance().remove(this);
		}
		if (!UiManager.cursorMoving)
			setDecorated(true);

		// Resets the per-gesture state: the down point, the last point and both drag baselines.
		released = false;
		lastY = y;
		lastX = x;
		downX2 = x;
		downY2 = y;
		dragStartH = getScrollOffsetY();
		dragStartV = getScrollOffsetX();

		// A press during a vertical fling stops it by zeroing the velocity and setting a 1 ms
		// slider interval.
		if (!isEventConsumed()||getContainer()==null) {
			if (headVelocity != 0) {
				headVelocity = 0;
				animateSecondary(1);
			}
			// The hit test gets content coordinates, so the scroll offset is added to the touch
			// point.
			scheduleHit(getScrollOffsetX() + x, scrollOffsetY + y);
			touchHeld = false;
		}
	}

    @Override
    public void paintOverlay(Object graphics) {
            super.paintOverlay(graphics);
    }

	/**
	 * Handles a move. Children first get the point in content coordinates, and the result reports
	 * whether this view scrolled horizontally (slot 0) or vertically (slot 1). touchHeld blocks
	 * the fling step routines until onTouchUp.
	 */
	@Override
	protected boolean[] dispatchTouch(int absX, int absY) {
		boolean consumed[] = super.dispatchTouch(getScrollOffsetX() + absX, getScrollOffsetY()+ absY);
		boolean dragged[] = { false, false };

		touchHeld = true;

		if (hasSecondaryBar()) {
			// Vertical scrolling starts only after the finger leaves the down point by more than
			// DEFAULT_LINE_SIZE.
			if (Math.abs(absY - downY2) > GraphicsHelper.DEFAULT_LINE_SIZE) {
				currentY = absY;

				// The view scrolls vertically only when no child consumed the move and either
				// nothing is focused and the move is mostly vertical, or this view holds the
				// focus; otherwise only lastY follows the finger.
				if (consumed[0] || consumed[1] ||
						( !(
							(UiManager.getCurrentFrame().getFocusedItem() == null && Math.abs(absY - downY2) > Math
							.abs(absX - downX2)) ||isFocusedTarget())
						)
					) {
					if (Math.abs(lastY - currentY) > 0) {
						lastY = currentY;
					}
				} else {
					if (secondaryBar != null)
						headVelocity = computeFlingVelocity(absY, headSamples);
					else
						headVelocity = 0;

					// Inside a bounce zone the finger movement is divided by innerHeight /
					// headRange: 600 / 300 = 2, so a 40 px drag moves the content 20 px.
					if (Math.abs(lastY - currentY) > 0) {
						if (isInHeadZone()) {
							scrollOffsetY = dragStartH + (lastY - currentY)
									/ (getInnerHeight() / headRange);
						} else {
							scrollOffsetY = dragStartH + (lastY - currentY);
						}
						if (scrollOffsetY < -headRange)
							scrollOffsetY = -headRange;
						if (scrollOffsetY > fillHeight + headRange
								- getInnerHeight())
							scrollOffsetY = fillHeight + headRange
									- getInnerHeight();
						// The snap checks compare against dragStartH before it is updated below,
						// which lets them detect that this step crossed a panel boundary.
						checkHeadSnap();
						checkTailSnap();
						syncSecondaryBar();
						lastY = currentY;
						dragStartH = getScrollOffsetY();
						dragged[1] = true;
						secondaryBar.applyAction(0);
					}
				}
			}
		}

		if (hasPrimaryBar()) {
			// Horizontal scrolling starts after a move larger than DEFAULT_FONT_SIZE, and the
			// focus test prefers moves that are mostly horizontal.
			if (Math.abs(absX - downX2) > GraphicsHelper.DEFAULT_FONT_SIZE) {
				currentX = absX;

				if (consumed[0] || consumed[1] ||
							( !(
							(UiManager.getCurrentFrame().getFocusedItem() == null && Math.abs(absY - downY2) < Math
							.abs(absX - downX2)) ||isFocusedTarget())
						)
					) {
					if (Math.abs(lastX - currentX) > 0) {
						lastX = currentX;
					}
				} else {
					if (primaryBar != null)
						tailVelocity = computeFlingVelocity(absX, tailSamples);
					else
						tailVelocity = 0;

					if (Math.abs(lastX - currentX) > 0) {
						// Same damping as the vertical case, using innerWidth / tailRange.
						if (isInPrimaryBounce())
							setScrollOffsetX(dragStartV + (lastX - currentX)
									/ (getInnerWidth() / tailRange));
						else {
							setScrollOffsetX(dragStartV + lastX - currentX);
						}

						lastX = currentX;
						if (primaryBar != null) {
							primaryBar.setOffset(getScrollOffsetX());
						}
						dragStartV = getScrollOffsetX();
						if (getScrollOffsetX() <= -tailRange)
							setScrollOffsetX(-tailRange);
						if (getScrollOffsetX() > maxHeight - getInnerWidth()
								+ tailRange)
							setScrollOffsetX(maxHeight - getInnerWidth()
									+ tailRange);
						if (primaryBar != null) {
							syncPrimaryBar();
							primaryBar.applyAction(0);
						}
						dragged[0] = true;
					}
				}
			}
		}

		// A move that scrolled clears the press decoration and schedules a repaint.
		if (dragged[0] || dragged[1]) {
			if (isDecorated())
				setDecorated(false);
			UiManager.getActiveCanvas().scheduleRepaint(this);
		}

		return dragged;
	}

	/**
	 * Drives the header state while dragging. Crossing down from offset 0 or above primes it
	 * (state 1); going past the full header height from inside closes it (state 2) and pins it.
	 * Coming back inside re-enables auto-close, which starts the settle threads. With an 80 px
	 * header, a move from -70 to -90 closes it.
	 */
	private void checkHeadSnap() {
		if (scrollOffsetY < 0) {
			if (headVisible) {
				if (scrollOffsetY <= 0 && dragStartH >= 0)
					primeHeader();
				if (scrollOffsetY < -headerContent.getOuterHeight()
						&& dragStartH >= -headerContent.getOuterHeight())
					closeHeader();
				if (scrollOffsetY >= -headerContent.getOuterHeight()
						&& dragStartH < -headerContent.getOuterHeight())
				setHeadAutoClose(true);
			}
		}
	}

	/**
	 * Footer counterpart of checkHeadSnap, with the boundaries measured from the bottom resting
	 * offset fillHeight - visibleSize().
	 */
	private void checkTailSnap() {
		if (isBelowBottom()) {
			if (tailVisible) {
				if (scrollOffsetY >= fillHeight - visibleSize()
						&& dragStartH <= fillHeight - visibleSize())
					primeFooter();
				if (scrollOffsetY > fillHeight - visibleSize()
						+ footerContent.getOuterHeight()
						&& dragStartH <= fillHeight - visibleSize()
								+ footerContent.getOuterHeight())
					closeFooter();
				if (scrollOffsetY <= fillHeight - visibleSize()
						+ footerContent.getOuterHeight()
						&& dragStartH > fillHeight - visibleSize()
								+ footerContent.getOuterHeight())
					setTailAutoClose(true);
			}
		}
	}

	/**
	 * Returns -1 when unchanged and 1 otherwise; the footer is created lazily from
	 * inputHandler.content.
	 */
	public byte setTailVisible(boolean flag) {
		if (tailVisible == flag)
			return -1;
		tailVisible = flag;
		if (tailVisible) {
			stretchHead = true;
		}

		if (getTailContent() == null) {
			setFooterContent(HtmlBuilder.loadLayout(null, getWidth(), 0,
					inputHandler.content));
		}
		getTailContent().setVisible(flag);

		return 1;
	}

	public StatePanel getTailContent() {
		return footerContent;
	}

	private void primeHeader() {
		headerContent.setState(1);
	}

	private void expandHeader() {
		headerContent.setState(1);
	}

	private void primeFooter() {
		footerContent.setState(1);
	}

	private void expandFooter() {
		footerContent.setState(1);
	}

	/**
	 * State 2 with auto-close off leaves the header open after release instead of settling it
	 * back.
	 */
	private void closeHeader() {
		headerContent.setState(2);
		setHeadAutoClose(false);
	}

	private void closeFooter() {
		footerContent.setState(2);
		setTailAutoClose(false);
	}

	public void runLeftAction() {
		// The state-4 check keeps a repeat trigger from rerunning the action. If runAction throws,
		// the header panel is dismissed. notifyRelease is reached either way.
		if (headerContent.layoutPages() != 4) {
			headerContent.setState(4);
			try {
				runAction(leftAction, leftActionArg, true);
			} catch (Exception e) {
				e.printStackTrace();
				dismissHeadPanel();
			} finally {
				notifyRelease();
			}
		}
	}

	/**
	 * Footer counterpart of runLeftAction, dismissing the footer panel when the action throws.
	 */
	public void runRightAction() {
		if (footerContent.layoutPages() != 4) {
			footerContent.setState(4);
			try {
				runAction(rightAction, rightActionArg, true);
			} catch (Exception e) {
				e.printStackTrace();
				dismissTailPanel();
			} finally {
				notifyRelease();
			}
		}
	}

	/**
	 * Puts the header into state 5 and turns auto-close back on, which starts settleSecondaryBar;
	 * a wrapped RefreshScrollView also has its head view reset to the top.
	 */
	public void dismissHeadPanel(){
		if (getHeadVisible() && getHeaderContent() != null) {
			getHeaderContent().setState(5);
			setHeadAutoClose(true);
			if( getLayoutSource() instanceof RefreshScrollView ){
				ScrollHeadView sll = ((RefreshScrollView) getLayoutSource()).getHeadView();
				MscLogger.logAtLevel("goback", "----test- changePulltoreState is == "+getHeaderContent().layoutPages(), "E");
				if( sll!=null )
					sll.resetToTop();
			}
		}
	}

	/**
	 * Resets the header mode unless a refresh is running (state 4), then sets the explicit width
	 * to 0.
	 */
	public void resetHeadPosition(){
		if (getHeadVisible() && getHeaderContent() != null)
		{
			if( headerContent.layoutPages()!=4)
				headerContent.setMode(1);

			setExplicitWidth(0);
		}
	}

	/**
	 * Footer counterpart, setting the explicit width to fillHeight.
	 */
	public void resetTailPosition(){
		if (getTailVisible() && getTailContent() != null)
		{
			if( footerContent.layoutPages()!=4 )
				footerContent.setCurrentState(1);

			setExplicitWidth(fillHeight);
		}
	}

	/**
	 * Footer counterpart of dismissHeadPanel; the wrapped view's bottom view is collapsed.
	 */
	public void dismissTailPanel() {
		if (getTailVisible() && getTailContent() != null) {
			getTailContent().setState(5);
			setTailAutoClose(true);
			if( getLayoutSource() instanceof RefreshScrollView )
			{
				ScrollerLayout sll = ((RefreshScrollView) getLayoutSource())
						.getBottomView();
				MscLogger.logAtLevel("goback", "----test- changePushtoreState is == "+getTailContent().layoutPages(), "E");
				sll.collapse();
			}
		}
	}

	/**
	 * True in the bottom bounce zone, up to headRange past the last full screen.
	 */
	private boolean isInTailZone() {
		return scrollOffsetY <= fillHeight + headRange - getInnerHeight()
				&& scrollOffsetY > fillHeight - getInnerHeight();
	}

	/**
	 * True while the offset lies between the top and the full header height above it.
	 */
	public boolean isHeaderPulled() {
		return headerContent!=null? (scrollOffsetY < 0 && scrollOffsetY >= -headerContent.getOuterHeight()) : false;
	}

	public boolean isFooterPulled() {
		return footerContent!=null? (scrollOffsetY > fillHeight - visibleSize() && scrollOffsetY <= (fillHeight - visibleSize() + footerContent.getOuterHeight())) : false;
	}

	public boolean isInLeadZone() {
		return scrollOffsetY >= -headRange && scrollOffsetY < 0;
	}

	private boolean isInHeadZone() {
		return isInLeadZone() || isInTailZone();
	}

	/**
	 * Finishes a gesture on unwrapped views. Paginated views snap to a page, a moving fling goes
	 * to settleBoth, and content resting in a bounce zone gets a pull value and settles. Both axes
	 * are handled in the same call.
	 */
	public void onTouchUp() {

		dragStartH = getScrollOffsetY();
		dragStartV = getScrollOffsetX();

		if (paginated && snapping) {
			tailPull = minFlingDistance;
			snapToNearestPage(scrollOffsetX);
			snapToPage();
			tailVelocity = 0;

		} else {
			if(primaryBar != null){
				if (paginated) {
					tailPull = minFlingDistance;
					snapToNearestPage(scrollOffsetX);
					snapToPage();
					tailVelocity = 0;
				} else {
					if (tailVelocity != 0) {
						if(primaryBar != null){
							settleBoth();
						}
					} else {
						// A release at rest in a horizontal bounce zone with a pull below
						// touchSlop gets flingDistance so the settle threads have a pull to work
						// with.
						if (((scrollOffsetX <= maxHeight + tailRange - width && scrollOffsetX > maxHeight
								- width) || scrollOffsetX >= -tailRange && isLeftEdge())
								&& tailPull < touchSlop) {
							tailPull = flingDistance;
						}
						settlePrimaryBar();
					}
				}
			}
		}

		if (secondaryBar != null) {
			if (headVelocity != 0) {
				if (headVelocity != 0) {
					settleBoth();
				}
			} else {
				if (isInHeadZone() && headPull < touchSlop) {
					headPull = flingDistance;
				}
				// A header or footer pinned open by a crossing stays where it is; only a log line
				// is written and no settle starts.
				if ((headVisible && !headAutoClose && isHeaderPulled())
						|| (tailVisible && !tailAutoClose && isFooterPulled())) {
					MscLogger.log("height", "" + (headerContent != null ? -headerContent.getOuterHeight() : 0));
				} else {
					settleSecondaryBar();
				}

			}
		}

		// Lets dragPrimary and dragSecondary run their steps again.
		touchHeld = false;
	}

	/**
	 * Starts the fling threads for a release with velocity; clearing the armed flags lets the step
	 * routines set new thresholds for this fling.
	 */
	public void settleBoth() {
		released = true;
		headArmed = false;
		tailArmed = false;
		new ScrollTickThread(this).start();
		new RefreshThread(this).start();
	}

	public void setVelocity(int velocity) {

		this.velocity = velocity;
	}

	/**
	 * Sets the thumb from a content position: the own slider uses fillHeight, otherwise the
	 * nearest attached ancestor's slider uses that ancestor's length.
	 */
	public void updatePosition(int position) {
		if (secondaryBar != null) {
			secondaryBar.computeOffset(position, fillHeight);
		} else {
			Slider slider = getSecondaryBar();
			if (slider != null) {
				slider.computeOffset(position, getEffectiveLength());
			}
		}
	}

	@Override
	public void propagateState(boolean direction, AbstractComponent item) {
		// Moves by one smallGap step and then resyncs the slider from the resulting base offset;
		// scrollPage does the same.
		if (direction)
			scrollParent(getBaseOffset() + ScreenConfig.smallGap);
		else
			scrollParent(getBaseOffset() - ScreenConfig.smallGap);
		updatePosition(getBaseOffset());
	}

	@Override
	public void scrollPage(boolean direction) {
		if (direction)
			scrollParent(getBaseOffset() + ScreenConfig.smallGap);
		else
			scrollParent(getBaseOffset() - ScreenConfig.smallGap);
		updatePosition(getBaseOffset());
	}

	/**
	 * Null items are ignored. When addPending is set, the item becomes the only child and the flag
	 * is cleared; otherwise it is appended through the superclass.
	 */
	public void addChildItem(AbstractComponent item) {
		if (item == null)
			return;

		if (addPending) {
			addPending = false;
			if (item.isEnabledFlag())
				setFocusable(true);
			if (item != null) {
				item.setParent(this);
				item.previous = null;
				item.next = null;
				firstChild = item;
				lastChild = firstChild;

				item.onParentChanged(this);
			}
		} else {
			super.appendChild(item);
		}
	}

	@Override
	public void addChild(AbstractComponent item, boolean relayout) {
		super.addChild(item, relayout);
		// Grows the content length to the new item's bottom: y 900 with height 150 gives
		// fillHeight 1050. A smaller bottom leaves it unchanged.
		int bottom = item.getY() + item.getHeight();
		if (bottom > fillHeight) {
			fillHeight = bottom;
			if (relayout) {
				refreshVisibility();
			}
		}
	}

	@Override
	public boolean insertChild(AbstractComponent anchor, AbstractComponent item, boolean relayout, boolean shift) {
		if (super.insertChild(anchor, item, relayout, shift)) {
			int bottom = item.getY() + item.getHeight();
			if (bottom > fillHeight) {
				fillHeight = bottom;
				if (relayout) {
					refreshVisibility();
				}
			}
			return true;
		}
		return false;
	}

	public void removeWidget(AbstractComponent widget) {
		if (widget != null && entries != null) {
			entries.removeElement(widget);
		}
	}

	@Override
	public boolean filterEvent(boolean value, Page visitor) {
		if (entries != null) {
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				Object entry = entries.elementAt(i);
				// The value is threaded through each SwipeView entry. Other entries leave it
				// unchanged.
				value = entry instanceof SwipeView ? ((SwipeView) entry).filterEvent(value, visitor) : value;
			}
		}
		return value;
	}

	/**
	 * Walks up the parents to the first attached view and returns its content length, or 0 when
	 * there is none.
	 */
	public int getEffectiveLength() {
		if (isHeadAttached()) {
			return fillHeight;
		} else {
			SwipeView ts = getParentSwipe();

			return (ts != null) ? ts.getEffectiveLength() : 0;
		}
	}

	@Override
	public void refreshLayout() {
		super.refreshLayout();
		if (entries != null) {
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				Object entry = entries.elementAt(i);
				if (entry instanceof SwipeView)
					((SwipeView) entry).refreshLayout();
			}
		}
		if (headVisible && getHeaderContent() != null)
			getHeaderContent().refreshLayout();
		if (tailVisible && getTailContent() != null)
			getTailContent().refreshLayout();
	}

	/**
	 * Sends the event to this view, to nested SwipeView entries, to images and to the visible
	 * panels, then stops any fling so the next step settles.
	 */
	@Override
	public void dispatchEvent(byte e) {
		handleEvent(e);
		if (entries != null) {
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				// Entries hold views of any kind (text runs too); the nested views get the event.
				StyledView target = (StyledView) entries.get(i);
				if (target instanceof SwipeView)
					target.dispatchEvent(e);
			}
		}
		dispatchToImages(e);
		if (headVisible && getHeaderContent() != null)
			getHeaderContent().dispatchEvent(e);
		if (tailVisible && getTailContent() != null)
			getTailContent().dispatchEvent(e);

		if (tailVelocity != 0 || headVelocity != 0) {
			headVelocity = 0;
			tailVelocity = 0;
		}
	}

	/**
	 * Text items are chained pieces: moving forward jumps to the last piece, and moving back jumps
	 * to the first piece only when the next sibling is also text.
	 */
	@Override
	protected AbstractComponent adjustChild(AbstractComponent item, int direction) {

		if (item instanceof TextItem) {

			TextItem adjusted = (TextItem) item;
			if (direction >= 0) {
				while (adjusted.nextItem != null)
					adjusted = adjusted.nextItem;
				return adjusted;
			}
			if (adjusted.next instanceof TextItem) {
				while (adjusted.prevItem != null)
					adjusted = adjusted.prevItem;
				return adjusted;
			}
		}

		return item;
	}

	/**
	 * Vertical offset of the nearest view that handles vertical scrolling itself, or 0 when none
	 * is found.
	 */
	@Override
	public int getBaseOffset() {
		return (isHeadAttached()) ? scrollOffsetY
				: ((enclosingContainer != null) ? enclosingContainer.getBaseOffset() : 0);
	}

	/**
	 * 获取到最近的纵向滚动条
	 *
	 * @return
	 */
	public Slider getSecondaryBar() {
		if (isHeadAttached())
			return secondaryBar;
		else {
			SwipeView ts = getParentSwipe();
			return ts != null ? ts.getSecondaryBar() : null;
		}
	}

	/**
	 * Lays out the horizontal axis. Content wider than the view with headerScrollable creates or
	 * updates the horizontal slider and restores the page; paginated snapping views without that
	 * get only page data; all others drop the slider and reset the offset.
	 */
	protected void layoutContent() {
		getPageIndex();
		if (getInnerWidth() < maxHeight && headerScrollable) {
			setFocusable(true);
			if (primaryBar != null) {
				// Keeps the offset inside the range measured with the full width.
				if (scrollOffsetX > maxHeight - width)
					setScrollOffsetX(maxHeight - width);
				primaryBar.setOffset(scrollOffsetX);
				layoutPrimaryBar();
			} else {
				primaryBar = new Slider(width, maxHeight, Slider.HORIZONTAL);
				primaryBar.setListener(this);
				primaryBar.setParent(this);
				layoutPrimaryBar();
			}
			scrollToNoAnim(pageIndex);
			updateTailRange();
		} else if (paginated && snapping) {
			updateTailRange();
			layoutPages();
		} else {
			setScrollOffsetX(0);
			primaryBar = null;
		}
	}

	private void updateTailRange() {

		tailRange = getBounceEnabled() ? getInnerWidth() * 50 / 100 : 0;

	}

	private void updateHeadRange() {

		headRange = (getBounceEnabled() && (secondaryBar != null)) ? getInnerHeight() * 50 / 100
				: 0;

	}

	/**
	 * Reserves minGap for the vertical slider when vertical scrolling also applies, places the
	 * slider at the bottom edge and keeps the full thumb size in reserve.
	 */
	private void layoutPrimaryBar() {
		primaryBar
				.configure((getInnerHeight() < fillHeight && stretchHead) ? getInnerWidth()
						- ScreenConfig.minGap
						: getInnerWidth(), maxHeight);
		primaryBar.setY(getHeight() - ScreenConfig.minGap);
		primaryBar.reserve = primaryBar.itemSize;
		layoutPages();
	}

	/**
	 * Builds the page data. With maxHeight 1000 and pageSize 300 the count is 3 + 1 = 4 and the
	 * offsets 0,300,600,900 become 0,300,600,700 for an inner width of 300. The indicators are
	 * centred: width 320 and four of 10 start at 140. With an inner width of 0 the previous count
	 * is kept.
	 */
	private void layoutPages() {
		if (paginated) {

			if (pageRatio != -1) {
				pageSize = (int) (pageRatio * getInnerWidth() / 100);
			}
			if( maxHeight < pageSize )
				maxHeight = pageSize;

			if (getInnerWidth() != 0) {
				if (pageSize != 0 && maxHeight != 0)
					pageCount = maxHeight / pageSize + ((maxHeight % pageSize) != 0 ? 1 : 0);
				else
					pageCount = 1;
			}

			snapOffsets = new int[pageCount];
			for (int i = 0; i <= pageCount - 1; i++) {
				snapOffsets[i] = pageSize * i;

				if (snapOffsets[i] > maxHeight - getInnerWidth()) {
					snapOffsets[i] = maxHeight - getInnerWidth();
				}
			}
			indicatorWidth = Assets.getInstance().getIndicatorWidth();
			indicatorHeight = Assets.getInstance().getIndicatorHeight();
			indicatorTotal = indicatorWidth * pageCount;
			indicatorStart = (width - indicatorTotal) / 2;
		}
	}

	public void disableClip() {
		clipEnabled = false;
	}

	/**
	 * Clipping applies only when the content is taller than the view and clipping is enabled.
	 */
	public boolean needsClipping() {
		return (getHeight() < fillHeight) && clipEnabled;
	}

	public int getContentLength() {
		return fillHeight;
	}

	/** Scroll size and position scripts read (scrollWidth/Height, scrollLeft/Top). */
	public int getScrollWidth() {
		return Math.max(maxHeight, getWidth());
	}

	public int getScrollHeight() {
		return Math.max(fillHeight, getHeight());
	}

	public int getScrollLeft() {
		return scrollOffsetX;
	}

	public int getScrollTop() {
		return scrollOffsetY;
	}

	/**
	 * Reconfigures the vertical slider for the new length when it is needed.
	 */
	public void setContentLength(int length) {
		fillHeight = length;
		if (needsClipping() && secondaryBar != null) {
			secondaryBar.configure(getHeight(), fillHeight);
		}
	}

	public void scrollToNoAnim(int index) {
		setPage(index, "noanimtion");
	}

	/**
	 * Returns snapOffsets.length when no page starts at targetOffset.
	 */
	public int findTargetPageIndex() {
		int i = 0;
		for (; i < snapOffsets.length; i++) {
			if (snapOffsets[i] == targetOffset) {
				break;
			}
		}
		return i;
	}

	/**
	 * Paginated snapping views with a fixed height add the indicator margin to the requested size.
	 */
	public void scrollTo(int target) {
		if (!paginated || !snapToPage || heightIsPercent) {
			setOuterHeight(target);
			return;
		}
		setOuterHeight(margin + target);
	}

	@Override
	public void scrollToFocus() {
		// Scrolls so the focused child is shown. Clipped views align the child's top with the top
		// inset, others bring its bottom, reduced by overlap, above the bottom inset. Text items
		// use their line count and own index for the measurement.
		int offset = 0;
		if (activeChild != null) {
			int y = activeChild.getScreenY();
			int absY = getInsetTop();
			int itemHeight = getInsetBottom();

			int overlap;
			// 节点高度为百分比布局且超出所属容器高度时，只取容器内的部分
			if (activeChild.enclosingContainer.heightIsPercent && activeChild.getY() + activeChild.getHeight()
					> activeChild.enclosingContainer.getHeight())
				overlap = activeChild.enclosingContainer.getHeight() - activeChild.getY();
			else
				overlap = activeChild.getHeight();

			if (activeChild instanceof TextItem) {
				overlap *= ((TextItem) activeChild).getLineCount();
				y = ((TextItem) activeChild).getIndex2();
			}

			if (clipped) {
				offset = getBaseOffset() - (absY - y);
			} else {
				offset = y - (absY + itemHeight - overlap)
						+ getBaseOffset();
			}
		}

		setScrollOffsetY(offset);
		updatePosition(getBaseOffset());
	}

	/**
	 * Clamps the index to the page range and stores it only for paginated views. With pageCount 0
	 * every index becomes -1, which describe() then rejects.
	 */
	public void setPage(int index, String transitionType) {
		if (index >= pageCount) {
			index = pageCount - 1;
		} else if (index < 0) {
			index = 0;
		}

		if (paginated) {
			pageIndex = index;
		}
	}

	public int getPageIndex() {
		if (!paginated) {
			pageIndex = 0;
		}
		return pageIndex;
	}

	public int getPageCount() {
		return (paginated) ? pageCount : 0;
	}

	/**
	 * Targets the start of page d, clamped to 0..maxHeight - pageSize: pageSize 300, maxHeight
	 * 1000 and d 3 give 900, clamped to 700. The snap is then posted through PlatformUtil.
	 */
	public void scrollSecondary(int d) {

		if (paginated && getLayoutSource() instanceof HorizontalScrollContainer && describe()
				&& !LockEventManager.isLockEvent()) {
			targetOffset = pageSize * d;

			if (targetOffset > maxHeight - pageSize) {
				targetOffset = maxHeight - pageSize;
			}
			if (targetOffset < 0) {
				targetOffset = 0;
			}
			PlatformUtil.sendMessageFour(new SnapBackProcessor(this), null);
		}
	}

	/**
	 * Runs the pending action when one is set and the page index is valid; a failing action is
	 * only printed.
	 */
	public void runPendingAction() {
		if ((pendingAction != null || pendingActionArg != null) && describe()) {
			try {
				runAction(pendingAction, pendingActionArg, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves the target one page from the wrapped view's current scroll position, clamped to the
	 * page range, and posts the move. Other direction values keep the previous target.
	 */
	public void scrollByStep(int direction) {

		if (!paginated || !(getLayoutSource() instanceof HorizontalScrollContainer)) {
			return;
		}
		int pageStep = pageSize;
		if (describe() && !LockEventManager.isLockEvent()) {
			int offsetY = getLayoutScrollY();
			if (direction == forwardDir) {
				targetOffset = offsetY + pageStep;
				if (targetOffset > maxHeight - pageStep) {
					targetOffset = maxHeight - pageStep;
				}
			} else if (direction == backwardDir) {
				targetOffset = offsetY - pageStep;
				if (targetOffset < 0) {
					targetOffset = 0;
				}
			}
			// The message is posted only when the guard holds.
			PlatformUtil.sendMessageZero(new BackProcessorAlt(this), null);
		}
	}

	/**
	 * snapOffsets must already be built by layoutPages before this is called.
	 */
	private boolean describe() {
		return pageIndex >= 0 && pageIndex <= snapOffsets.length - 1;
	}

	/**
	 * Finds the next focus candidate and sets navResult: 2 past the start, 1 past the end, 0 when
	 * found. In this list, previous leads toward later children, so a positive direction walks
	 * previous. Disabled candidates and candidates on the same row are skipped recursively.
	 */
	@Override
	public AbstractComponent nextFor(AbstractComponent item, int direction) {
		if (item != null && item == firstChild && direction < 0) {
			navResult = 2;
			return null;
		}
		if (item != null && item == lastChild && direction > 0) {
			navResult = 1;
			return null;
		}
		if (item == null) {
			navResult = (direction > 0) ? 1 : 2;
			return null;
		}
		AbstractComponent result = activeChild;
		if (activeChild instanceof TextItem) {
			result = adjustChild(activeChild, direction);
		}
		AbstractComponent resultNext = adjustChild(item, direction);
		for (int i = 0; i < Math.abs(direction) && resultNext != null; i++) {
			if (direction < 0) {
				resultNext = resultNext.next;
			} else {
				resultNext = resultNext.previous;
			}
		}

		if (resultNext != null) {
			if (!resultNext.isEnabledFlag()) {
				return nextFor(resultNext, direction);
			}
			// A candidate whose bottom lines up with the current focus sits on the same row, so it
			// is skipped unless it is multi-line text.
			if (isNearAligned(result, resultNext)) {
				if (resultNext instanceof TextItem && ((TextItem) resultNext).getLineCount() > 1)
					return resultNext;
				return nextFor(resultNext, direction);
			}

			if (result == null) {
				if (resultNext.isEnabledFlag())
					return resultNext;
			} else {
				resultNext = findClosestItem(resultNext, result, direction);
			}

			if (resultNext != null) {
				result = resultNext;
			} else if (result == null || !result.isEnabledFlag()) {
				result = null;
			}
		} else {
			result = resultNext;
		}

		if (result == null) {
			navResult = (direction > 0) ? 1 : 2;
		} else if (result.isEnabledFlag() && result.getEnabled()) {
			navResult = 0;
		} else {
			navResult = 0;
			result = nextFor(result, direction);
		}

		return result;
	}

	/**
	 * Two items count as on one row when their bottoms differ by at most 10 px: 140 and 145 do.
	 */
	public boolean isNearAligned(AbstractComponent currentFocus, AbstractComponent candidate) {
		if (currentFocus == null || candidate == null) {
			return false;
		} else {
			int currentEnd = currentFocus.getY() + currentFocus.getHeight();
			int candidateEnd = candidate.getY() + candidate.getHeight();
			return Math.abs(currentEnd - candidateEnd) <= 10;
		}
	}

	// 在同一行内查找与参考项水平中心最接近的可用项
	private AbstractComponent findClosestItem(AbstractComponent item, AbstractComponent ref,
			int direction) {
		AbstractComponent closest = item;
		int distance = Math.abs(ref.getX() + ref.getWidth() / 2
				- item.getX() - item.getWidth() / 2);
		AbstractComponent candidate;
		if (direction < 0) {
			candidate = item.next;
		} else {
			candidate = item.previous;
		}
		while (candidate != null) {
			if (candidate.isEnabledFlag()) {
				int newDistance = Math.abs(ref.getX() + ref.getWidth() / 2
						- candidate.getX() - candidate.getWidth() / 2);
				if (newDistance < distance
						&& this.isNearAligned(closest, candidate)) {
					distance = newDistance;
					closest = candidate;
				} else {
					return closest;
				}

			}
			if (direction < 0) {
				candidate = candidate.next;
			} else {
				candidate = candidate.previous;
			}
		}

		return closest;
	}

	/**
	 * Starts the thread that moves the horizontal offset to targetOffset. With flingThreshold 36
	 * and target 600, offset 620 starts ScrollBackThread and 700 FlingDownThread; 580 starts
	 * SwipeOffsetThread and 500 FlingUpThread.
	 */
	synchronized void snapToPage() {
		savedIndex = getPageIndex();
		try {
			settling = false;

			if (scrollOffsetX > targetOffset
					&& scrollOffsetX <= targetOffset + flingThreshold) {
				new ScrollBackThread(this).start();
			} else if (scrollOffsetX > targetOffset) {
				new FlingDownThread(this).start();
			}

			if (scrollOffsetX < targetOffset
					&& scrollOffsetX >= targetOffset - flingThreshold) {
				new SwipeOffsetThread(this).start();
			} else if (scrollOffsetX < targetOffset) {
				new FlingUpThread(this).start();
			}

		} catch (Throwable t) {
			MscLogger.logException(t);
			t.printStackTrace();
		}
	}

	/**
	 * Picks the page start nearest to scrollX within pageSize; if none is that close, the previous
	 * target stays. A swipe faster than 10 moves one more page against direction 4, limited to one
	 * page from scrollX and to the first and last pages. With pages 0,300,600, scrollX 350,
	 * velocity 20 and direction 5 the target goes from 300 to 600. Overscroll past either end
	 * overrides everything.
	 */
	public void snapToNearestPage(int scrollX) {
		int distance = pageSize;
		for (int i = 0; i < snapOffsets.length; i++) {
			if (Math.abs(scrollX - snapOffsets[i]) < distance) {
				distance = Math.abs(scrollX - snapOffsets[i]);
				targetOffset = snapOffsets[i];
			}
		}
		if (tailVelocity > 10) {
			if (getDragDirection() == 4) {
				targetOffset -= pageSize;
			} else {
				targetOffset += pageSize;
			}

			if (targetOffset - scrollX > pageSize) {
				targetOffset -= pageSize;
			} else if (scrollX - targetOffset > pageSize) {
				targetOffset += pageSize;
			}

			if (targetOffset < snapOffsets[0]) {
				targetOffset = snapOffsets[0];
			} else if (targetOffset > snapOffsets[snapOffsets.length - 1]) {
				targetOffset = snapOffsets[snapOffsets.length - 1];
			}
		}

		if (scrollX < 0) {
			targetOffset = 0;
		} else if (scrollX > maxHeight - getInnerWidth()) {
			targetOffset = maxHeight - getInnerWidth();
		}
	}

	@Override
	public void onTouchEnd(int absX, int absY) {
		// Wrapped views report the release as a press and a click; only unwrapped views run
		// onTouchUp.
		if (isWrapped()) {
			onPress(absX, absY, 12);
			if (getClickListener() != null) {
				getClickListener().componentClick(this, absX, absY, 11);
			}
		}
		super.onTouchEnd(absX, absY);
		if (!isWrapped()) {
			onTouchUp();
		}
	}

	/**
	 * Keeps the drag baselines in line with a position set from outside, so the next move does not
	 * jump.
	 */
	@Override
	public void setScrollPosition(int offset) {
		super.setScrollPosition(offset);
		dragStartH = getScrollOffsetY();
		dragStartV = getScrollOffsetX();
	}

	@Override
	public boolean clickAt(AbstractComponent component, int absX,
			int absY) {

		// Taps are swallowed while the content sits in a vertical bounce zone, unless the header
		// is exactly fully open or the footer condition holds; flings block them too, except on a
		// ChoiceGroup.
		if (isInHeadZone()
				&& secondaryBar != null
				&& (getHeaderContent() == null || scrollOffsetY != -getHeaderContent().getOuterHeight())) {
			if ((getTailContent() != null
					&& scrollOffsetY == getTailContent().getOuterHeight() + getOuterHeight()
					&& !(isInPrimaryBounce() && primaryBar != null))
							&& !((headVelocity != 0 || tailVelocity != 0) && !(component instanceof ChoiceGroup))) {
				return super.clickAt(component, absX, absY);
			}
			component.setDecorated(false);
			return false;
		}

		return super.clickAt(component, absX, absY);
	}

	// Overloads nothing: the view paints through paintContent(Object).
	public void paintContent(Object g, Object pane, int x, int y, int flags) {
	}

	@Override
	public void updateLayout() {
		// A view is wrapped when it scrolls on either axis or is one of the listed frame types.
		if (hasSecondaryBar() || hasPrimaryBar() || this instanceof WebFrame || this instanceof BackgroundLayout) {
			setWrapped(true);
		} else {
			setWrapped(false);
		}
		super.updateLayout();
	}

	@Override
	public void focusNext() {

		// Moving focus forward from the start scrolls to the top first.
		if (firstChild != null) {
			if (secondaryBar != null) {
				setScrollTarget(0, Slider.VERTICAL, 0);
				secondaryBar.setOffset(0);
			}
			super.focusNext();
		}
	}

	@Override
	protected void focusPrevious() {

		// Moving focus backward scrolls to the last screen first.
		if (secondaryBar != null) {
			scrollOffsetY = fillHeight - getHeight();
			// 偏移小于4时视为已到顶部
			if( Math.abs(scrollOffsetY) < 4 )
				scrollOffsetY = 0;
			secondaryBar.computeOffset(scrollOffsetY, getContentLength());
		}
		super.focusPrevious();
	}

	public void setScrollTarget(int step, int direction, int offset) {
		// needsRelayout2 follows whether fitState is nonzero. An offset with step 0 is used as
		// given, otherwise the offset is step times smallGap; only the upper bound is clamped.
		if (fitState == 0) {
			needsRelayout2 = false;
		} else {
			needsRelayout2 = true;
		}
		if (step == 0 && offset != 0) {
			scrollOffsetY = offset;
		} else {
			scrollOffsetY = ScreenConfig.smallGap * step;
		}
		if (scrollOffsetY > fillHeight - this.height) {
			scrollOffsetY = fillHeight - this.height;
		}
	}

	@Override
	public boolean moveFocus(int direction) {
		return super.moveFocus(direction);
	}

	@Override
	public AbstractComponent nextFocusable(AbstractComponent item, int direction) {
		return super.nextFocusable(item, direction);
	}

	@Override
	public void onFocusChanged(boolean keep) {
		// Acts only in layout mode 2 on an unlocked child view when keep is false, focusing the
		// first or last focusable child by direction.
		if (layoutMode != 1 && layoutMode == 2 && !getLocked() && !keep && parent != null) {
			AbstractComponent item;
			if (isForward()) {
				item = nextFocusable(null, 1);
			} else {
				item = nextFocusable(null, -1);
			}
			int position = getFitState(item);
			if (position != 1 && position != 2) {
				activeChild = item;
				if (activeChild != null) {
					if (activeChild.isEnabledFlag()) {
						activeChild.setFocused(true, false);
					}
					// A view whose container is not bottom aligned scrolls 5 px past its last
					// screen; without a vertical slider the offset ends at 0.
					if (!enclosingContainer.bottomAligned) {
						scrollOffsetY = getContentLength() - getHeight() + 5;
					} else {
						scrollOffsetY = 0;
					}
					if (secondaryBar != null) {
						secondaryBar.computeOffset(scrollOffsetY, getContentLength());
					} else {
						scrollOffsetY = 0;
					}
				}
			} else {
				activeChild = item;
				if (activeChild != null && activeChild.isEnabledFlag()) {
					activeChild.setFocused(true, false);
				}
			}
		}
	}

	// The link state (LinkHolder.setActive, as BaseComponent keeps it) passes to the children.
	public void setActive(boolean active) {
		setEnabled(active);
		for (AbstractComponent item = firstChild; item != null; item = item.previous) {
			if (item instanceof LinkHolder) ((LinkHolder) item).setActive(active);
		}
	}

	@Override
	public void clearChildren(boolean relayout) {
		super.clearChildren(relayout);
		// Empty content has zero length, and the visibility update then drops the vertical slider.
		fillHeight = 0;
		if (relayout) {
			refreshVisibility();
		}
	}

	// 依次纵向排列所有子项并重新计算内容高度
	@Override
	public void onPositionChanged(int index) {
		// Heights 40 and 60 give y 0 and 40 and fillHeight 100. At least one child is required,
		// since the final height is read from lastChild.
		AbstractComponent item = firstChild;
		int top = 0;
		for (; item != null; item = item.previous) {
			item.setY(top);
			top += item.getHeight();
		}
		fillHeight = top;
		refreshVisibility();
		setHeight(lastChild.getY() + lastChild.getHeight());
	}

	@Override
	public void dispose() {
		// Unlinks every child, drops all references held by this view and disposes entries that
		// implement Disposable.
		super.dispose();
		if (this.firstChild != null) {
			AbstractComponent following;
			for (AbstractComponent item = this.firstChild; item != null; item = following) {
				following = item.previous;
				item.next = null;
				item.previous = null;
				item.parent = null;
			}
		}
		this.firstChild = null;
		lastChild = null;
		activeChild = null;
		enclosingContainer = null;
		parent = null;
		secondaryBar = null;
		Vector children = this.entries;
		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Object entry = children.elementAt(i);
				if (entry != null && entry instanceof Disposable) {
					((Disposable) entry).dispose();
				}
			}
		}
		this.entries = null;
	}

	/** Script handler of the ontouchmoveleft property. */
	public Object moveLeftHandler;

	// Tests and steps the settle threads run on the view.
	static boolean isScrollingUp(SwipeView view) {
		return view.isAboveTop();
	}

	static boolean isScrollingDown(SwipeView view) {
		return view.isBelowBottom();
	}

	/**
	 * Uses the same test as isScrollingDown.
	 */
	static boolean isAnimating(SwipeView view) {
		return view.isBelowBottom();
	}

	static boolean isScrolling(SwipeView view) {
		return view.isPastRightEdge();
	}

	static void notifyScrollChanged(SwipeView view) {
		view.syncPrimaryBar();
	}

	static boolean isHeadBlocked(SwipeView view) {
		return view.isInHeadZone();
	}

	static boolean isTailPinned(SwipeView view) {
		return view.isInPrimaryBounce();
	}

	/** The header pinned open by a started refresh stays open until dismissHeadPanel. */
	static void onHeaderPulled(SwipeView view) {
		view.setHeadAutoClose(false);
	}

	static void finishTail(SwipeView view) {
		view.setTailAutoClose(false);
	}

	/**
	 * Runs the header snap check against the current drag baseline; recheckTail does the same for
	 * the footer.
	 */
	static void onPullSlowing(SwipeView view) {
		view.checkHeadSnap();
	}

	static void recheckTail(SwipeView view) {
		view.checkTailSnap();
	}
}

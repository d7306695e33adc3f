/*
 * Hosts a SwipeView's content in a horizontally scrolling view, where a horizontal LinearLayout
 * holds an AbsoluteLayout whose ContentView draws the component. onInterceptTouchEvent decides
 * from the press point whether a drag is horizontal and not aimed at a nested scroller, text field
 * or web view. onTouchEvent then scrolls by hand and forwards touches to tabs, seek bars and
 * carousels. On release it either posts a click or, for wrapped paginated swipes, snaps with a
 * Scroller animation to the page the SwipeView picks. The press coordinates and the intercepting
 * flag are shared between the two touch methods.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.CarouselView;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.SeekBarTrack;
import com.calvolia.widget.SeekBar;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.TabContainer;
import com.calvolia.widget.UiManager;

/*
 * 横向滚动swipe组件
 * 
 * */
public class HorizontalScrollContainer extends HorizontalScrollView implements LayoutProvider {
	/**
	 * Every path below casts controller to SwipeView, so a different AbstractComponent throws
	 * ClassCastException.
	 */
	AbstractComponent controller;
	private final String TAG = "DHHorizontalScrollView";
	private AbsoluteLayout content;
	private LinearLayout container;
	/**
	 * Horizontal speed in pixels per second, refreshed on each release and used there to derive
	 * the SwipeView's tail velocity.
	 */
	int velocityX = 0;
	/**
	 * Press coordinates are recorded in onInterceptTouchEvent on ACTION_DOWN; onTouchEvent
	 * measures drag distances and the edge-loading checks against them.
	 */
	private int pressedY = 0;
	private int pressedX = 0;
	/**
	 * Drives the snap animation that snapToPage starts and computeScroll steps.
	 */
	Scroller scroller;
	/**
	 * Created lazily on the first touch event. onTouchRelease reads it, so a release is only
	 * handled after trackVelocity has run for the same gesture.
	 */
	VelocityTracker velocityTracker;
	/**
	 * Set once a move is judged a horizontal drag of this view. While it is true,
	 * onInterceptTouchEvent takes the gesture from children and onTouchEvent scrolls by hand
	 * instead of calling the superclass. It is cleared on release, on cancel, or on vertical
	 * travel.
	 */
	public boolean intercepting = false;
	/**
	 * X of the last processed point in a manual drag, so each move scrolls by the distance since
	 * the previous point rather than since the press.
	 */
	private int lastX = -1;
	private GestureDetector gestureDetector;

	public HorizontalScrollContainer(Context context, SwipeView controller) {
		super(context);
		// The controller must be set before initLayout, because initLayout casts this.controller
		// to SwipeView to size the content layout.
		setController(controller);
		initLayout(context, controller);
	}

	/**
	 * Tests a screen-space point against the view's on-screen bounds; a null view never contains
	 * the point.
	 */
	private boolean isPointInView(int _screenX, int _screenY, View _view) {
		if (_view != null) {
			int[] _location = new int[2];
			_view.getLocationOnScreen(_location);
			if (StringUtil.isInRect(_screenX, _screenY, _location[0], _location[1], _view.getWidth(), _view.getHeight())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 直接与水平滚动组件相连接的子孙组件
	 * @param _host:父组件
	 * @param _screenX:当前手势位置的绝对X坐标
	 * @param _screenY：当前手势位置的绝对Y坐标
	 * @return：boolean类型（0、1）
	 * 
	 * */
	private boolean isPointInScrollableChild(ViewGroup _host, int _screenX, int _screenY) {
		int _childCount = _host.getChildCount();
		boolean _isnHorizontalListener = false;

		// Depth-first search that stops at the first hit: either a nested HorizontalScrollView
		// containing the point, or a focusable InlineEditText containing it, at any depth.
		for (int i = 0; i < _childCount && !_isnHorizontalListener; i++) {

			if (_host.getChildAt(i) instanceof ViewGroup) {
				final ViewGroup _childView = (ViewGroup) _host.getChildAt(i);
				if (_childView instanceof HorizontalScrollView) {
					_isnHorizontalListener = isPointInView(_screenX, _screenY, _childView);
					if (_isnHorizontalListener) {
						break;
					}
				}
				// Descends into a group only when the group itself was not already a hit.
				if (_childView.getChildCount() > 0 && !_isnHorizontalListener) {
					_isnHorizontalListener = isPointInScrollableChild(_childView, _screenX, _screenY);
				}
			}
			if (_host.getChildAt(i) instanceof InlineEditText) {
				InlineEditText _childTextField = (InlineEditText) _host.getChildAt(i);
				MscLogger.log("DHHorizontalView", "ywg isContainHorizontalViewOrDHTextField() _childTextField.isFocusable()= " + _childTextField.isFocusable());

				// For an InlineEditText the result becomes whether the point lies inside it, but
				// only when the field can take focus.
				if (_childTextField.isFocusable()) {
					_isnHorizontalListener = isPointInView(_screenX, _screenY, _childTextField);
				}
			}

		}
		return _isnHorizontalListener;
	}

	/**
	 * 按点击释放时发送事件
	 * 
	 * @param x
	 * @param y
	 */
	private void onTouchRelease(int x, int y) {
		// A press that moved less than DEFAULT_FONT_SIZE horizontally and at most
		// DEFAULT_LINE_SIZE vertically counts as a click, which is dispatched later through
		// PostScrollTask.
		if (Math.abs(x - pressedX) < GraphicsHelper.DEFAULT_FONT_SIZE && Math.abs(y - pressedY) <= GraphicsHelper.DEFAULT_LINE_SIZE)
			StringUtil.post(new PostScrollTask(this, x, y));

		velocityTracker.computeCurrentVelocity(1000); // 单位：像素/秒
		velocityX = (int) velocityTracker.getXVelocity();

		// Wrapped paginated swipes snap instead of flinging, and the model is given its current
		// page offset plus the finger travel. Example: pageIndex 2 and pageSize 300, pressed at
		// 400 and released at 250, give deltaX 150 and call snapToNearestPage(750); a velocityX of
		// -1500 gives tailVelocity 30.
		if (controller instanceof SwipeView && ((SwipeView) controller).isWrapped()) {
			if (((SwipeView) controller).paginated) {
				int pos = ((SwipeView) controller).pageIndex;
				int pageSize = ((SwipeView) controller).pageSize;
				int deltaX = (pressedX - x);
				int tailV = Math.abs(velocityX / 50);
				((SwipeView) controller).tailVelocity = tailV;
				((SwipeView) controller).snapToNearestPage(pos * pageSize + deltaX);
				snapToPage();
			}
		}
		// A seek bar or carousel that captured the gesture during moves receives the end event and
		// is then detached from the canvas, which ends tracking.
		ScreenView canvas = UiManager.getActiveCanvas();

		if (canvas != null) {
			SeekBar seekBar = canvas.getSeekBar();

			if (seekBar != null && seekBar.track != null) {
				seekBar.track.onTouchEnd(x, y);
				canvas.setSeekBar(null);
				canvas.setTracking(false);
			}
			CarouselView carousel = canvas.getEventSink();

			if (carousel != null && carousel.innerContainer != null) {
				carousel.innerContainer.onTouchEnd(x, y);
				canvas.setEventSink(null);
				canvas.setTracking(false);
			}
		}
		// Resets interception so the next gesture starts undecided.
		intercepting = false;
		controller.setDecorated(false);
	}

	/**
	 * 子孙组件中是否包含webview控件
	 * 
	 * @param _host
	 * @param _screenX
	 * @param _screenY
	 * @return
	 */
	private boolean isPointInWebView(ViewGroup _host, int _screenX, int _screenY) {
		int _childCount = _host.getChildCount();
		boolean _isnHorizontalListener = false;

		// Unlike the scrollable-child search this loop does not stop early, but once a hit is
		// found the result stays true and further recursion is skipped.
		for (int i = 0; i < _childCount; i++) {

			if (_host.getChildAt(i) instanceof ViewGroup) {
				final ViewGroup _childView = (ViewGroup) _host.getChildAt(i);
				if (_childView instanceof WebView) {
					final WebView _webView = (WebView) _childView;
					if (_webView != null) {
						int[] _location = new int[2];
						_webView.getLocationOnScreen(_location);
						if (StringUtil.isInRect(_screenX, _screenY, _location[0], _location[1], _webView.getWidth(), _webView.getHeight())) {
							_isnHorizontalListener = true;
						}
					}
				}
				if (_childView.getChildCount() > 0 && !_isnHorizontalListener) {
					_isnHorizontalListener = isPointInWebView(_childView, _screenX, _screenY);
				}
			}

		}
		return _isnHorizontalListener;
	}

	final void dispatchClick(int x, int y) {
		// Tab containers receive view coordinates; other controllers receive content coordinates,
		// shifted by the current scroll offset.
		if (controller.enclosingContainer instanceof TabContainer) {
			((TabContainer) controller.enclosingContainer).onTouchEnd(x, y);
		} else {
			controller.onTouchEnd(getScrollX() + x, getScrollY() + y);
		}
	}

	/**
	 * 内容层的AbsoluteLayout
	 * 
	 * @return
	 */
	@Override
	public AbsoluteLayout getContentLayout() {
		return content;
	}

	public void scrollToPosition(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * 内部容器布局
	 * 
	 * @param context
	 */

	public void initLayout(Context context, final SwipeView controller) {
		setScrollBarStyle(HorizontalScrollView.SCROLLBARS_INSIDE_OVERLAY);
		setFadingEdgeLength(0);
		// Scroll bars stay enabled only for a touch-active controller.
		if (!controller.touchActive) {
			setHorizontalScrollBarEnabled(false);
		}
		setHorizontalFadingEdgeEnabled(false);

		// 水平滚动组件中标签<swipe>的内部布局
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundColor(Color.alpha(0));
		content = new AbsoluteLayout(context);
		content.addView(new ContentView(this, context));

		// The content layout gets maxHeight as its width and visibleSize as its height, at origin
		// 0,0. The edge-loading check in onTouchEvent compares the scroll position against the
		// same maxHeight.
		container.addView(content, new AbsoluteLayout.LayoutParams(((SwipeView) this.controller).maxHeight, ((SwipeView) this.controller).visibleSize(), 0, 0));
		addView(container);
		invalidate();
		// The scroller must exist before any release, because snapToPage and computeScroll use it
		// without a null check.
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(new HorizontalScrollGestureListener());
	}

	public void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	/**
	 * 为该Pager绑定数据
	 */
	public void setController(AbstractComponent controller) {
		this.controller = controller;
	}

	/**
	 * 获取此pager的已绑定数据
	 */
	public AbstractComponent getController() {
		return controller;
	}

	public void snapToPage() {

		// With a nonzero page size, the model picks the target page, runs its pending action only
		// when the page changes, and jumps there without animation. The view then animates from
		// its current X to the model's targetOffset over 300 ms.
		if (((SwipeView) controller).pageSize != 0) {
			int pageNo = ((SwipeView) controller).findTargetPageIndex();
			if (((SwipeView) controller).pageIndex != pageNo)
				((SwipeView) controller).runPendingAction();
			((SwipeView) controller).scrollToNoAnim(pageNo);
		}

		scroller.startScroll(getScrollX(), 0, ((SwipeView) controller).targetOffset - getScrollX(), 0, 300);
		// Calling computeScroll right away applies the first animation step without waiting for
		// the next draw.
		computeScroll();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each draw pass moves to the scroller's current X and requests another pass, so the
		// animation keeps advancing until computeScrollOffset returns false.
		if (scroller.computeScrollOffset()) { // 计算滚动位置
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate(); // 通知UI线程的更新
			if (scroller.isFinished()) {
			}
		} else {
			scroller.abortAnimation();
		}
		super.computeScroll();
	}

	public int getScrollPosition() {
		return getScrollX();
	}

	@Override
	public void fling(int velocityX) {
		if (((SwipeView) controller).isWrapped() && ((SwipeView) controller).paginated) {
			// 分页模式在释放时吸附到页面，不做惯性滚动
		} else {
			super.fling(velocityX);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int _x = (int) ev.getX();
		int _y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the down position is recorded here, and this is the only place pressedX and
				// pressedY are set.
				pressedY = _y;
				pressedX = _x;
				lastX = (int) ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Vertical travel beyond one line height hands the gesture back to children.
				if (Math.abs(_y - pressedY) > GraphicsHelper.DEFAULT_LINE_SIZE) {
					intercepting = false;
				}
				// Horizontal travel must exceed DEFAULT_FONT_SIZE and be larger than vertical
				// travel. Raw coordinates are used because both helper searches compare against
				// on-screen locations.
				if (Math.abs(_x - pressedX) > GraphicsHelper.DEFAULT_FONT_SIZE && Math.abs(_x - pressedX) > Math.abs(_y - pressedY)) {
					controller.setDecorated(false);
					/** 执行到这代表已经拦截到一个有效事件了 **/
					if (!isPointInScrollableChild(this, (int) ev.getRawX(), (int) ev.getRawY()) && !isPointInWebView(this, (int) ev.getRawX(), (int) ev.getRawY())) {
						intercepting = true;

						lastX = (int) ev.getX();
						MscLogger.log(TAG, "ywg DHHorizontalView.onInterceptTouchEvent() Action Move--isIntercept= " + intercepting + " _x= " + _x + " ,mPressedX= " + pressedX);
					}
				}
				break;
		}
		return intercepting;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// An explicit height other than -1 is used as a pending horizontal scroll position. It is
		// applied after layout and then reset to -1, so it takes effect once.
		if (this.getController().getExplicitHeight() != -1) {
			this.scrollTo(this.getController().getExplicitHeight(), this.getScrollY());
			this.getController().setExplicitHeight(-1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Velocity is tracked even for locked events, which are then refused.
		trackVelocity(ev);
		if (LockEventManager.isLockEvent()) {
			return false;
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// TabContainer and SeekBarTrack parents take raw view coordinates; otherwise content
				// coordinates are used.
				if (controller.enclosingContainer instanceof TabContainer) {
					((TabContainer) controller.enclosingContainer).beginTouch(x, y);
				} else if (controller.enclosingContainer instanceof SeekBarTrack) {
					((SeekBarTrack) controller.enclosingContainer).beginTouch(x, y);
				} else {
					controller.beginTouch(x + getScrollX(), y + getScrollY());
				}
				PlatformUtil.refreshUi();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Past the click threshold, the decoration is dropped and cached drawables are
				// flushed.
				if (Math.abs(x - pressedX) > GraphicsHelper.DEFAULT_FONT_SIZE) {
					controller.setDecorated(false);
					DrawableCache.getInstance().flush();
				}
				((SwipeView) controller).setVelocity(x - pressedX);
				ScreenView canvas = UiManager.getActiveCanvas();
				if (canvas != null) {
					// A captured seek bar or carousel consumes the move and bypasses scrolling.
					SeekBar seekBar = canvas.getSeekBar();
					if (seekBar != null && seekBar.track != null) {
						seekBar.track.updateValue(x, seekBar);
						LockEventManager.postEventSync(seekBar);
						return true;
					}
					CarouselView carousel = canvas.getEventSink();
					if (carousel != null && carousel.innerContainer != null) {
						carousel.innerContainer.checkTouchMove(x - carousel.innerContainer.getScreenX(), y);
						LockEventManager.postEventSync(carousel);
						return true;
					}
				}
				if (intercepting) {
					try {
						int _x = (int) ev.getX();
						// Moving the finger left raises scrollX. Example: lastX 300, current X 280
						// and scrollX 100 give 120. The result is kept between 0 and the content
						// width.
						int deltaX = lastX - _x;

						int startX = getScrollX();
						lastX = _x;

						int tempX = startX + deltaX;
						if (tempX <= 0) {
							tempX = 0;
						} else if (tempX > this.content.getWidth()) {
							tempX = this.content.getWidth();
						}
						scrollTo(tempX, getScrollY());

						return true;
					} catch (Throwable th) {
						th.printStackTrace();
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				MscLogger.logAtLevel("DHHorizontalScrollView", "ywg DHHorizontalView.onTouch call MotionEvent.ACTION_CANCEL when _y= " + ev.getY() + " Before press--mPressedY= " + pressedY, "E");
				// A cancelled gesture that barely moved is handled as a release, which can still
				// dispatch a click.
				if (Math.abs(x - pressedX) > GraphicsHelper.DEFAULT_FONT_SIZE) {
					controller.setDecorated(false);
					DrawableCache.getInstance().flush();
				} else
					onTouchRelease(x, y);
				intercepting = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Clears the page's loadingStarted flag before handling the release.
				if(this.getController().getPage() != null) {
					this.getController().getPage().loadingStarted = false;
				}
				onTouchRelease(x, y);
				break;
			}
		}
		
		// Runs for every action: past the right edge with a drag over 200 px leftward loads
		// "left"; scrolled to 0 or below with a drag over 200 px rightward loads "right".
		if(this.getScrollX() + ((SwipeView)controller).pageSize > ((SwipeView)controller).maxHeight && (pressedX - (int)ev.getX()) > 200) {
			if( this.getController().getPage() != null) {
				this.getController().getPage().loadWithCallback("left");
			}
		}
		if(this.getScrollX() <= 0 && ((int)ev.getX() - pressedX) > 200) {
			if( this.getController().getPage() != null) {
				this.getController().getPage().loadWithCallback("right");
			}
		}

		// While intercepting, the superclass never sees the event and false is returned;
		// exceptions from the superclass are printed and also yield false.
		boolean processed = false;

		try {
			processed = intercepting ? false : super.onTouchEvent(ev);
		} catch (Throwable th) {
			th.printStackTrace();
		}

		return processed;
	}
}

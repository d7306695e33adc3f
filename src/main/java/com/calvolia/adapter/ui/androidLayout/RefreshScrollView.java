/*
 * Shows a SwipeView's drawn content in a vertical scroller, with optional pull panels above and
 * below it. A vertical LinearLayout stacks the head view, an AbsoluteLayout holding a CanvasView,
 * and the bottom view. Each panel is hidden by a negative padding equal to its measured height,
 * and drags at the top or bottom edge change that padding by half the finger movement.
 * onInterceptTouchEvent claims vertical drags, and onTouchEvent turns them into padding or scroll
 * changes. settleOnRelease opens a panel and runs the SwipeView's left or right action, or slides
 * it shut. Scroll targets stored on base are applied in the next onLayout.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.CarouselView;
import com.calvolia.widget.GroupedLayoutBox;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.SeekBar;
import com.calvolia.widget.StatePanel;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.UiManager;

public class RefreshScrollView extends ScrollView implements LayoutProvider {

	/**
	 * The component whose content is drawn. init and several touch paths cast it to SwipeView, so
	 * it must be one.
	 */
	AbstractComponent base;
	private LinearLayout contentLayout;
	
	GroupedLayoutBox headController;
	StatePanel bottomController;
	
	private ScrollerLayout  bottomView;
	ScrollHeadView headView;
	
	AbsoluteLayout scrollContent;
	/**
	 * Reset to 0 on each touch down and each pull step; read back through getOffset.
	 */
	private int offset;
	
	private final String logTag = "DHScrollView";
	
	/*the last y seen while moving, -1 until the first move after touching down*/
	private int lastTouchY;
	
	ScrollMessageHandler mainHandler = new ScrollMessageHandler(this, Looper.getMainLooper()); // runs on the main looper
	
	int scrollDelta = 0;// _y - lastTouchY
	
	/**
	 * -1 means nothing pending. onHeadTouchDown sets one of them to 0 when a panel is partly open
	 * at the matching edge.
	 */
	int  pendingBottomScroll= -1, pendingHeadScroll = -1;
	private int   pressedY = 0;
	//lastMoveY记录最新一次移动的y坐标值
	private int lastMoveY = -1;
	//pressedX记录当前的x坐标，与lastMoveY对应，记录某个瞬间的x坐标值
	private int pressedX;
	//我们事件的拦截方案，通过onItercepetTouch方法或直接掉用onTouchEven方法
	//Android的滑动机制有其默认的默认的拦截和处理方法
	//所以，我们定义一个isInterCept的标记位。判断我们后拦截方法要不要拦截事件
	private boolean intercepting= false;
	
	private final int stateNormal = 1;
	private final int stateReleased = 2;
	private final int touchStateNormal = 1;
	private final int touchStateMoved = 2;
	
	public AbsoluteLayout getContentLayout(){
		return scrollContent;
	}
	
	public void setOffset(int offset){
		this.offset = offset;
	}

	public RefreshScrollView(Context context, SwipeView webViewContainer) {
		super(context);
		
		setBase(webViewContainer);
		init(context);
	}
	
	/**
	 * On the main thread this scrolls at once. Elsewhere it wraps the target in a
	 * PositionScrollCallback and hands it to PlatformUtil.sendMessageZero, because Android views
	 * should only be changed on the main thread.
	 */
	public void scrollToSafely(int x, int y){
		if(PlatformUtil.isOnMainThread()){
			super.scrollTo(x, y);
		}else{
			PositionScrollCallback pos = new PositionScrollCallback(this, x, y);
			PlatformUtil.sendMessageZero( pos, null);
		}
	}
	
	/**
	 * Builds the child tree once, in the order head, content, bottom. Panels are added only when
	 * the SwipeView supplies a header or tail controller. The cast below requires base to be a
	 * SwipeView even when getBase() was null above.
	 */
	public void init(Context context){
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);
		
		if(getBase()!=null){
			headController = ((SwipeView)base).getHeaderContent();
			bottomController = ((SwipeView)base).getTailContent();
		}
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);		
		contentLayout.setBackgroundColor(Color.WHITE);
		// This second call replaces the white set just before; Color.alpha(0) is 0, which as a
		// colour is fully transparent.
		contentLayout.setBackgroundColor(Color.alpha(0));
		
		if(headController!=null) {
			addHeadView(context);
		}
		
		scrollContent = new AbsoluteLayout(context);
		CanvasView canvas = new CanvasView(this, context);
		scrollContent.addView(canvas);
		
		SwipeView parentComp = (SwipeView)base;
		// scrollContent takes the component's content length as its height. The bottom-edge tests
		// compare getScrollY() + getHeight() against that height.
		contentLayout.addView(scrollContent,
				new AbsoluteLayout.LayoutParams(parentComp.getInnerWidth(), parentComp.getContentLength(), 0, 0));
		
		if(bottomController!=null) {
			addBottomView(context);
		}
		addView(contentLayout);		
		//will call the CanvasView to repaint everything
		invalidate();
		MscLogger.log(logTag, "----init--"+logTag+"-this.getHeight()== "+ this.getHeight(), "E");
	}
	/**
	 * Measures a view before it has been laid out, so its natural height is known. Missing params
	 * default to full width and wrapped height. The height is exact only for a positive height;
	 * WRAP_CONTENT and FILL_PARENT, both negative, measure unconstrained.
	 */
	private void measureView(View view)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p== null){
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}
	
	
    /**
     * topOffset keeps the measured height, which sets the head padding scale. Padding -topOffset
     * is fully hidden, 0 is fully shown, and above 0 is pulled past. For a head 60 high, -60 is
     * hidden and 15 is pulled past.
     */
    private void addHeadView(Context context)
	{
		headView = new ScrollHeadView(this, context);
		measureView(headView);
		int contentHeight = headView.getMeasuredHeight();
		
		headView.setTopOffset(contentHeight);
		headView.setGravity(Gravity.CENTER);
		headView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		if (headView.getPaddingTop() != -contentHeight) {
			headView.animateTo(headView.getPaddingTop(), -contentHeight);
		}
		// This places the head hidden right away, whatever padding it had before.
		headView.setPadding(0, -contentHeight, 0, 0);
		contentLayout.addView(headView);
		if(headController!=null){
			MscLogger.log(logTag, "----init--** mHeadView.getHeadContentHeight()** == "+ headView.getTopOffset());
		}
		// If the controller already reports a refresh when the view is built, the refresh is
		// stopped and completed at once, which opens the head.
		if(true == isHeadRefreshing())
		{
			stopHeadRefresh();
			completeHeadRefresh();
		}
	}
	/**
	 * Mirrors addHeadView using bottom padding. Padding -offset hides the view, and values above 0
	 * mean it is pulled past.
	 */
	private void addBottomView(Context context)
	{
		bottomView = new ScrollerLayout(this, context);
		measureView(bottomView);
		int contentHeight = bottomView.getMeasuredHeight();
		
		bottomView.setOffset(contentHeight);
		bottomView.setGravity(Gravity.CENTER);
		bottomView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		bottomView.setPadding(0, 0, 0, -contentHeight);
		contentLayout.addView(bottomView);
		if(bottomController!=null){
			MscLogger.log(logTag, "----init--** mBottomView.getBottomContentHeight() ** == "+ bottomView.getOffset());
		}
		if(true == isBottomLoading())
		{
			stopBottomLoading();
			completeBottomLoad();
		}
	}
		
    /**
     * Runs on each ACTION_DOWN. Setting lastTouchY to -1 makes the first move only record a
     * position, so no pull is applied from a stale y. The head is checked first and only at scroll
     * position 0. Otherwise the bottom state is always refreshed.
     */
    private void onHeadTouchDown()
	{
		setOffset(0);
    	this.lastTouchY = -1;//first action move is not a moving
		if((headView!=null && headView.getPaddingTop() != -headView.getTopOffset()) && getScrollY()==0){
			pendingHeadScroll = 0;
			updateHeadState();
		}
		else {
			if((bottomView!=null && bottomView.getPaddingBottom() != -bottomView.getOffset()) && getScrollY() + getHeight() >= scrollContent.getHeight()) {
				pendingBottomScroll = 0;
			}
			updateBottomState();
			
		}
	}
		
	/**
	 * Turns head padding into a controller state. While the controller reports 4 the state stays
	 * 4. With padding above 0, it stays 3 if the controller already reports 3, and otherwise
	 * becomes 2. At or below 0 it becomes 1.
	 */
	private void updateHeadState()
	{
		if(headController !=null)
		{
			if(headController.layoutPages() == 4) {
				headController.setState(4);
			}
			else {
				if(isHeadPulledDown())
				{
					if(headController.layoutPages() != 1 && headView.getPaddingTop() != 0 && headController.layoutPages() == 3)
						headController.setState(3);
					else
						headController.setState(2);
				}
				else
				{
					headController.setState(1);
				}
			}
		}
	}
	/**
	 * Same mapping as updateHeadState, using bottom padding and the tail controller.
	 */
	private void updateBottomState()
	{
		if(bottomController !=null)
		{
			if(bottomController.layoutPages() == 4) {
				bottomController.setState(4);
			}
			else {
				if(isBottomPulledDown())
				{
					if(bottomController.layoutPages() != 1 && bottomView.getPaddingBottom() != 0 && bottomController.layoutPages() == 3)
						bottomController.setState(3);
					else
						bottomController.setState(2);
				}
				else
				{
					bottomController.setState(1);
				}
			}
		}
	}
	public AbstractComponent getBase(){
		return base;
	}
	
	public void setBase(AbstractComponent base){
		this.base = base;
	}
	
	public ScrollHeadView getHeadView() {
		return headView;
	}
	
	public ScrollerLayout getBottomView() {
		return bottomView;
	}

	public int getOffset() {
		return offset;
	}
	
	/**
	 * Does nothing unless a panel is off its hidden position. The head is handled only at scroll
	 * position 0 while it is shown; otherwise the bottom is. A panel pulled past 0 animates to
	 * fully open and runs the SwipeView action. A panel between hidden and 0 is set to state 1 and
	 * slides shut, unless its controller reports 4, in which case it stays where it is.
	 */
	public void settleOnRelease() {
		if((headView!=null && headView.getPaddingTop() != -headView.getTopOffset()) || (bottomView!=null && bottomView.getPaddingBottom() != -bottomView.getOffset()))
		{
			if(headView!=null && getScrollY()==0 && isHeadShown())
			{
				if(true == isHeadPulledDown())//is down ,not a click event
				{
					headView.animateTo(headView.getPaddingTop(), 0);
					if(headController!=null && base != null){
						((SwipeView)base).runLeftAction();
					}
				}
				else if(isHeadReturning() && headController!=null && headController.layoutPages() != 4) {
					headController.setMode(1);
					headView.animateTo(headView.getPaddingTop(), -headView.getTopOffset());
				}
				if(headView.getPaddingTop() != 0)
					MscLogger.log(logTag, "----UP--mHeadView.getPaddingTop()=="+headView.getPaddingTop(), "E");
			}
			else if(bottomView!=null)
			{
				if(bottomView.getPaddingBottom() != 0)
				{
					MscLogger.log(logTag, "----UP--mBottomView.getPaddingBottom()=="+bottomView.getPaddingBottom(), "E");
				}
				if(true == isBottomPulledDown())//is down ,not a click event
				{
					bottomView.animateTo(bottomView.getPaddingBottom(), 0);
					if(bottomController!=null && base != null){
						((SwipeView)base).runRightAction();
					}
				}
				else if(isBottomReturning()) {
					if(bottomController!=null && bottomController.layoutPages() != 4)
					{
						bottomController.setCurrentState(1);
						bottomView.animateTo(bottomView.getPaddingBottom(), -bottomView.getOffset());
					}
					MscLogger.log(logTag, "----UP--mBottomView. goBack--running", "I");
				}
			}
			MscLogger.log(logTag, "----UP--finish up goBack", "I");
		}
	}
	
	public boolean isBottomPulledDown() {
		return bottomView!=null && bottomView.getPaddingBottom() > 0;
	}
	
	public boolean isBottomReturning(){
		// True for padding in the range (-offset, 0]. For a bottom view 50 high, -50 is false, -20
		// is true and 5 is false.
		return bottomView!=null && bottomView.getPaddingBottom() > -bottomView.getOffset() && bottomView.getPaddingBottom() <= 0;
	}
	
	public boolean isBottomShown() {
		return bottomView!=null && bottomView.getPaddingBottom()> -bottomView.getOffset();
	}
	
	public boolean isHeadPulledDown() {
		return headView!=null && headView.getPaddingTop()>0;
	}
	public boolean isHeadShown() {
		return headView!=null && headView.getPaddingTop()>-headView.getTopOffset();
	}
	public boolean isHeadReturning() {
		return headView!=null && headView.getPaddingTop() > -headView.getTopOffset() && headView.getPaddingTop() <= 0;
	}
	public int getScrollPosition(){
		return getScrollY();
	}
	
	/**
	 * Opens the head fully and asks for scroll position 0 at the next layout. It then posts a
	 * ResetScrollCallback and runs the SwipeView's left action. base must be set whenever headView
	 * exists.
	 */
	public void completeHeadRefresh(){
		if(this.headView==null){
			return;
		}
		
		headView.animateTo(0, 0);
		base.setPendingScrollY(0);
		ResetScrollCallback ups = new ResetScrollCallback(this);
	
		PlatformUtil.sendMessageZero(
				ups, null);
		if(base instanceof SwipeView){
			((SwipeView)base).runLeftAction();
		}
	}
	
	/**
	 * Counts as refreshing when the controller reports tail overscroll or a layoutPages value of
	 * 4.
	 */
	public boolean isHeadRefreshing() {
		if(headController ==null ) 
			return false;
		else 
			return headController != null  &&  (headController.isTailOverscroll() || headController.layoutPages() == 4);
	}
	
	public void stopHeadRefresh(){
		if(headController !=null){
			headController.settleIfNeeded(false);
		}
	}

	public boolean isBottomLoading() {
		if(bottomController ==null ) 
			return false;
		else 
			return bottomController != null  &&  (bottomController.isTailOverscroll() || bottomController.layoutPages() == 4);
	}

	/**
	 * Opens the bottom view and stores the content height as the pending scroll, so the next
	 * onLayout scrolls to the end. It then posts a ScrollToBottomCallback and runs the right
	 * action.
	 */
	public void completeBottomLoad(){
		if(bottomView!=null){
			bottomView.animateTo(0, 0);
			base.setPendingScrollY(scrollContent.getHeight());
			
			ScrollToBottomCallback scroll = new ScrollToBottomCallback(this);
		
			PlatformUtil.sendMessageZero(scroll, null);
			
			if(base instanceof SwipeView){
				((SwipeView)base).runRightAction();
			}
		}
	}
	
    public void stopBottomLoading(){
    	if(bottomController !=null){
    		bottomController.settleIfNeeded(false);
    	}
	}
    
    /**
     * Steals a vertical drag once it passes DEFAULT_LINE_SIZE and is more vertical than
     * horizontal. It does not steal when the touch is over a nested RefreshScrollView, ListView,
     * focusable InlineEditText or WebView. The flag stays set until ACTION_UP or ACTION_CANCEL clears it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
    	// This stores the start point on down. A move then sets the flag only when it is both past
    	// DEFAULT_LINE_SIZE vertically and more vertical than horizontal.
    	final int _x = (int)event.getX();
		final int _y = (int)event.getY();
    	switch (event.getAction()){
	    	case MotionEvent.ACTION_DOWN:
				{
					pressedY = _y;
					pressedX = _x;//我们要记住这一点
					//不论移动与否lastMoveY和移动位置y一致
					lastMoveY = (int)event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				{
					
					//我们判断是不是真的要移动了，不是就不管
					if(Math.abs(_y-pressedY)>GraphicsHelper.DEFAULT_LINE_SIZE&&
							Math.abs(_y-pressedY)>Math.abs(_x-pressedX))//only check upDown, not the left or right direction.
					{						
						base.setDecorated(false);
						// The nested-view tests use raw screen coordinates, because hitTestView
						// compares against getLocationOnScreen.
						boolean isContainerScroll = hitTestScrollable(this, (int)event.getRawX(),(int) event.getRawY());
						boolean isContainerWebView = hitTestWebView(this, (int)event.getRawX(), (int)event.getRawY());
					
						if(isContainerScroll == false && isContainerWebView == false) {
							intercepting = true;
							// Both trackers take the current y, so the manual scroll and pull
							// handling in onTouchEvent measure from the point where interception
							// began.
							lastMoveY = lastTouchY = (int)event.getY();
							MscLogger.log(logTag, "kmt DHScrollView.onInterceptTouchEvent() Action Move--isIntercept= "+intercepting +" _y= "+_y+" ,mPressedY= "+pressedY);
						}
					}
					//we don't want to allow updown when move the left or right
					if(Math.abs(_x-pressedX)>GraphicsHelper.DEFAULT_FONT_SIZE){
						intercepting = false;
					}
				}
				break;
				default:
					break;
    	}
    	return intercepting;
    }
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
    	// -1 means no pending target. The position is applied after super.onLayout, so it is
    	// measured against the new child sizes, and the target is cleared after one use.
    	if(getBase().getPendingScrollY() != -1){
    		scrollTo(getScrollX(), getBase().getPendingScrollY());
    		getBase().setPendingScrollY(-1);
    	}
    }
    
    /**
     * Compares screen coordinates with the view's on-screen rectangle; a null view never hits.
     */
    private boolean hitTestView(int _x, int _y, View view ){
    	if(view!=null){
    		int[] viewLoc = new int[2];
            view.getLocationOnScreen(viewLoc);
            if(StringUtil.isInRect(_x, _y, viewLoc[0], viewLoc[1], view.getWidth(), view.getHeight())){
				return true;
			}
    	}
    	return false;
    }

    /**
     * 捕获页面是否有RefrehScrollView, 拖动时需捕获事件的view
     */
    private boolean hitTestScrollable(ViewGroup parents, int _x, int _y)
    {
         // Walks the tree depth first and stops at the first hit. Every child ViewGroup is
         // searched, not only scrollable ones. The root itself is never tested, so only nested
         // RefreshScrollViews count.
         boolean bHitTest = false; 
          
         int nCount = parents.getChildCount(); 
         for (int k = 0; k < nCount && !bHitTest; k++){
                 if(parents.getChildAt(k) instanceof ViewGroup){
                	  ViewGroup _child = (ViewGroup)parents.getChildAt(k); 
                	  if(_child instanceof RefreshScrollView || _child instanceof ListView){
                		  bHitTest = hitTestView(_x, _y, _child);
                	  }
                	  if(_child.getChildCount() > 0 && !bHitTest){
                     	 bHitTest = hitTestScrollable(_child, _x, _y);
                      }
                }
                if(parents.getChildAt(k) instanceof InlineEditText){                	
                	View _childTextField = parents.getChildAt(k);
                	MscLogger.log("DHScrollView", "kmt isContainScrollViewOrDHTextField() _childTextField.isFocusable()= "+ _childTextField.isFocusable());
                	if(_childTextField.isFocusable()){
                		bHitTest = hitTestView(_x, _y, _childTextField);
                	}
                }
         }	
         
         return bHitTest;
    }
    
    private boolean hitTestWebView(ViewGroup parents, int _x, int _y){
    	// Once a hit is found it stays true. The loop keeps visiting siblings but skips further
    	// recursion.
    	boolean bHitTest = false; 
        
        int nCount = parents.getChildCount(); 
        for (int k = 0; k < nCount; k++){
                if(parents.getChildAt(k) instanceof ViewGroup){
               	  ViewGroup _child = (ViewGroup)parents.getChildAt(k); 
               	  
               	  if(_child instanceof WebView){
               		  if(_child!=null){
                   		int[] viewLoc = new int[2];
                        _child.getLocationOnScreen(viewLoc);
                        if(StringUtil.isInRect(_x, _y, viewLoc[0], viewLoc[1], _child.getWidth(), _child.getHeight())){
        					bHitTest = true;
        				}
                   	}
               	  }
               	  if(_child.getChildCount() > 0 && !bHitTest){
                    	 bHitTest = hitTestWebView(_child, _x, _y);
                     }
               }
        }	
        return bHitTest; 
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// touch events are ignored while locked
		if(LockEventManager.isLockEvent()) { 
			return false;
		}
		
		boolean ret = false;
		int newX = (int)event.getX();
		int newY = (int)event.getY();
		
		// Only non-down and non-move events are logged, so frequent moves do not flood the log.
		if(event.getAction()!=MotionEvent.ACTION_DOWN && event.getAction()!=MotionEvent.ACTION_MOVE){
			
			if(base != null){
				MscLogger.log(logTag, "kmt DHScrollView-onTouch, event.getAction()= "+event.getAction() +" mBase= "+base.hashCode()+" ,id= "+base.id+" ,_x= "+newX+" ,_y= "+newY+" --DHScrollView is "+this, "D");
			}
			
			if(headController!=null){
				MscLogger.log(logTag, "kmt DHScrollView-onTouch ,mPulltorefresh= "+headController.hashCode(), "D");
			}
			else MscLogger.log(logTag, "kmt DHScrollView-onTouch ,mPulltorefresh is null ", "D");
			
			if(headView!=null){
				MscLogger.log(logTag, "kmt DHScrollView-onTouch mHeadView.padTop= "+(headView.getPaddingTop())+" and mHeadView is "+headView, "D");
			}
			else MscLogger.log(logTag, "kmt DHScrollView-onTouch mHeadView is null", "D");		
		}
		
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				onHeadTouchDown();				
				int newSy = 0;
				// While the head is held at state 4, its visible height is subtracted from the
				// touch y to map the press into content coordinates. With topOffset 60 and padding
				// 0, a touch at y 100 becomes 40.
				if((headView!=null && headController!=null && headController.layoutPages() == 4)) {
					newSy = Math.abs(headView.getPaddingTop() + headView.getTopOffset());
				}
				
				UiManager.getCurrentFrame().setPressPoint(getBase().getClipX()+newX, getBase().getClipY()+newY-newSy);
				
				// beginTouch receives content coordinates, meaning view coordinates plus the
				// current scroll.
				base.beginTouch(newX+getScrollX(),newY+getScrollY() - newSy);
				
				PlatformUtil.refreshUi();
				
				PlatformUtil.hideKeyboard();
				
				LockEventManager.markRepaint();
			} break;

			case MotionEvent.ACTION_MOVE:
			{
				if(Math.abs(newY-pressedY)>GraphicsHelper.DEFAULT_LINE_SIZE) {
					base.setDecorated(false);
					DrawableCache.getInstance().reset();
				}
				//for pull down to refresh and  return to original position
				//get next effective touch y
				int _Y = (int)event.getY();
				// Skipped on the first move after a down, when lastTouchY is still -1, so
				// scrollDelta is always the change between two moves.
				if(this.lastTouchY!=-1)
				{
					scrollDelta = _Y - lastTouchY;
					handlePullScroll(newX, newY);
				}
				this.lastTouchY = _Y;
				
				// While the head is visible, scrolling is pinned to 0 and the event is consumed,
				// so the drag only changes padding.
				if(isHeadShown() && headController!=null)
				{
					if(getScrollY() != 0)
						scrollTo(getScrollX(), 0);
					return true;
				}
				if(getScrollY() + getHeight()>=scrollContent.getHeight() && isBottomShown() && bottomController!=null)
				{
					// Asks for a position a full view height further. ScrollView clamps it to the
					// end, which keeps the bottom panel in sight.
					scrollTo(getScrollX(), getScrollY() + getHeight());
					return true;
				}
				
				//后面范文我们自己处理
				if(intercepting==true)
				{
					try {
						// The finger moving up scrolls the content down. With scroll 300,
						// lastMoveY 500 and y 480 this gives 320, clamped to between 0 and the
						// content height.
						int scrollHeight = getScrollY()+lastMoveY-_Y;
						lastMoveY = _Y;
						//抽动范围
						if(scrollHeight <=0)
						{
							scrollHeight = 0;
						}
						else if(scrollHeight>scrollContent.getHeight())
						{
							scrollHeight = scrollContent.getHeight();
						}
						scrollTo(getScrollX(), scrollHeight);  
						return true;
					}
					catch(Throwable t){t.printStackTrace();
					}
				}
				
				//when seekTrack moveing, connot scroll the scrollview
				ScreenView currentFrame = UiManager.getActiveCanvas();
				if(null != currentFrame )
				{
					SeekBar seekBarTrack =  currentFrame.getSeekBar();
					
					CarouselView carouselView = currentFrame.getEventSink();
					
					if(null != seekBarTrack && seekBarTrack.track != null)
					{
						int x=newX-seekBarTrack.track.getScreenX();
						seekBarTrack.track.updateValue(x,seekBarTrack);
						LockEventManager.postEventSync(seekBarTrack);
						return true;
					}
					if(null != carouselView && carouselView.innerContainer != null){
						int x=newX-carouselView.innerContainer.getScreenX();
						carouselView.innerContainer.checkTouchMove(x,newY);
						LockEventManager.postEventSync(carouselView);
						return true;
					}
					super.onTouchEvent(event);
				}

			} break;
			
			case MotionEvent.ACTION_UP:
			{	
				// Settling runs before the tap test, so a release always snaps the panels open or
				// shut.
				settleOnRelease();
				
				// A release within DEFAULT_LINE_SIZE vertically and DEFAULT_FONT_SIZE horizontally
				// of the press counts as a tap. It is queued as a ScrollUpdateTask instead of
				// being handled here.
				if(Math.abs(newY-pressedY) < GraphicsHelper.DEFAULT_LINE_SIZE && Math.abs(newX-pressedX) <= GraphicsHelper.DEFAULT_FONT_SIZE) {
					//把onClick和onDoubleClick的消息收集
					ScrollUpdateTask cmdTask=new ScrollUpdateTask(this, newX, newY);
					StringUtil.addTask(cmdTask);
								
				}
				else {
					//when seekTrack moveing, connot scroll the scrollview
					ScreenView currentFrame = UiManager.getActiveCanvas();
					if(null != currentFrame )
					{
						SeekBar seekBarTrack =  currentFrame.getSeekBar();
						
						CarouselView carouselView = currentFrame.getEventSink();
						
						if(null != seekBarTrack && seekBarTrack.track != null)
						{
							MscLogger.log(logTag, "up-seekBar-"+newX+"yyyyy:---"+newY);
							
							int x=newX-seekBarTrack.track.getScreenX();
							int y=newY-seekBarTrack.track.getScreenY();								
							
							seekBarTrack.track.onTouchEnd(x,y);
							currentFrame.setSeekBar(null);
							currentFrame.setMoving(false);
						}
						else if(null != carouselView && carouselView.innerContainer != null){
							MscLogger.log(logTag, "up-seekBar-"+newX+"yyyyy:---"+newY);
							
							int x=newX-carouselView.innerContainer.getScreenX();
							int y=newY-carouselView.innerContainer.getScreenY();								
							
							carouselView.innerContainer.onTouchEnd(x,y);
							currentFrame.setEventSink(null);
							currentFrame.setMoving(false);
						}
						else if(Math.abs(newX-pressedX)>= GraphicsHelper.DEFAULT_FONT_SIZE && Math.abs(newY-pressedY) <= GraphicsHelper.DEFAULT_LINE_SIZE) {
						
							base.onTouchEnd(newX+getScrollX(), newY+getScrollY());
						}
					}
				}

				intercepting = false;//reset mIntercept to false
				base.setDecorated(false);
			} break;
			
			// A cancel settles the panels and clears the flag like a release, but dispatches no
			// tap.
			case MotionEvent.ACTION_CANCEL:
				MscLogger.log(logTag, "kmt DHScrollView.onTouch call MotionEvent.ACTION_CANCEL when _y= "+event.getY()+" Before press--mPressedY= "+pressedY, "E");
				if(Math.abs(newY-pressedY)>GraphicsHelper.DEFAULT_LINE_SIZE) {
					base.setDecorated(false);
					DrawableCache.getInstance().reset();
				}
				settleOnRelease();
				intercepting = false;
				break;
			default:
				break;
		}
		
		try {
			// ScrollView gets the event only when no intercepted drag is active, so the manual
			// scroll above is not applied twice. An exception from it yields false.
			if(intercepting == false) {
				ret = super.onTouchEvent( event );
			}
			else ret = false;
		}
		catch(Throwable t){
			t.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * Changes panel padding only at the top or bottom edge, by half of scrollDelta. At the top, a
	 * downward drag or an already shown head grows the head, so a delta of 30 adds 15. Otherwise
	 * the head is forced hidden and an upward drag grows the bottom panel instead: a delta of -20
	 * adds 10 to its padding.
	 */
	private void handlePullScroll(int _x, int _y){
		setOffset(0);
		if(getScrollY()==0)//to top
		{
			if(headView != null && (scrollDelta>0 || headView.getPaddingTop()> -headView.topOffset))
			{
				headView.setPaddingTop(headView.getPaddingTop() + scrollDelta/2);
				headView.invalidate();
				updateHeadState();
			}
			//to top & pad back to 0
			else 
			{
				if(headView != null){
					headView.setPaddingTop(-headView.topOffset);
				}	
				if(bottomView != null){	
					bottomView.setBottomPadding(bottomView.getPaddingBottom() - scrollDelta/2);
					bottomView.invalidate(); 
					updateBottomState();
				}
		
			}
		}
		else if(bottomView != null && getScrollY() + getHeight()>=scrollContent.getHeight())//to bottom
		{
			bottomView.setBottomPadding(bottomView.getPaddingBottom() - scrollDelta/2);
			bottomView.invalidate();
			updateBottomState();
		}
	}


}

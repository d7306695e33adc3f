/*
 * Holds page views side by side and switches between them by scrolling or by animating one page
 * over the other. Placement first detaches both views from any parent, then adds them in an order
 * set by the scroll mode; slides start a Scroller that computeScroll turns into scrollTo calls.
 * The animate methods nest one page inside the other and start a scale or fade, while showLeftPage
 * and showRightPage restore a plain two-child arrangement. Construction also derives shared screen
 * sizes.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.AnimationUtil;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Marker;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DazzleManager;
import com.calvolia.widget.LockEventManager;

public class SlidingPageLayout extends ViewGroup
  implements Marker
{
  private static SlidingPageLayout instance;
  private Scroller scroller;
  /**
   * Direction of a transition: computeScroll acts only on 2 and 3, and elsewhere any value but 2
   * means the reverse order.
   */
  private int scrollMode;
  BasePage currentPage;
  /**
   * True until measureStatusBar has stored measured sizes or applyDisplayMetrics found a saved
   * value; while false, measureStatusBar does nothing.
   */
  public boolean initialized = true;
  private final int scrollDuration = 400;
  public NativeViewHandler messageHandler = new NativeViewHandler(this, Looper.getMainLooper());

  private SlidingPageLayout(Context context)
  {
    super(context);
    // Starts in mode 2, and building the scroller also applies display metrics, so constructing
    // this layout rewrites the shared ScreenConfig sizes.
    this.scrollMode = 2;
    initScroller(context);
  }

  public static SlidingPageLayout getInstance() {
    if (instance == null) {
      instance = new SlidingPageLayout(MscMain.getActivity());
    }
    return instance;
  }

  /**
   * The scale runs on the old view, which here sits nested inside the new one, so the new page
   * stays visible beneath it.
   */
  private void animateIntoLeft(ViewGroup oldView, ViewGroup newView)
  {
    Animation anim = AnimationUtil.createScaleFromOne(0.0F, 0.0F, 0.5F, 0.5F);
    anim.setAnimationListener(new AnimationEndListener(this, oldView, newView));
    if (oldView != null) {
      oldView.setAnimation(anim);
      oldView.startAnimation(anim);
    }
  }

  private void fadeInPage(BaseView oldView, BaseView newView)
  {
    if ((oldView == null) || (newView == null)) {
      return;
    }

    Animation anim = AnimationUtil.createAlpha(0.0F, 1.0F, 600);
    if (anim != null) {
      anim.setAnimationListener(new PageTransitionEndListener(this, oldView, newView));
      if (newView != null) {
        newView.setAnimation(anim);
        newView.startAnimation(anim);
      }
    }
  }

  /**
   * Layout after a leftward transition: the new page at index 0 and the old at 1, scrolled to 0 so
   * the new page fills the screen.
   */
  final void showLeftPage(ViewGroup oldView, ViewGroup newView)
  {
    // Detaching first undoes any nesting from animateNewPageIn or animateNewPageOut, since addView
    // throws when a child still has a parent.
    detachPages(oldView, newView);
    oldView.clearAnimation();
    newView.clearAnimation();
    addView(newView, 0);
    addView(oldView, 1);
    newView.invalidate();
    oldView.invalidate();
    scrollTo(0, 0);
    postInvalidate();
    DazzleManager.getInstance().stopDazzle();
  }

  private void animateIntoRight(ViewGroup oldView, ViewGroup newView)
  {
    Animation anim = AnimationUtil.createScaleFromZero(1.0F, 1.0F, 0.5F, 0.5F);
    anim.setAnimationListener(new GroupTransitionEndListener(this, oldView, newView));
    if (newView != null) {
      newView.setAnimation(anim);
      newView.startAnimation(anim);
    }
  }

  /**
   * Mirror of showLeftPage: old at index 0, new at 1, scrolled one width right so the new page is
   * in view.
   */
  final void showRightPage(ViewGroup oldView, ViewGroup newView)
  {
    detachPages(oldView, newView);
    oldView.clearAnimation();
    newView.clearAnimation();
    addView(oldView, 0);
    addView(newView, 1);
    oldView.invalidate();
    newView.invalidate();
    scrollTo(getWidth(), 0);
    invalidate();
    DazzleManager.getInstance().stopDazzle();
  }

  private void animateOutLeft(ViewGroup oldView, ViewGroup newView)
  {
    if ((oldView == null) || (newView == null)) {
      return;
    }
    if ((newView == null) || (oldView == null)) {
      return;
    }

    Animation anim = AnimationUtil.createAlpha(1.0F, 0.0F, 600);
    if (anim != null) {
      anim.setAnimationListener(new GroupSwapEndListener(this, oldView, newView));
      if (oldView != null) {
        oldView.setAnimation(anim);
        oldView.startAnimation(anim);
      }
    }
  }

  // Removes all children and detaches both pages from their current parents
  private void detachPages(ViewGroup oldView, ViewGroup newView) {
    removeAllViews();
    if (oldView != null) {
      // Each page is removed from whichever group holds it, including the other page, so it can be
      // added here again.
      ViewGroup parent = (ViewGroup)oldView.getParent();
      if ((parent != null) && (parent != null))
        parent.removeView(oldView);
    }
    if (newView != null) {
      ViewGroup parent = (ViewGroup)newView.getParent();
      if ((parent != null) && (parent != null))
        parent.removeView(newView);
    }
  }

  public void setScrollMode(int scrollMode)
  {
    this.scrollMode = scrollMode;
  }

  protected void initScroller(Context context)
  {
    this.scroller = new Scroller(context);

    applyDisplayMetrics();
  }

  /**
   * Swaps in the page's current layout view for whichever of two children shows that page, then
   * scrolls so it is visible; with any other child count only a redraw is requested.
   */
  public void showPage(BasePage page)
  {
    if (page == null) {
      return;
    }
    this.currentPage = page;
    // Off the UI thread the handler repeats this on the main looper
    if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
      Message msg = Message.obtain();
      msg.what = 3;
      this.messageHandler.sendMessage(msg);
    } else if (page != null) {
      BaseView newView = (BaseView)page.getLayoutSource();
      if (newView != null)
      {
        if (instance.getChildCount() == 2) {
          BaseView view1 = (BaseView)instance.getChildAt(0);
          BaseView view2 = (BaseView)instance.getChildAt(1);
          BasePage firstPage = (BasePage)view1.getModel();
          BasePage secondPage = (BasePage)view2.getModel();
          if ((view1 != null) && (view2 != null)) {
            if ((firstPage != null) && 
              (firstPage.equals(page))) {
              instance.removeAllViews();
              instance.addView(newView, 0);
              instance.addView(view2, 1);
              scrollTo(0, 0);
            } else if ((secondPage != null) && 
              (secondPage.equals(page))) {
              instance.removeAllViews();
              instance.addView(view1, 0);
              instance.addView(newView, 1);
              scrollTo(ScreenConfig.screenWidth, 0);
            }
          }

        }

        instance.invalidate();
      }
    } }

  /**
   * Puts both pages' views into this layout: with mode 2 the old page's view at index 0 and the
   * new one's at 1, otherwise the new page's view first. Returns without changes when either view
   * is null.
   */
  public void placePages(BasePage oldPage, BasePage newPage, int scrollMode) {
    BaseView oldView = null;
    BaseView newView = null;
    setScrollMode(scrollMode);
    if (scrollMode == 2) {
      oldView = (BaseView)oldPage.getLayoutSource();
      newView = (BaseView)newPage.getLayoutSource();
    } else {
      oldView = (BaseView)newPage.getLayoutSource();
      newView = (BaseView)oldPage.getLayoutSource();
    }
    if ((oldView == null) || (newView == null)) {
      return;
    }
    removeAllViews();
    if ((oldView.getParent() != null) && ((oldView.getParent() instanceof ViewGroup))) {
      ((ViewGroup)oldView.getParent()).removeView(oldView);
    }
    removeView(oldView);
    addView(oldView);

    if ((newView.getParent() != null) && ((newView.getParent() instanceof ViewGroup)))
      ((ViewGroup)newView.getParent()).removeView(newView);
    removeView(newView);
    addView(newView);
  }

  /**
   * Slides from the old page to the new one over one width in 400 ms, applied by computeScroll.
   * Showing the same page again skips the slide, scrolls home and releases the event lock.
   */
  public void slideToLeftPage(BasePage oldPage, BasePage newPage, int scrollMode, String effectParam)
  {
    if (isInvalidPagePair(oldPage, newPage)) {
      return;
    }
    placePages(oldPage, newPage, scrollMode);
    if (oldPage.equals(newPage)) {
      scrollTo(0, 0);
      LockEventManager.setLockEvent(false);
    } else {
      // Mode 2 scrolls from 0 to width, revealing index 1, the new page; mode 3 mirrors it from
      // width to 0, revealing index 0, where that mode puts the new page.
      this.scroller.startScroll(0, 0, getWidth(), 0, scrollDuration);
    }
    postInvalidate();
  }

  /**
   * True when either page or its layout view is missing; the slide and animate methods return
   * early on it.
   */
  public boolean isInvalidPagePair(BasePage oldPage, BasePage newPage)
  {
    return (oldPage == null) || (oldPage.getLayoutSource() == null) || (newPage == null) || (newPage.getLayoutSource() == null);
  }

  /**
   * Fills shared screen values from display metrics, with saved preferences taking precedence.
   * Example: 720 by 1280 at density 1.5 gives sizeLevel 37, from 25 times 1.5 truncated, and a
   * usable height of 1243.
   */
  public void applyDisplayMetrics()
  {
    ScreenConfig.fontSizeBase = 25;
    DisplayMetrics metrics = MscMain.getActivity().getResources().getDisplayMetrics();
    // On screens at least 480 by 730 pixels, densities below 2 become exactly 1.5 and higher ones
    // are kept; smaller screens use the density as is.
    if ((metrics.widthPixels >= 480) && (metrics.heightPixels >= 730))
    {
      if (metrics.density < 2.0F)
        PlatformInfo.fontDensity = 1.5F;
      else
        PlatformInfo.fontDensity = metrics.density;
    }
    else
    {
      PlatformInfo.fontDensity = metrics.density;
    }

    // A value saved by measureStatusBar replaces the default base of 25 and marks sizes as already
    // measured, so measureStatusBar will not measure again.
    String tempSavedHeight = PlatformUtil.getPreferenceString(MscMain.getActivity(), "statusBarHeight");
    if (!StringUtil.isEmpty(tempSavedHeight)) {
      ScreenConfig.fontSizeBase = StringUtil.parseIntOrDefault(tempSavedHeight, ScreenConfig.fontSizeBase);
      this.initialized = false;
    }

    ScreenConfig.sizeLevel = ((int)(ScreenConfig.fontSizeBase * PlatformInfo.fontDensity));

    String changeHeight = PlatformUtil.getPreferenceString(MscMain.getActivity(), "heiChange");
    if (!StringUtil.isEmpty(changeHeight)) {
      ScreenConfig.sizeLevel = StringUtil.parseIntOrDefault(changeHeight, ScreenConfig.sizeLevel);
    }

    int width = metrics.widthPixels;
    int height = metrics.heightPixels - ScreenConfig.sizeLevel;

    FontSizes.updateFontSizes(metrics.widthPixels, metrics.heightPixels);

    ScreenConfig.applyScreenSize(width, height, true);
  }

  /**
   * Same placement as slideToLeftPage, but the scroller gets a zero duration, so the first
   * computeScroll lands on the final offset without intermediate frames.
   */
  public void slideToRightPage(BasePage oldPage, BasePage newPage, int scrollMode, String effectParam)
  {
    if (isInvalidPagePair(oldPage, newPage)) {
      return;
    }
    placePages(oldPage, newPage, scrollMode);
    if (oldPage.equals(newPage)) {
      scrollTo(0, 0);
      LockEventManager.setLockEvent(false);
    } else {
      this.scroller.startScroll(0, 0, getWidth(), 0, 0);
    }
    postInvalidate();
  }

  /**
   * Measures the sizes once from the laid-out layout and saves them under the keys
   * applyDisplayMetrics reads. Example: screenHeightAlt 1280 and a layout height of 1230 give
   * sizeLevel 50.
   */
  public void measureStatusBar()
  {
    if (this.initialized) {
      ScreenConfig.sizeLevel = (ScreenConfig.screenHeightAlt - getHeight());

      if ((LayoutManager.getInstance().rootLayout.getParent() == null) || (PlatformInfo.androidSdkVersion < 11))
      {
        ScreenConfig.fontSizeBase = LayoutManager.getInstance().rootLayout.getTop();
      }
      else
      {
        ViewParent parent = LayoutManager.getInstance().rootLayout.getParent();
        if ((parent instanceof FrameLayout)) {
          ScreenConfig.fontSizeBase = ((FrameLayout)parent).getTop();
        }
      }

      ScreenConfig.screenHeight = getHeight();
      ScreenConfig.availableHeight = ScreenConfig.screenHeight - ScreenConfig.fontTextSize - ScreenConfig.statusBarHeight;
      this.initialized = false;

      PlatformUtil.savePreferenceString("statusBarHeight", String.valueOf(ScreenConfig.fontSizeBase));

      PlatformUtil.savePreferenceString("heiChange", String.valueOf(ScreenConfig.sizeLevel));
    }
  }

  /**
   * Nests one page over the other full-screen at the origin: in mode 2 the new view is added
   * inside the old and scaled in, otherwise the old is added inside the new and scaled away.
   */
  public void animateNewPageIn(BasePage oldPage, BasePage newPage, int scrollMode, String actionText)
  {
    if (isInvalidPagePair(oldPage, newPage)) {
      return;
    }
    setScrollMode(scrollMode);

    BaseView oldView = (BaseView)oldPage.getLayoutSource();
    BaseView newView = (BaseView)newPage.getLayoutSource();
    detachPages(oldView, newView);

    scrollTo(0, 0);
    postInvalidate();

    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ScreenConfig.screenWidth, ScreenConfig.screenHeight, 0, 0);
    if (this.scrollMode == 2) {
      addView(oldView, 0);
      oldView.addView(newView, params);
      animateIntoRight(oldView, newView);
    } else {
      addView(newView, 0);
      newView.addView(oldView, params);
      animateIntoLeft(oldView, newView);
    }
  }

  /**
   * Called while drawing; each pass moves the scroll to the scroller's current point and posts
   * another redraw, and stops the dazzle effect once the run ends.
   */
  @Override
  public void computeScroll()
  {
    if (this.scroller.computeScrollOffset()) {
      if (getScrollMode() == 2)
        scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
      else if (getScrollMode() == 3) {
        // Mode 3 runs the same scroller backwards: with width 720 and currX 200 the scroll sits at
        // 520.
        scrollTo(getWidth() - this.scroller.getCurrX(), this.scroller.getCurrY());
      }
      if (this.scroller.isFinished()) {
        DazzleManager.getInstance().stopDazzle();
      }
      postInvalidate();
    }
  }

  public int getScrollMode()
  {
    return this.scrollMode;
  }

  /**
   * Same nesting as animateNewPageIn but with fades: mode 2 fades the new view in over the old,
   * otherwise the old view fades out over the new.
   */
  public void animateNewPageOut(BasePage oldPage, BasePage newPage, int scrollMode, String actionText)
  {
    if (isInvalidPagePair(oldPage, newPage)) {
      return;
    }
    setScrollMode(scrollMode);

    BaseView oldView = (BaseView)oldPage.getLayoutSource();
    BaseView newView = (BaseView)newPage.getLayoutSource();

    detachPages(oldView, newView);

    scrollTo(0, 0);
    postInvalidate();

    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ScreenConfig.screenWidth, ScreenConfig.screenHeight, 0, 0);
    if (this.scrollMode == 2) {
      addView(oldView, 0);
      oldView.addView(newView, params);
      fadeInPage(oldView, newView);
    } else {
      addView(newView, 0);
      newView.addView(oldView, params);
      animateOutLeft(oldView, newView);
    }
  }

  // Places the visible children side by side, one screen width apart
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int leftPos = 0;

    int count = getChildCount();
    // Children marked GONE take no slot, so the next visible child takes their place; with two
    // children the second starts at x = getWidth().
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        child.layout(leftPos, 0, leftPos + child.getMeasuredWidth(), 0 + child.getMeasuredHeight());
        leftPos += getWidth();
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);

    setMeasuredDimension(width, height);
    int count = getChildCount();
    for (int i = 0; i < count; i++)
      getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
  }
}

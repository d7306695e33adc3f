/*
 * Builds and maintains the Android view tree for the engine's component model, as a singleton that
 * init creates around a RelativeLayout root, a static AbsoluteLayout canvas and the shared
 * SlidingPageLayout overlay. createViewFor is the central path: it picks a native view for each
 * component type, has the component paint into it, places it with attachView relative to the
 * nearest wrapped ancestor, and then recurses into children. Work that arrives off the main thread
 * is reposted to the main looper, either as numbered Messages to the static MessageHandler or as
 * callbacks through PlatformUtil.sendMessageZero. The class also owns one inline text editor for
 * field editing and the single activeWidget layer used for dialogs and panels. Hardware keys go to
 * LockEventManager's script checks first and only then to the overlay.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.TextInputListener;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.MscMain;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.Assets;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.Constants;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.EditField;
import com.calvolia.widget.GroupedLayoutBox;
import com.calvolia.widget.HighlightContainer;
import com.calvolia.widget.InputItem;
import com.calvolia.widget.LabeledPanel;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.MarkupPage;
import com.calvolia.widget.MenuPage;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.PictureBox;
import com.calvolia.widget.ProgressComponent;
import com.calvolia.widget.ScreenPanel;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.TextArea;
import com.calvolia.widget.TreeView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WebFrame;
import com.calvolia.widget.WidgetContainer;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Vector;

public class LayoutManager {
	
	/**
	 * Set from the constructor's Context, which must be an Activity or the cast fails; every
	 * native view built here uses it as its context.
	 */
	static Activity activity;

	/**
	 * Set only by init and cleared by reset, so getInstance returns null before init and after
	 * reset.
	 */
	private static LayoutManager instance;
	/**
	 * Static canvas that holds the overlay and activeWidget; reset empties it but keeps the
	 * object, and setupLayouts moves it into each new root.
	 */
	public static AbsoluteLayout absoluteLayout;
	public RelativeLayout rootLayout;
	public RelativeLayout.LayoutParams rootParams;
	public AbsoluteLayout.LayoutParams canvasParams;
	/**
	 * The one TouchLayout dialog or panel layer on the canvas; createViewFor and showEditDialogFor
	 * replace it, and dismissDialog removes it from the canvas without clearing the field.
	 */
	public TouchLayout activeWidget;
	public SlidingPageLayout overlay;
	
	public AdContainer adView = null;
	/**
	 * Set true when an editable editor is shown and false by resetEditorFocus.
	 */
	public static boolean inputEnabled = true;

	public AbsoluteLayout dialogLayout = null;
	
	public TextInputListener currentListener;
	/**
	 * Created lazily by showEditDialog and reused on later calls; dismissEditor sets it back to
	 * null so the next edit builds a fresh one.
	 */
	public InlineEditText textEditor = null;
	private int keyMode = 2;
	public static AbstractComponent rootNode;
	/**
	 * Created by the constructor or lazily by several posting methods; showAndroidItem,
	 * createViewFor, invalidateWidget, sendRefresh and the BACK key path send without that null
	 * check, so they need init to have run first.
	 */
	public static MessageHandler handler = null;
	/**
	 * True only while one of the three dispatch methods is running.
	 */
	public static  boolean keyHandling=false;
	
	
	LockEventManager inputDispatcher;
	Rect visibleRect = null;
	/**
	 * Remembers the content layout the editor was added to, so dismissEditor can remove it from
	 * the right parent.
	 */
	AbsoluteLayout editLayer = null;
	/**
	 * Set by an Alt key press on the listed device models; the next key is then remapped from a
	 * letter to a digit, and the flag is cleared.
	 */
	private boolean pendingMeta = false ;
	/**
	 * The activity must be stored before setupLayouts, which builds every view with it; the
	 * handler is static and is only created if an earlier instance did not leave one.
	 */
	private LayoutManager(Context context) {

		activity = (Activity)context;
		setupLayouts();
		if (handler == null)
			handler = new MessageHandler(this, Looper.getMainLooper());
		inputDispatcher = LockEventManager.getInstance();
	}

	/**
	 * Adds view to layout at the component's start position, or at its destination when
	 * startsAtDest holds, and returns params for the destination clamped to the screen. Positions
	 * are shifted by the ScrollView's own absolute position and by containerStartY. For example,
	 * transDestX 100 with a ScrollView at x 20 gives x 120. A view that starts at its destination
	 * is first added unclamped, and it is switched to the clamped params only when it is not
	 * animated.
	 */
	private ViewGroup.LayoutParams addViewWithParams(View view, Paragraph component,
			ViewGroup layout, AbstractComponent parent, ScrollView scrollView, int screenWidth,
			int screenHeight, int containerStartY) {

		int width = component.getOuterWidth();
		int height = component.getOuterHeight();

		float transDestX = component.transDestX;
		float transDestY = component.transDestY;
		float transStartX = component.transStartX;
		float transStartY = component.transStartY;

		AbsoluteLayout.LayoutParams destParams;

		int soffsetX = 0, soffsetY = 0;
		if( scrollView != null && scrollView.getLayoutParams() instanceof AbsoluteLayout.LayoutParams ) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)scrollView.getLayoutParams();
			soffsetX = lp.x;
			soffsetY = lp.y;
		}

		destParams = makeLayoutParams(screenWidth, screenHeight, width, height,
				(int) transDestX + soffsetX, (int) transDestY +
				soffsetY + containerStartY, true);
		if (component.startsAtDest()) {
			layout.addView(view, makeLayoutParams(screenWidth, screenHeight, width,
					height, (int) transDestX + soffsetX, (int) transDestY +
					soffsetY + containerStartY, false));
			if(!component.isAnimated()) {
				view.setLayoutParams(destParams);
			}
		} else {
			layout.addView(view, makeLayoutParams(screenWidth, screenHeight, width,
					height, (int) transStartX + soffsetX, (int) transStartY +
					soffsetY + containerStartY, true));
		}
		// A parent bgColor of -1 paints the target layout white.
		if( parent.bgColor == -1 )
			layout.setBackgroundColor(Color.WHITE);

		return destParams;
	}

	/**
	 * When adjustBounds is set, width and height are cut so the box ends at the screen edge, with
	 * a floor of 0. For example, screenWidth 480, x 400 and width 200 give width 80, while x 500
	 * gives -20, which becomes 0. The position itself is never moved.
	 */
	private AbsoluteLayout.LayoutParams makeLayoutParams(int screenWidth, int screenHeight,
			int width, int height, int x, int y, boolean adjustBounds) {
		if (adjustBounds) {
			if (width > screenWidth - x || height > screenHeight - y) {
				if (width > screenWidth - x)
					width = screenWidth - x;
				if (height > screenHeight - y)
					height = screenHeight - y;
				if (width < 0)
					width = 0;
				if (height < 0)
					height = 0;
			}
		}
		return new AbsoluteLayout.LayoutParams(width, height, x, y);
	}

	public static LayoutManager getInstance() {
		return instance;
	}

	/**
	 * Searches the container tree depth first for a case-insensitive id match, going through each
	 * child list through previous links. A found container is locked and, unless it is a
	 * MarkupPage, marked hidden; each recursion level that returns the match repeats those two
	 * calls. Non-container nodes never match.
	 */
	private WidgetContainer findWidgetByName(AbstractComponent parent,
			String id) {
		WidgetContainer match = null;

		if (parent != null && parent instanceof WidgetContainer) {

			if (parent.id != null && parent.id.equalsIgnoreCase(id))
				match = (WidgetContainer) parent;

			parent = ((WidgetContainer) parent).firstChild;

			while (parent != null && match == null) {

				match = findWidgetByName(parent, id);
				parent = parent.previous;
			}
		}

		if (match != null) {
			match.setLocked(true);
			if (!(match instanceof MarkupPage)) {

				match.hidden = true;
			}

		}

		return match;
	}

	/**
	 * This walks up through enclosingContainer, not down. It collects, nearest first, every ancestor that is
	 * a percent-height SwipeView without a secondary bar. parent must not be null.
	 */
	public static Vector collectChildWidgets(AbstractComponent parent, Vector childs) {

		AbstractComponent p = null;

		if (childs == null)
			childs = new Vector();
		// The walk continues up past ancestors that do not qualify, so the result can skip levels;
		// it ends at the root, whose enclosingContainer is null.
		if ((p = parent.enclosingContainer) != null) {
			if (p instanceof SwipeView
					&& !((SwipeView) p).hasSecondaryBar()
					&& p.heightIsPercent) {
				childs.add(p);

			}
			childs = collectChildWidgets(p, childs);
		}

		return childs;
	}

	/**
	 * Only the first call creates the instance, and later calls are ignored until reset clears it.
	 */
	public static void init(Context context) {
		if (instance == null)
			instance = new LayoutManager(context);
	}


	/**
	 * Only when the incoming view is a WebViewFrameLayout are all existing WebViewFrameLayout
	 * children removed, so the layout holds at most the new one.
	 */
	private void removeOverlayViews(View view, AbsoluteLayout layout) {
		if (view instanceof WebViewFrameLayout) {

			for (int i = 0; i < layout.getChildCount(); i++) {
				View v  = layout.getChildAt(i);
				if (v instanceof WebViewFrameLayout) {

					layout.removeView(v);
					// the next child has moved to this index
					i--;
				}
			}
		}
	}

	/**
	 * Plays a translate animation from the start position to the destination, and does nothing for
	 * components that are not animated. The start offset is passed as a fraction of the outer
	 * size: start x 300, destination 100 and width 400 give xPoint 0.5, ending at 0. The listener
	 * gets the final params and the parent ScrollView.
	 */
	private void startFadeIn(View view, Paragraph component,
			ViewGroup layout, ViewGroup.LayoutParams finalParams) {

		if (view == null)
			return;
		Animation animation;
		float transDestX = component.transDestX;
		float transDestY = component.transDestY;

		float transStartX = component.transStartX;
		float transStartY = component.transStartY;

		float offsetX = transStartX - transDestX;
		float offsetY = transStartY - transDestY;

		float xPoint = offsetX / component.getOuterWidth();
		float yPoint = offsetY / component.getOuterHeight();

		ScrollView container = null;

		if (component.isAnimated()) {

			// The parent ScrollView's scroll bars and fading edges are switched off while the view
			// moves, and its focus is cleared so the view can request it.
			if (layout.getParent() instanceof ScrollView) {
				container = (ScrollView) layout.getParent();
				container.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
				container.setVerticalFadingEdgeEnabled(false);
				container.setVerticalScrollBarEnabled(false);
				container.setFadingEdgeLength(0);
				container.setScrollbarFadingEnabled(false);
				container.clearFocus();
			}

			animation = com.calvolia.adapter.ui.AnimationUtil.createTranslate(xPoint, yPoint, 0,
					0, component.transDuration);
			animation
					.setAnimationListener(new ScrollRestoreAnimationListener(
							this, component, view, finalParams,
							container));
			view.setAnimation(animation);
			view.startAnimation(animation);
			animation.startNow();
			view.postInvalidate();
			view.requestFocus();
		}

	}


	/**
	 * Adds view to the content layout of the component's top wrapped ancestor, at the offset of
	 * the component's inner origin from that ancestor's inner origin. Under percent-height
	 * SwipeView ancestors, the view is wrapped in a clip layout limited to their combined visible
	 * band. direction is 0 for no clipping, 1 for clipping and -1 when the band is empty, and in
	 * that last case the view is not added at all.
	 */
	private void attachView(View view, AbstractComponent component) {
		AbsoluteLayout.LayoutParams params;
		int width;
		int height;
		int y = 0;
		int x = 0;
		int y2 = 0;
		int x2 = 0;

		int direction = 0;

		int[] yRange = null;
		int offsetY;
		int offsetX;

		AbstractComponent parent;

		parent = getTopParent(component);

		if (parent.getLayoutSource() != null && view != null ) {
			AbsoluteLayout layout = parent.getLayoutSource().getContentLayout();
			Vector previous = collectChildWidgets(component, null);

			if (previous.size() > 0) {
				// computeRange gives the union of the ancestors' inner extents, and clampRange
				// cuts it to the component's own outer box, so an empty overlap gives direction
				// -1.
				if ((yRange = computeRange(previous)) != null) {

					yRange = clampRange(component, yRange);
					direction = (yRange[0] < yRange[1]) ? 1 : -1;
				}
			}

			// A hidden parent is treated as having no inner inset.
			if (!parent.hidden) {
				x2 = parent.getInnerX() - parent.getX();
				y2 = parent.getInnerY() - parent.getY();
			} else {
				x2 = 0;
				y2 = 0;
			}

			// A hidden component keeps x and y at 0 and uses its outer size, unless its view is a
			// RefreshScrollView, in which case its inner box is used as for visible ones.
			if (!component.hidden || component.getLayoutSource() instanceof RefreshScrollView) {

				x = component.getInnerX() - component.getX();
				y = component.getInnerY() - component.getY();

				width = component.getInnerWidth();
				height = component.getInnerHeight();

			} else {

				width = component.getOuterWidth();
				height = component.getOuterHeight();
			}

			// The offsets of the component's inner origin from the parent's inner origin.
			offsetX = x + component.getScreenX()
					- (x2 + parent.getScreenX());
			offsetY = y + component.getScreenY()
					- (y2 + parent.getScreenY());

			switch (direction) {

			case 0:
				params = new AbsoluteLayout.LayoutParams(width, height, offsetX, offsetY);
				removeOverlayViews(view, layout);

				layout.addView(view, params);
				break;

			case 1:
				// Example: yRange [200, 500] and a parent screen y of 50 give clipY 150. The clip
				// layout is 300 high at y 150, and the view sits inside it at offsetY - 150,
				// so anything outside the range is cut off.
				int clipY = yRange[0] - parent.getScreenY();

				AbsoluteLayout layout2 = new AbsoluteLayout(activity);
				params = new AbsoluteLayout.LayoutParams(component.getInnerWidth(), yRange[1] - yRange[0], offsetX, clipY);

				removeOverlayViews(view, layout);

				AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(component.getInnerWidth(), component.getInnerHeight(), 0,
						offsetY - clipY);
				layout.addView(layout2, params);
				layout2.addView(view, params2);

				break;

			default:
				break;
			}

		}

	}

	/**
	 * Only Page screens that have a widgetRoot and a component naming a target through
	 * isPrimaryHeadOver take part. The named container is found, which also locks it, and the
	 * component is laid out into it now on the main thread or later through ViewUpdateCallback.
	 */
	private void applyWidgetBinding(BasePage pScreen, Paragraph component) {
		WidgetContainer nav;
		if (pScreen instanceof Page) {
			nav = pScreen.widgetRoot;
			if (nav != null) {
				if (component.isPrimaryHeadOver() != null) {
					nav = findWidgetByName(nav,
							component.isPrimaryHeadOver());
					if (nav != null) {
						if (PlatformUtil.isOnMainThread()) {
							layoutWidget(nav, component);
						} else {
							PlatformUtil.sendMessageZero(new ViewUpdateCallback(this, nav, component), null);
						}
					}
				}
			}
		}
	}

	/**
	 * Each percent field set to -1 leaves its pixel value alone; any other value replaces it. For
	 * example, transDestPercentX 25 on a width of 480 gives transDestX 120. Heights are measured
	 * in the space passed in, which layoutWidget reduces by the input bar height.
	 */
	private void resolvePercentBounds(Paragraph component, int screenWidth, int screenHeight) {
		if (component.transDestPercentX != -1) {
			component.transDestX = (component.transDestPercentX / 100f)
					* screenWidth;
		}
		if (component.transDestPercentY != -1) {
			component.transDestY = (component.transDestPercentY / 100f)
					* screenHeight;
		}
		if (component.transStartPercentX != -1) {
			component.transStartX = (component.transStartPercentX / 100f)
					* screenWidth;
		}
		if (component.transStartPercentY != -1) {
			component.transStartY = (component.transStartPercentY / 100f)
					* screenHeight;
		}
	}

	/**
	 * Places element's view inside container nav and starts its move animation. A MarkupPage
	 * inside a BasePage draws into the page's own layout at full screen size, below the input bar
	 * when that bar is enabled. Any other nav gets its view built first, and a ScrollView nav uses
	 * the ScrollView's parent so that the element floats above the scrolling content. A disabled
	 * element is only detached from its old parent and is not re-added.
	 */
	void layoutWidget(AbstractComponent nav, Paragraph element) {
		ViewGroup layout;
		ElementLayout view;
		ScrollView scrollView = null;
		int containerStart = 0;
		int screenWidth;
		int screenHeight;

		if (nav == null || element == null)
			return;
		element.onResize(element.getInnerWidth());
		if (!(nav instanceof MarkupPage)) {
			// Wrapping nav makes it the anchor that getTopParent stops at for its descendants.
			nav.setWrapped(true);
		}
		element.setWrapped(true);
		screenWidth = nav.getOuterWidth();
		screenHeight = nav.getOuterHeight();

		if (nav instanceof MarkupPage
				&& ((MarkupPage) nav).parent instanceof BasePage) {
			BasePage screen = (BasePage) ((MarkupPage) nav).parent;
			layout = (ViewGroup) screen.getLayoutSource();
			screenWidth = ScreenConfig.screenWidth;
			screenHeight = ScreenConfig.screenHeight;

			if (screen.getInputState().isEnabled()) {
				containerStart = screen.getInputState().getOuterHeight();
			}
		} else {
			createViewFor(nav);
			if (nav.getLayoutSource() instanceof ScrollView) {
				layout = (ViewGroup) ((ScrollView) nav.getLayoutSource()).getParent();
				scrollView = ((ScrollView) nav.getLayoutSource());

			} else {
				layout = (ViewGroup) nav.getLayoutSource();
			}

		}

		if (layout != null) {
			view = getOrCreateWidgetView(element);

			// Detaching first is needed because a view that still has a parent cannot be added to
			// another layout.
			if (view != null && view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
			if (element.isEnabled()) {
				createViewFor(element);
				resolvePercentBounds(element, screenWidth,
						screenHeight - containerStart);
				ViewGroup.LayoutParams finalParams = addViewWithParams(view,
						element, layout, nav, scrollView, screenWidth,
						screenHeight, containerStart);
				startFadeIn(view, element, layout, finalParams);
			}
			layout.postInvalidate();
			if (view != null) {
				view.postInvalidate();
			}
			LockEventManager.markRepaint();
		}
	}

	/**
	 * Returns the overlap of range with the component's outer vertical box on screen. Example:
	 * screenY 300, y 10 and outerY 0 give a top of 290; with outer height 100 the box is [290,
	 * 390], so range [200, 500] becomes [290, 390].
	 */
	private int[] clampRange(AbstractComponent component, int[] range) {
		int startY3 = component.getScreenY() - (component.getY() - component.getOuterY());
		int endY2 = component.getOuterHeight() + startY3;
		return new int[] { Math.max(range[0], startY3),
				Math.min(range[1], endY2) };
	}

	/**
	 * Returns the smallest inner top and largest inner bottom across all components, or null when
	 * that span is empty. Example: inner extents [100, 400] and [150, 600] give [100, 600]. The
	 * vector must not be empty.
	 */
	private int[] computeRange(Vector components) {
		int[] yRange;

		int startY = ((AbstractComponent) components.elementAt(0)).getScreenY()
				+ (((AbstractComponent) components.elementAt(0)).getInnerY() - ((AbstractComponent) components
						.elementAt(0)).getY());
		int endY = startY + ((AbstractComponent) components.elementAt(0)).getInnerHeight();
		for (int i = 0; i < components.size(); i++) {
			int currstartY = ((AbstractComponent) components.elementAt(i)).getScreenY()
					+ (((AbstractComponent) components.elementAt(i)).getInnerY() - ((AbstractComponent) components
							.elementAt(i)).getY());
			if (currstartY < startY)
				startY = currstartY;

			currstartY += ((AbstractComponent) components.elementAt(i)).getInnerHeight();
			if (currstartY > endY)
				endY = currstartY;
		}

		if (startY < endY) {
			yRange = new int[] { startY, endY };
		} else {
			yRange = null;
		}
		return yRange;
	}

	/**
	 * Reuses the element's existing ElementLayout; a new one is painted only when it is a
	 * LayoutProvider.
	 */
	private ElementLayout getOrCreateWidgetView(Paragraph element) {
		ElementLayout layout2;
		if (element.getLayoutSource() instanceof ElementLayout) {

			layout2 = (ElementLayout) element.getLayoutSource();
		} else {
			layout2 = new ElementLayout(activity, element);
			if (layout2 instanceof LayoutProvider) {
				element.paintContent(layout2);
			}

		}
		return layout2;
	}

	/**
	 * Walks up enclosingContainer to the first wrapped ancestor. Example: with A wrapped, B not
	 * wrapped, and chain item to B to A, the result is A. An item with no container returns
	 * itself, and a chain with no wrapped ancestor returns the root.
	 */
	public static AbstractComponent getTopParent(AbstractComponent item) {

		AbstractComponent p;
		AbstractComponent parent;

		p = item.enclosingContainer;

		if (p != null) {
			if (!p.isWrapped()) {
				parent = getTopParent(p);
			} else {
				parent = p;
			}

		} else {
			parent = item;
		}

		return parent;

	}

	/**
	 * Only a Page with a body is handled. Each enabled Paragraph with priority 7 is painted and
	 * built, then its view is moved onto the screen's AbsoluteLayout at its offset plus the body's
	 * position. The view moved is read back from getLayoutSource after painting and createViewFor,
	 * and the screen must use an AbsoluteLayout for anything to be added.
	 */
	void addCellWidgets(BasePage screen) {
		Paragraph paragraph;
		boolean isEnabled = false;
		int i;
		Vector entries;
		int len;
		Page screen0;

		if (screen instanceof Page) {

		} else {
			return;
		}

		screen0 = (Page) screen;
		if (screen0.getBody() != null) {

			entries = ((Page) screen).entries;
			len = ((Page) screen).entries.size();

			for (i = 0; i < len; i++) {
				AbstractComponent element = (AbstractComponent) entries.get(i);

				isEnabled = element.isEnabled();

				if (isEnabled && element instanceof Paragraph) {
					paragraph = (Paragraph) element;
					if (paragraph.priority == 7) {

						MarkupPage mPage = screen0.getBody();
						ElementLayout view = new ElementLayout(activity,
								paragraph);
						paragraph.setWrapped(true);
						paragraph.paintContent(view);
						createViewFor(paragraph);

						int width;
						int height;
						int x;
						int y;
						View view0;

						AbsoluteLayout container;

						if (paragraph.getLayoutSource() instanceof View) {
							// The offsets are relative to the body's position.
							int winWidth = mPage.getOuterWidth();
							int winHeight = mPage.getOuterHeight();

							width = paragraph.getOuterWidth();
							height = paragraph.getOuterHeight();

							x = paragraph.offsetX + mPage.getX();
							y = paragraph.offsetY + mPage.getY();

							view0 = (View) paragraph.getLayoutSource();

							if (screen.getLayoutSource() != null
									&& screen.getLayoutSource() instanceof AbsoluteLayout) {

								container = (AbsoluteLayout) screen
										.getLayoutSource();

								// Detached first so addView does not fail on a view that already
								// has a parent.
								if (view0.getParent() instanceof ViewGroup) {
									((ViewGroup) view0.getParent())
											.removeView(view0);
								}

								if (paragraph.isEnabled()) {
									AbsoluteLayout.LayoutParams wParams = new AbsoluteLayout.LayoutParams(
											width, height, x, y);
									if (container != null) {
										container.addView(view0, wParams);

										container.postInvalidate();
										view0.postInvalidate();
									}

								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only for enabled, wrapped and locked containers. An existing view is detached and
	 * re-attached at the current position; otherwise a new ElementLayout is painted and attached.
	 */
	private void attachFrame(AbstractComponent nav) {
		ElementLayout view;
		if (nav.isEnabled() && nav.isWrapped()) {
			if (nav instanceof WidgetContainer) {

			} else {
				return;
			}
			WidgetContainer nWidg = (WidgetContainer) nav;

			if (nWidg.getLocked()) {
				if (nWidg.getLayoutSource() != null) {
					ViewGroup view0 = (ViewGroup) nWidg.getLayoutSource();
					if (view0.getParent() instanceof ViewGroup) {
						if (view0.getParent() != null) {

							((ViewGroup) view0.getParent()).removeView(view0);
						}
					}
					attachView(view0, nWidg);
				} else {

					view = new ElementLayout(MscMain.getActivity(), nWidg);

					nWidg.paintContent(view);

					if(view != null) {

						attachView(view, nWidg);
					}
				}
			}
		}
	}

	/**
	 * Returns true if any of three tests holds: the model of the active widget equals the
	 * argument, a native MapStatusSink equals the previous dialog, or the argument equals the
	 * current dialog. Each match is logged separately, and several can match on one call.
	 */
	private boolean shouldHideDialog(Object dialogMenu) {
		boolean hide = false;

		if (activeWidget != null
				&& activeWidget.getModel() != null
				&& activeWidget.getModel().equals(dialogMenu)) {
			MscLogger.logAtLevel("DHLayoutManager", "dev hideDialog111 is successfull when pDialogMenu is " + dialogMenu + " and its hashCode" + activeWidget.getModel().hashCode(), "E");
			hide = true;
		}

		if (dialogMenu instanceof MapStatusSink
				&&((MapStatusSink)dialogMenu).engine.equals("native")
				&& dialogMenu.equals(DialogManager.previousDialog)) {
			MscLogger.logAtLevel("DHLayoutManager", "dev hideDialog222 is successfull when pDialogMenu is " + dialogMenu + " and its hashCode" + dialogMenu.hashCode(), "E");
			hide = true;
		}

		if(dialogMenu!=null && dialogMenu.equals(DialogManager.currentDialog)){
			MscLogger.logAtLevel("DHLayoutManager", "dev hideDialog333 is successfull when pDialogMenu is " + dialogMenu + " and its hashCode" + dialogMenu.hashCode(), "E");
			hide = true;
		}
		// Only frames from com.calvolia. classes are logged, to show which caller hid the dialog.
		if (hide) {
			Thread currentThread=Thread.currentThread();
			StackTraceElement[] stackTraceElements=currentThread.getStackTrace();
			for(StackTraceElement elem:stackTraceElements){
				if(elem!=null && elem.getClassName().startsWith("com.calvolia.")){
					MscLogger.logAtLevel("DHLayoutManager", "dev hideDialog() is called by " + elem.getClassName()+ "."+elem.getMethodName()+"( "+ elem.getFileName()+": "+elem.getLineNumber()+" )", "D");
				}
			}
		}

		return hide;
	}

	/**
	 * Root and canvas must exist before the overlay is built. Each removeView before addView keeps
	 * addView from failing when the view is already a child of this same parent.
	 */
	private void setupLayouts() {
		ensureRootLayout();
		ensureCanvas();
		setupOverlay();

		activity.setContentView(rootLayout);
		rootLayout.removeView(absoluteLayout);
		rootLayout.addView(absoluteLayout);

		absoluteLayout.removeView(overlay);
		absoluteLayout.addView(overlay);

	}

	/**
	 * Only ScreenView objects are shown, and anything else, including null, is ignored. The
	 * current dialog layer is removed first, then SwipeView layouts are refreshed before views are
	 * built for the tree.
	 */
	final void handleShowDialog(Object dialogMenu) {
		if (dialogMenu instanceof ScreenView)
		{
			dismissDialog();
			((ScreenView) dialogMenu).setVisible(true);
			((ScreenView) dialogMenu).setWrapped(true);
			layoutChildren((ScreenView) dialogMenu);
			createViewFor((WidgetContainer) dialogMenu);
		}

	}

	/**
	 * The overlay is a shared singleton, so each construction inserts another blank view at index
	 * 0; reset clears them.
	 */
	private void setupOverlay() {
		overlay = SlidingPageLayout.getInstance();
		overlay.addView(new View(activity), 0);
	}

	private void ensureRootLayout() {
		if (rootLayout == null)
			rootLayout = new RelativeLayout(activity);
		// rootParams is kept because showAdView later adds a rule to it and reuses it.
		if (rootParams == null)
			rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	private void ensureCanvas() {
		if (absoluteLayout == null)
			absoluteLayout = new AbsoluteLayout(activity);
		if (canvasParams == null)
			canvasParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

	}

	/**
	 * Clears the layer's views and takes it off the canvas, leaving activeWidget still referring
	 * to the removed layout.
	 */
	private void dismissDialog() {
		if (activeWidget != null) {

			activeWidget.clearViews();
			absoluteLayout.removeView(activeWidget);
		}
	}

	/**
	 * Called on the main thread by dismissDialogFor; it does the same work as hideEditorLater.
	 */
	final void hideEditorNow() {
		dismissDialog();
	}

	/**
	 * Called on the main thread by showNode.
	 */
	final void hideEditorLater() {
		dismissDialog();
	}

	/**
	 * Resizes the editor so that it stays visible above the soft keyboard.
	 * @param r visible display frame
	 * @param heightDiff current keyboard height difference
	 * @param oldHeightDiff previous keyboard height difference
	 */
	public void adjustEditorForKeyboard(Rect r, int heightDiff, int oldHeightDiff) {

		try {
			// Only multi-line editors are adjusted, because showEditDialog sets keyHandled to
			// isOneLine.
			if (!textEditor.keyHandled) {

				// The editor is resized when the visible area ends at or above the editor's
				// bottom, when the keyboard did not grow, or when the editor's bottom is at or
				// past screenHeightAlt.
				if (r.bottom <= textEditor.downAction || heightDiff <= oldHeightDiff
						|| textEditor.downAction >= ScreenConfig.screenHeightAlt) {

					// Example: a visible frame with top 0 and bottom 400, downY 300 and downAction
					// 500 gives 400 - 300 = 100, which is over 10, so height = 400 - 0 - 300 =
					// 100. A gap of 10 px or less leaves the size unchanged and falls through to
					// the cursor restore.
					if (r.bottom - textEditor.downY > 10) {
						ViewGroup.LayoutParams lp = textEditor
								.getLayoutParams();

						if (r.bottom > textEditor.downAction) {
							lp.height = textEditor.downAction - r.top
									- textEditor.downY;
						} else {
							lp.height = r.bottom - r.top - textEditor.downY;
						}

						Selection.setSelection(textEditor.getText(), 0);
						textEditor.setLayoutParams(lp);

						// restore the cursor shortly after the resize
						PlatformUtil.sendMessageDelayed(new CursorRestorer(
								this), null, 300);

						return;
					}
				}

				try {
					// A stored cursor that is unset or out of range is moved to the end of the
					// text, so setSelection gets a valid index.
					if (textEditor.downX == -1
							|| textEditor.downX > textEditor.getText()
									.length() || textEditor.downX < 0) {
						textEditor.downX = textEditor.getText().length();
					}
					Selection.setSelection(textEditor.getText(),
							textEditor.downX);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void layoutScreen(BasePage screen) {
		

		if (PlatformUtil.isOnMainThread()) {
			addCellWidgets(screen);
		} else {
			PlatformUtil.sendMessageZero(new ItemBackCallback(this, screen), null);
		}
	}

	/**
	 * Recurses depth first through nested containers. Each SwipeView gets updateLayout before its
	 * own children are visited.
	 */
	public void layoutChildren(WidgetContainer form) {
		if (form != null) {
			AbstractComponent child = form.firstChild;

			while (child != null) {
				if (child instanceof WidgetContainer) {
					if(child instanceof SwipeView){
						((SwipeView)child).updateLayout();
						
					}
					layoutChildren((WidgetContainer) child);
				}
				child = child.previous;
			}
		}
	}

	public void layoutUnderRoot(Paragraph pNode) {

		BasePage page = UiManager.getCurrentFrame();
		if (page != null) {
			applyWidgetBinding(page, pNode);
		}
	}

	public void showWidget(Paragraph pNodeView, ProgressComponent widget) {
		if (PlatformUtil.isOnMainThread())
			addWidgetView(pNodeView, widget);
		else {
			PlatformUtil.sendMessageZero(new BindCallback(this, pNodeView, widget), null);
		}
	}

	/**
	 * Does nothing unless shouldHideDialog matches. In that case it fires event 0 on the
	 * component, marks it invisible and removes the dialog layer, either directly on the main
	 * thread or through message 5.
	 */
	public void showNode(AbstractComponent pDialogMenu ) {

		if (pDialogMenu == null)
			return;
		if (shouldHideDialog(pDialogMenu)) {
			pDialogMenu.dispatchEvent((byte) 0);
			pDialogMenu.setVisible(false);
			if (PlatformUtil.isOnMainThread())
				hideEditorLater();
			else {
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = pDialogMenu;
				if (handler == null)
					handler = new MessageHandler(this,
							Looper.getMainLooper());

				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * A null argument is logged and still passed on, and handleShowDialog ignores it.
	 */
	public synchronized  void showDialogMenu(Object pDialogMenu) {

		if (pDialogMenu != null)
		{
			MscLogger.logAtLevel("DHLayoutManager", "dev showDilogMemu() is successfull when pDialogMenu is " + pDialogMenu +
				"and its hascode " + pDialogMenu.hashCode(), "D");
			
			Thread currentThread=Thread.currentThread();
			StackTraceElement[] stackTraceElements=currentThread.getStackTrace();
			for(StackTraceElement elem:stackTraceElements){
				if(elem!=null && elem.getClassName().startsWith("com.calvolia.")){
					MscLogger.logAtLevel("DHLayoutManager", "dev showDilogMemu() is called by " + elem.getClassName()+ "."+elem.getMethodName()+"( "+ elem.getFileName()+": "+elem.getLineNumber()+" )", "D");
				}
			}
		}
		else
			
		{	MscLogger.logAtLevel("DHLayoutManager", "dev showDilogMemu() is failed because pDialogMenu is null", "E");
			
		}

		if (PlatformUtil.isOnMainThread())
			handleShowDialog(pDialogMenu);
		else {

			// the main thread shows it as it does here (message 10: handleShowDialog)
			Message msg = Message.obtain();
			msg.what = 10;
			msg.obj = pDialogMenu;
			if (handler == null)
				handler = new MessageHandler(this,
						Looper.getMainLooper());

			handler.sendMessage(msg);
		}
	}

	/**
	 * Always posts, even from the main thread, so the editor opens asynchronously. showEditDialog
	 * reads this array by index: 0 content, 1 inputType, 6 callback, 7 isOneLine, 8 isReadOnly, 9
	 * cursorPos, 11 pCaller and 13 pFontSize. The order here must stay in step with those reads.
	 */
	public void postEditDialog(Object pDialogEdit, AbstractComponent pCaller, String content,
			int inputType, int outX, int outY, int outWidth, int outHeight,
			TextInputListener callback, boolean isOneLine, boolean isReadOnly,
			int cursorPos, boolean isForward, float pFontSize) {
		Object object[] = { content, inputType, outX, outY, outWidth, outHeight,
				callback, isOneLine, isReadOnly, cursorPos,isForward,pCaller,pDialogEdit,pFontSize };

		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = object;
		if (handler == null)
			handler = new MessageHandler(this,
					Looper.getMainLooper());

		handler.sendMessage(msg);
	}

	public void sendStringMessage(String str) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = str;
		if (handler == null)
			handler = new MessageHandler(this,
					Looper.getMainLooper());

		handler.sendMessage(msg);
	}

	/**
	 * Returns false without doing anything while a lock event is active. Mapped keys go to
	 * checkScriptOne first, with the Alt state passed as the ctrl flag. Unconsumed arrow and
	 * center keys notify the dispatcher with -1 up, -2 down, -3 left, -4 right and -5 center
	 * before the overlay handles them. Any other key goes straight to the overlay.
	 */
	public boolean dispatchKeyDown(int pKeyCode, KeyEvent pKeyEvent) {

		
		 boolean retVal = false;
		 
		 if(LockEventManager.isLockEvent())
		{
			return false;
		}
		keyHandling=true;
		
		

		int keyCode = keyCodeToChar(pKeyCode, pKeyEvent);
      
        if(keyCode>0)
    	{
        	boolean ctrlPressed=pKeyEvent.isAltPressed();
        	boolean shiftPressed=pKeyEvent.isShiftPressed();
        	boolean isSymKeyUp = pKeyEvent.isSymPressed();
			retVal = inputDispatcher.checkScriptOne(keyCode,ctrlPressed,false,shiftPressed,isSymKeyUp);
    	}
        
		if(!retVal)
		{
			if (pKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				inputDispatcher.notifyKey(-5);
				retVal = overlay.onKeyDown(pKeyCode, pKeyEvent);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				inputDispatcher.notifyKey(-3);
				retVal = overlay.onKeyDown(pKeyCode, pKeyEvent);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				inputDispatcher.notifyKey(-4);
				retVal = overlay.onKeyDown(pKeyCode, pKeyEvent);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
				inputDispatcher.notifyKey(-1);
				retVal = overlay.onKeyDown(pKeyCode, pKeyEvent);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				inputDispatcher.notifyKey(-2);
				retVal = overlay.onKeyDown(pKeyCode, pKeyEvent);
			}
			else if (pKeyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the first BACK press posts message 8 and reaches the overlay;
                    // auto-repeated BACK events return false.
                    if (pKeyEvent.getRepeatCount() == 0) {
					Message message = Message.obtain();
					message.what = 8;
					
					handler.sendMessage(message);
					
                        retVal =overlay.onKeyDown(pKeyCode, pKeyEvent);
                    }
                }
			else
			{
				if(!retVal)
				retVal = overlay.onKeyDown(pKeyCode, pKeyEvent);
			}
		}
		
		keyHandling=false;
        return retVal;
	}

	/**
	 * Forces keyHandled, then sends ENTER with a null event to the current editor and turns input
	 * off.
	 */
	public void resetEditorFocus() {
		if (textEditor != null) {

			if (!textEditor.keyHandled) {
				textEditor.keyHandled = true;
			}
			textEditor.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
			inputEnabled = false;
		}
	}

	/**
	 * Every sub-component is cast to Paragraph, so the list must hold only Paragraphs.
	 */
	public void layoutChildrenOf(final BasePage pPage) {

		Vector children = pPage.getSubComponents();
		if (children != null && children.size() != 0) {
			Iterator it = children.iterator();
			while (it.hasNext())
				applyWidgetBinding(pPage, (Paragraph) it
						.next());
		}

	}

	/**
	 * Replaces the widget's overlay view. When the paragraph has a view of its own, the overlay
	 * goes into that view's content layout at 0, 0. Otherwise it goes into the top parent's
	 * content layout at the paragraph's clip position. The view is painted after it is added, and
	 * it is left unattached when no container is found.
	 */
	public void addWidgetView(final Paragraph pPara,
			final ProgressComponent pWidget) {
		AbsoluteLayout.LayoutParams params;
		int xPoint = 0;
		int yPoint = 0;
		ViewGroup viewContainer = null;
		AbstractComponent key0 = null;
		OverlayLayout view0;

		removeWidgetView(pPara, pWidget);

		if (pPara.getLayoutSource() != null) {

			viewContainer = pPara.getLayoutSource().getContentLayout();
		} else {

			xPoint = pPara.getClipX();
			yPoint = pPara.getClipY();

			key0 = getTopParent(pPara);

			if (key0 != null && key0.getLayoutSource() != null) {
				viewContainer = key0.getLayoutSource().getContentLayout();
			}

		}

		params = new AbsoluteLayout.LayoutParams(pPara.getOuterWidth(), pPara.getOuterHeight(), xPoint, yPoint);
		view0 = new OverlayLayout(activity, pPara, pWidget );

		if (viewContainer != null) {

			viewContainer.addView(view0, params);
			viewContainer.invalidate();
		}

		if (view0 != null) {

			view0.invalidate();
			pWidget.paintContent(view0);
		}
	}

	/**
	 * Same message as the off-thread branch of showDialogMenu, but it always posts.
	 */
	public void postDialogMessage(Object pDialogMenu) {

		Message msg = Message.obtain();
		msg.what = 10;
		msg.obj = pDialogMenu;
		if (handler == null)
			handler = new MessageHandler(this,
					Looper.getMainLooper());

		handler.sendMessage(msg);
	}

	/**
	 * Builds an ad container and fills it through reflection with a class loaded by name, using
	 * its (Activity, String) constructor. Any failure is printed and the empty container is still
	 * added. The bottom-alignment rule is added to the shared rootParams, so later uses of
	 * rootParams carry it too.
	 */
	public void showAdView(String key) {

		MscLogger.logDebug("adKey =" + key);

		adView = new AdContainer(this, PlatformUtil.context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(lp);

		try {

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		
			Class clazz = Class.forName("com.adview.AdViewLayout");
			Constructor  c = clazz.getConstructor(Activity.class,String.class);

			Object ob = c.newInstance(PlatformUtil.context,key);

			
			if(ob instanceof View) {
				View adViewLayout = (View)ob;
				adView.addView(adViewLayout,lp1);
				adView.invalidate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(adView,rootParams);


	}

	/**
	 * Only the script check runs on key up, and there is no fallback to the overlay or arrow
	 * handling.
	 */
	public boolean dispatchKeyUp(int pKeyCode, KeyEvent pKeyEvent) {

		
		 boolean retVal = false;
		 
		 if(LockEventManager.isLockEvent())
		{
			return false;
		}
		keyHandling=true;
		
		

		int keyCode = keyCodeToChar(pKeyCode, pKeyEvent);
		
        if(keyCode>0)
    	{
        	boolean ctrlPressed=pKeyEvent.isAltPressed();
        	boolean shiftPressed=pKeyEvent.isShiftPressed();
        	boolean isSymKeyUp = pKeyEvent.isSymPressed();
			retVal = inputDispatcher.checkScriptTwo(keyCode,ctrlPressed,false,shiftPressed,isSymKeyUp);
    	}

		keyHandling=false;

		return retVal;
	}

	/**
	 * Sends BACK to the editor, hides the soft keyboard and removes the editor from its layer. It
	 * then restores the field flags that showEditDialog cleared, so the field draws its own text
	 * again.
	 */
	public void dismissEditor() {
		try {
			if (textEditor != null) {
				textEditor.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				VersionCompat.hideSoftInput(textEditor, activity);
				if (editLayer != null) {
					editLayer.removeView(textEditor);
				}

				if (currentListener != null
						&& currentListener instanceof EditField) {
					((EditField) currentListener).visible = true;
				}
				if (currentListener != null
						&& currentListener instanceof SelectBox) {
					((SelectBox) currentListener).showLabel = true;
				}
				if (currentListener != null
						&& currentListener instanceof TextArea) {
					((TextArea) currentListener).showText = true;
				}
				textEditor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null widget is ignored; on the main thread the widget view is removed and the footer
	 * primed, otherwise PostAction does that later.
	 */
	public void layoutDeferred(Paragraph pNodeView, ProgressComponent widget) {

		if (widget != null) {

			if (PlatformUtil.isOnMainThread()) {
				removeWidgetView(pNodeView, widget);
				pNodeView.primeFooter();
			} else {
				PlatformUtil.sendMessageZero(new PostAction(this, pNodeView, widget), null);
			}
		}
	}

	/**
	 * Off the main thread this posts message 15; on it, only PhoneBookComponent items get a
	 * PhoneBookLayout, which is attached without being painted here.
	 */
	public void showAndroidItem(AbstractComponent item) {
		if (!PlatformUtil.isOnMainThread()) {
			Message msg = Message.obtain();
			msg.what = 15;
			msg.obj = item;
			handler.sendMessage(msg);
		} else {

			AbstractComponent nav = item;

			if (nav instanceof PhoneBookComponent) {
				PhoneBookLayout bookLayout = new PhoneBookLayout(activity,
						(PhoneBookComponent) nav);

				attachView(bookLayout, nav);
			}
		}

	}

	/**
	 * The argument must be an AbstractComponent. The layer is removed only when it shows that same
	 * model, directly on the main thread or through message 11.
	 */
	public void dismissDialogFor(Object pDialogMenu) {
		AbstractComponent model;
		if (pDialogMenu == null)
			return;
		if (activeWidget != null && activeWidget.getModel() != null) {

			model = (AbstractComponent) pDialogMenu;
			if (activeWidget.getModel().equals(model)) {
				if (PlatformUtil.isOnMainThread())
					hideEditorNow();
				else {
					Message msg = Message.obtain();
					msg.what = 11;
					msg.obj = model;
					if (handler == null)
						handler = new MessageHandler(this,
								Looper.getMainLooper());

					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Returns false without doing anything while a lock event is active. Mapped keys go to
	 * checkScriptThree first. Unconsumed arrow and center keys send -1 to -5 as in
	 * dispatchKeyDown, MENU sends OFFSET_B or OFFSET_A depending on primaryLeft, and Android
	 * KEYCODE_0 to KEYCODE_9 (7 to 16) are passed unchanged. Other keys are used only on the
	 * listed device models.
	 */
	public boolean dispatchSpecialKey(int pKeyCode, KeyEvent pKeyEvent) {

		boolean retVal = false;
		
		 if(LockEventManager.isLockEvent())
		{
			return false;
		}
		keyHandling=true;
		
		int keyCode = keyCodeToChar(pKeyCode, pKeyEvent);
		
		 if(keyCode>0)
	    	{
	        	boolean ctrlPressed=pKeyEvent.isAltPressed();
	        	boolean shiftPressed=pKeyEvent.isShiftPressed();
	        	boolean isSymKeyUp = pKeyEvent.isSymPressed();
				retVal = inputDispatcher.checkScriptThree(keyCode,ctrlPressed,false,shiftPressed,isSymKeyUp);
	    	}
	        
		if(!retVal)
		{
			if (pKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				inputDispatcher.onKeyEvent(-5);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				inputDispatcher.onKeyEvent(-3);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				inputDispatcher.onKeyEvent(-4);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
				inputDispatcher.onKeyEvent(-1);
			} else if (pKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				inputDispatcher.onKeyEvent(-2);
			} else if (pKeyCode == KeyEvent.KEYCODE_MENU) {

				if (SettingsStore.primaryLeft) 
					inputDispatcher.onKeyEvent(WidgetContainer.OFFSET_B);
					
					else inputDispatcher.onKeyEvent(WidgetContainer.OFFSET_A);
				
			} else if(pKeyCode >6 && pKeyCode<17)
			{
				inputDispatcher.onKeyEvent(pKeyCode);
			}
			else if("Milestone".equals(ScreenConfig.deviceModel) || "XT701".equals(ScreenConfig.deviceModel) ||
					"XT702".equals(ScreenConfig.deviceModel))
				{
				// hardware keyboard: Alt plus the top letter row gives the digits
				if( pKeyCode == KeyEvent.KEYCODE_ALT_LEFT || pKeyCode == KeyEvent.KEYCODE_ALT_RIGHT)
				{
					pendingMeta = true;
				}
				else if(pendingMeta ||  pKeyEvent.getMetaState() == 18)
				{
					switch(pKeyCode)
					{
					case KeyEvent.KEYCODE_E:
						pKeyCode = KeyEvent.KEYCODE_3;
						break;
					case KeyEvent.KEYCODE_I:
						pKeyCode = KeyEvent.KEYCODE_8;
						break;
					case KeyEvent.KEYCODE_O:
						pKeyCode = KeyEvent.KEYCODE_9;
						break;
					case KeyEvent.KEYCODE_P:
						pKeyCode = KeyEvent.KEYCODE_0;
						break;
					case KeyEvent.KEYCODE_Q:
						pKeyCode = KeyEvent.KEYCODE_1;
						break;
					case KeyEvent.KEYCODE_R:
						pKeyCode = KeyEvent.KEYCODE_4;
						break;
					case KeyEvent.KEYCODE_T:
						pKeyCode = KeyEvent.KEYCODE_5;
						break;
					case KeyEvent.KEYCODE_U:
						pKeyCode = KeyEvent.KEYCODE_7;
						break;
					case KeyEvent.KEYCODE_W:
						pKeyCode = KeyEvent.KEYCODE_2;
						break;
					case KeyEvent.KEYCODE_Y:
						pKeyCode = KeyEvent.KEYCODE_6;
						break;
					default:
						break;
					}
	
					inputDispatcher.onKeyEvent(pKeyCode);
					pendingMeta = false;
				}
			}
			
		}
	
		keyHandling=false;
		return retVal;
	}

	/**
	 * Maps an Android key to the engine's key code, or -1 if it has none.
	 */
	public int keyCodeToChar(int pKeyCode, KeyEvent pKeyEvent) {
		char ch = pKeyEvent.getDisplayLabel();
		int keyCode = -1;
		// Digits keep their character value, so '7' gives 55. Lowercase letters count from 33, so
		// 'c' gives 35 and 'z' gives 58, while uppercase letters keep their character value, so
		// 'A' gives 65. Only keys whose label is not a letter or digit reach the switch.
		if (ch >= '0' && ch <= '9') {
			keyCode = (((int) ch - 48) + 48);
		} else if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))) {
			if(ch>='a')keyCode = (((int) ch - 'a') + 33);
			else keyCode = (((int) ch - 'A') + 65);

		} else {
			switch (pKeyCode) {
			case KeyEvent.KEYCODE_BACK:
				keyCode = 8;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				keyCode = 16;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyCode = 17;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyCode = 14;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyCode = 15;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				keyCode = 167;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				keyCode = 1117;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				keyCode = 1118;
				break;
			case KeyEvent.KEYCODE_CAMERA:
				keyCode = 1027;
				break;
			case KeyEvent.KEYCODE_SPACE:
				keyCode = 32;
				break;
			case KeyEvent.KEYCODE_ENTER:
				keyCode = 13;
				break;
			case KeyEvent.KEYCODE_DEL:
				keyCode = 127;
				break;
			case KeyEvent.KEYCODE_MENU:
				keyCode = 91;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				keyCode = 1084;
				break;
			
			default:
				keyCode = -1;
				break;
			}
		}

		return keyCode;
	}

	public void requestRefresh() {

		Message msg = Message.obtain();
		msg.what = 1;
		if (handler == null)
			handler = new MessageHandler(this,
					Looper.getMainLooper());

		handler.sendMessage(msg);
	}

	/**
	 * widget must not be null. Its view is detached and set to GONE, and the paragraph argument is
	 * not read.
	 */
	public void removeWidgetView(Paragraph pNodeView,
			ProgressComponent widget) {

		View view0;
		if (widget.getLayoutSource() != null) {

			view0 = (View) widget.getLayoutSource();
			if (view0.getParent() instanceof ViewGroup) {
				((ViewGroup) view0.getParent()).removeView(view0);
			}
			view0.setVisibility(View.GONE);

		}
	}

	public void createViewFor(AbstractComponent nav) {
		// nav is read before any null check, so it must not be null; components with a negative
		// outer size get no view and no child pass.
		if(nav.getOuterWidth()<0 || nav.getOuterHeight()<0)
			return;


		// Off the main thread the whole call is reposted as message 13 and nothing else runs here.
		if (!PlatformUtil.isOnMainThread()) {
			Message msg = Message.obtain();
			msg.what = 13;
			msg.obj = nav;
			handler.sendMessage(msg);
		} else {

			// Only wrapped components get a view of their own, but the child pass below still runs
			// for enabled containers.
			if (nav != null && nav.isWrapped()) {

				if (nav instanceof PhoneBookComponent) {

					if (nav.getLayoutSource()instanceof PhoneBookLayout) {

						PhoneBookLayout bookLayout = (PhoneBookLayout) nav
								.getLayoutSource();
						if (bookLayout.getParent() instanceof ViewGroup) {
							((ViewGroup) bookLayout.getParent())
									.removeView(bookLayout);
						}

					}

					PhoneBookLayout bookLayout = new PhoneBookLayout(
							activity, (PhoneBookComponent) nav);
					nav.paintContent(bookLayout);

					attachView(bookLayout, nav);

				}else if (nav instanceof MapStatusSink || nav instanceof ScreenPanel || nav instanceof LabeledPanel) {

					// A LabeledPanel is added inside the current activeWidget at its screen
					// position, so a layer must already exist, as showEditDialogFor arranges. The
					// other two types replace the layer on the canvas.
					if (nav instanceof LabeledPanel) {
						TouchLayout view = new TouchLayout(activity, nav);
						nav.paintContent(view);
						AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
								nav.getOuterWidth(), nav.getOuterHeight(),
								nav.getScreenX(), nav.getScreenY());
						activeWidget.addView(view, params);

					} else {
						dismissDialog();
						activeWidget = new TouchLayout(activity, nav);
						nav.paintContent(activeWidget);
						AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
								nav.getOuterWidth(), nav.getOuterHeight(),
								nav.getScreenX(), nav.getScreenY());
						absoluteLayout.addView(activeWidget, params);
					}

				} else if (nav instanceof PictureBox) {
					ElementLayout imageView = new ElementLayout(activity, nav);
					nav.paintContent(imageView);
					attachView(imageView, nav);

				} else if (nav instanceof MapPage) {

					// The map view is painted but not attached here.
					MapViewLayout mapView = new MapViewLayout(MscMain.getActivity(), nav);
					nav.paintContent(mapView);

				} else if (nav instanceof MarkupPage && nav.parent instanceof HighlightContainer) {

					// Built only when the container has an active item; attachView then removes
					// any other WebViewFrameLayout from the target layout.
					if (((HighlightContainer) nav.parent).getActiveItem() != null) {
						MarkupPage page = (MarkupPage) nav;
						WebViewFrameLayout wvView = new WebViewFrameLayout(activity, page);
						page.paintContent(wvView);
						attachView(wvView, page);
					}

				} else if (nav instanceof WebFrame
						&& !((WebFrame) nav).layoutPrimaryBar()) {

					WebFrame webFrame = (WebFrame) nav;
					NativeWebView webView;

					// An existing NativeWebView is detached and reused without repainting; only a
					// new one is painted.
					if (webFrame.getLayoutSource() != null
							&& webFrame.getLayoutSource() instanceof NativeWebView) {

						webView = (NativeWebView) webFrame.getLayoutSource();
						if (webView.getParent() != null) {
							((ViewGroup) webView.getParent())
									.removeView(webView);
						}

					} else {
						webView = new NativeWebView(activity, (WebFrame) nav);
						nav.paintContent(webView);
					}

					if (nav.isEnabled()) {
						attachView(webView, nav);
					}

				} else if (nav instanceof BackgroundLayout) {

					BackgroundLayout bgLayout = (BackgroundLayout) nav;
					RotateImageLayout rotateLayout;
					rotateLayout = new RotateImageLayout(activity,
							bgLayout);
					bgLayout.paintContent(rotateLayout);

					if (nav.isEnabled()) {
						attachView(rotateLayout,
								bgLayout);
					}
				} else if (nav instanceof InputItem) {
					AppPageView pageview;
					InputItem appEntry = (InputItem) nav;
					pageview = new AppPageView(activity,
							appEntry);
					appEntry.paintContent(pageview);
					if (nav.isEnabled()) {
						attachView(pageview, appEntry);
					}

				} else if (nav instanceof SwipeView
						&& !(nav instanceof WebFrame)) {

					TreeScrollView treeScrollView = null;
					HorizontalScrollContainer tabScrolllView = null;
					RefreshScrollView refreshScrollView = null;

					// The old view's scroll position is saved before a new view is built. The
					// horizontal position goes through setExplicitHeight, for example pageSize 320
					// times pageIndex 2 gives 640 when paginated. The vertical position goes
					// through setExplicitWidth: 0 while the head refreshes, the content height
					// while the bottom loads, and scrollY otherwise.
					if (nav.getLayoutSource() != null) {
						if (((SwipeView) nav).paginated) {
							nav.setExplicitHeight(((SwipeView) nav).pageSize
									* ((SwipeView) nav).pageIndex);
						} else {
							nav.setExplicitHeight(((View) nav.getLayoutSource())
									.getScrollX());
						}

						if (nav.getLayoutSource() instanceof RefreshScrollView) {
							if (((RefreshScrollView) nav.getLayoutSource())
									.isHeadRefreshing()) {
								nav.setExplicitWidth(0);
							} else if (((RefreshScrollView) nav
									.getLayoutSource()).isBottomLoading()) {
								nav.setExplicitWidth(((RefreshScrollView) nav
										.getLayoutSource()).getContentLayout()
										.getHeight());
							} else {
								nav.setExplicitWidth(((View) nav
										.getLayoutSource()).getScrollY());
							}
						} else {
							nav.setExplicitWidth(((View) nav.getLayoutSource())
									.getScrollY());
						}

					}

					if (nav instanceof Paragraph) {
						Paragraph para = (Paragraph) nav;
						if (((para.justified) || (para.hidden))
								&& para.getLayoutSource() instanceof ElementLayout) {

							if ((para.hasPrimaryBar()
									|| para.hasSecondaryBar())) {
								ElementLayout pNodeView = (ElementLayout) nav
										.getLayoutSource();

								if (pNodeView != null
										&& pNodeView.getParent() != null) {
									if (((SwipeView) nav)
											.hasSecondaryBar()
											|| ((SwipeView) nav).hasPrimaryBar()) {
										ViewGroup pa = (ViewGroup) pNodeView
												.getParent();
										pa.removeView(pNodeView);
									}
								}
							}
						}

					}
					if (nav instanceof TreeView) {

						if (((TreeView) nav).primaryBar != null
								|| ((TreeView) nav).secondaryBar != null) {

							if (nav.getLayoutSource() != null
									&& nav.getLayoutSource() instanceof TreeScrollView) {
								nav
										.setExplicitWidth(((TreeScrollView) nav
												.getLayoutSource())
												.verticalScroll
												.getScrollY());
							}
							treeScrollView = new TreeScrollView(MscMain
									.getActivity(),
									(TreeView) nav);
						}

					} else {

						if (nav.enclosingContainer != null
								&& nav.enclosingContainer instanceof MenuPage) {
							if (((SwipeView) nav).primaryBar != null
									|| ((SwipeView) nav).secondaryBar != null) {

								treeScrollView = new TreeScrollView(MscMain
										.getActivity(),
										(SwipeView) nav);
							}

						} else {

							// Both bars without paging give a TreeScrollView, a primary bar gives
							// a horizontal container (including both bars with paging), and a
							// secondary bar alone gives a RefreshScrollView. With no bar, no
							// scroll view is built.
							if (((SwipeView) nav).hasPrimaryBar()
									&& ((SwipeView) nav).hasSecondaryBar()
									&& !((SwipeView) nav).paginated) {

								treeScrollView = new TreeScrollView(MscMain
										.getActivity(),
										(SwipeView) nav);
							} else if (((SwipeView) nav).hasPrimaryBar()) {
								tabScrolllView = new HorizontalScrollContainer(
										MscMain.getActivity(),
										(SwipeView) nav);
								if (((SwipeView) nav).paginated) {
									nav.setExplicitHeight(((SwipeView) nav).pageSize
											* ((SwipeView) nav).pageIndex);
								}
							} else if (((SwipeView) nav).hasSecondaryBar()) {
								refreshScrollView = new RefreshScrollView(
										MscMain.getActivity(),
										(SwipeView) nav);
							}
						}

					}
					// At most one of the three views is set, so only that one is painted and
					// attached.
					if (tabScrolllView != null) {
						nav.paintContent(tabScrolllView);
						attachView(tabScrolllView, nav);

					} else {
						if (refreshScrollView != null) {
							nav.paintContent(refreshScrollView);
							attachView(refreshScrollView, nav);
						}
						if (treeScrollView != null) {
							nav.paintContent(treeScrollView);
							attachView(treeScrollView, nav);
						}
					}
					if (nav instanceof WidgetContainer
							&& ((WidgetContainer) nav).getLocked()) {
						attachFrame(nav);
					}

				} else if (nav instanceof WidgetContainer
						&& ((WidgetContainer) nav).getLocked()) {
					attachFrame(nav);
				} else {
					// The fallback view is painted but not attached here.
					BaseView baseView = new BaseView(
							MscMain.getActivity(),
							nav);
					nav.paintContent(baseView);

				}
			}

			// Children are visited through previous links. A Paragraph's expandHeader is shown
			// when it is enabled, and its view is removed when it is not.
			if (nav instanceof WidgetContainer && nav.isEnabled()) {
				AbstractComponent child = ((WidgetContainer) nav).firstChild;
				while (child != null) {

					createViewFor(child);

					if (child instanceof Paragraph) {
						Paragraph para = (Paragraph) child;
						if (para.expandHeader() != null) {
							if (para.expandHeader().isEnabled()) {
								showWidget(para, para.expandHeader());
							} else {
								layoutDeferred(para, para.expandHeader());
							}

						}
					}
					child = child.previous;

				}
			}

			// Pages bind their named widgets and cell widgets once their own view exists. Only the
			// current frame is brought up in the sliding layout.
			if ((nav instanceof BasePage) && nav.getLayoutSource() != null) {
				getInstance().layoutChildrenOf((BasePage) nav);
				getInstance().layoutScreen((BasePage) nav);

				if (nav.equals(UiManager.getCurrentFrame())) {
					SlidingPageLayout.getInstance().showPage((BasePage)nav);
				}
			}
		}
	}

	/**
	 * Opens the shared inline editor over a field, using the array packed by postEditDialog. It
	 * sets size, gravity, padding, input type and colours, places the editor at the field's
	 * position in its top parent's layout, sets the cursor and shows the keyboard when the field
	 * is editable. Only TextArea, EditField and SelectBox callers are placed, and the field's own
	 * drawing is hidden while the editor covers it.
	 */
	public void showEditDialog(Object pDialogEdit) {
		DisplayMetrics dm;
		int gravity;
		Object[] options;
		String content;
		int inputType;
		TextInputListener callback;
		boolean isOneLine;
		boolean isReadOnly;
		int cursorPos;
		EditField editText = null;
		AbstractComponent eTxt = null;
		boolean shouldReplaceEditor = false;
		float pFontSize = FontSizes.getFontSizeNormal();

		dm = MscMain.getActivity().getResources()
				.getDisplayMetrics();

		options = (Object[]) pDialogEdit;

		content = String.valueOf(options[0]);
		inputType = Integer.parseInt(String.valueOf(options[1]));
		callback = (TextInputListener) options[6];

		isOneLine = Boolean.parseBoolean(String.valueOf(options[7]));
		isReadOnly = Boolean.parseBoolean(String.valueOf(options[8]));
		cursorPos = Integer.parseInt(String.valueOf(options[9]));

		// pFontSize is taken from index 13 only for a TextArea caller, and only when it is
		// positive; otherwise the normal font size is kept.
		shouldReplaceEditor = (options[11] instanceof TextArea
				|| options[11] instanceof EditField || options[11] instanceof SelectBox ? true
				: false);
		if (shouldReplaceEditor) {

			if (options[11] instanceof TextArea) {
				eTxt = (TextArea) options[11];
				if (Float.parseFloat(String.valueOf(options[13])) > 0) {

					pFontSize = Float.parseFloat(String.valueOf(options[13]));
				}
			} else if (options[11] instanceof EditField) {
				editText = (EditField) options[11];
				eTxt = editText;
			} else {
				eTxt = (SelectBox) options[11];
			}
		}

		// Any editor still open gets ENTER first, then the same editor object is reused if one
		// exists.
		resetEditorFocus();
		if(textEditor == null )
			textEditor = new InlineEditText( this, activity);

		textEditor.keyHandled = isOneLine;
		absoluteLayout.setFocusable(true);

		// Pixel size is divided by density before the default scaled unit is applied; for example,
		// 24 at density 1.5 gives 16.
		textEditor.setTextSize(pFontSize / dm.density);

		textEditor.setText(content);

		if (StringUtil.isEqual("rtl", SettingsStore.savedDirection)) {
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		} else {
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		}

		if (isOneLine) {

			if (options[11] instanceof SelectBox) { 
				gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
				textEditor.setGravity(gravity);
			}else
			textEditor.setGravity(gravity);

			if (!(eTxt instanceof EditField) && !(eTxt instanceof TextArea)) {

				int top = 0;
				// The compound assignment drops the fraction: paddingBottom 10 and paddingTop 4
				// give 3, and 3 times a densityScale of 1.5 gives 4.
				int bottom = (textEditor.getPaddingBottom() - textEditor
						.getPaddingTop()) / 2;

				bottom *= ScreenConfig.densityScale;

				textEditor.setPadding(eTxt.getPaddingLeft(), top, eTxt
						.getPaddingRight(), bottom);

			} else {

				// Placeholder text gets the short side padding and real content the long one.
				if (Strings.PLACEHOLDER_TEXT.equals(eTxt.getContentText())) {

					textEditor.setPadding(Assets.editPaddingShort, 0,
							Assets.editPaddingShort, 0);

				} else {

					textEditor.setPadding(Assets.editPaddingLong, 0,
							Assets.editPaddingLong, 0);
				}
			}

		} else {
			// Multi-line editors start at the top and keep only the horizontal part of the
			// direction-based gravity.
			gravity = Gravity.TOP | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
			textEditor.setGravity(gravity);
		}

		if (PlatformInfo.androidSdkVersion >= 11 & PlatformInfo.androidSdkVersion < 14) {

			textEditor.setTextSize(pFontSize / dm.density);
		}

		if (!isReadOnly) {
			PlatformUtil.versionLevelApplied = true;
			VersionCompat.setInputType(textEditor, inputType);

		}
		// inputType 3 leaves the single-line setting as it was.
		if (inputType != 3) {
			textEditor.setSingleLine(isOneLine);
		}

		if (isReadOnly) {
			textEditor.setFilters(new InputFilter[]{

				new LengthInputFilter(this)
			});
			textEditor.setLongClickable(false);
			textEditor.setOnClickListener(new OptionalClickListener(
					this, isReadOnly));
		}

		if (eTxt instanceof EditField) {
			((EditField) eTxt).visible = false;
			// This colour has zero alpha, so the editor background is transparent over the field,
			// while the text colour is forced opaque.
			textEditor.setBackgroundColor(0x00000100);
			textEditor.setTextColor(0xFF000000 | Constants.TEXT_COLOR);
			textEditor.setTypeface(editText.typeface);
			if (editText.getObjectSetting() instanceof FontSizes) {
				FontSizes fontSizes = (FontSizes) editText
						.getObjectSetting();
				textEditor
						.setTextSize(fontSizes.defaultFontSize / dm.density);
			}
			

		} else if (eTxt instanceof SelectBox) {
			((SelectBox) eTxt).showLabel = false;
            textEditor.setBackgroundColor(0x00000100);
            textEditor.setTextColor(0xFF000000 | Constants.TEXT_COLOR);

		} else if (eTxt instanceof TextArea) {

			((TextArea) eTxt).showText = false;
			textEditor.setBackgroundColor(0x00000100);
            textEditor.setTextColor(0xFF000000 | Constants.TEXT_COLOR);

		}

		textEditor.setTarget(callback);
		textEditor
				.addTextChangedListener(new EditTextWatcher(this, callback));
		textEditor
				.setOnFocusChangeListener(new EditFocusListener(this, callback));

		if (eTxt != null) {

			int x = 0;
			int y = 0;
			int outerWidth = 0;
			int outerHeight = 0;

			// downY and downAction hold the screen y of the top and bottom of the field's inner
			// area; adjustEditorForKeyboard sizes the editor from them.
			textEditor.downY = eTxt.getScreenY()+ eTxt.getY();
			textEditor.downAction = eTxt.getScreenY()
					+ eTxt.getY() + eTxt.getInnerHeight();
			AbstractComponent par = LayoutManager.getTopParent(eTxt);

				if (par.getLayoutSource() != null) {
					editLayer = par.getLayoutSource().getContentLayout();

						if (editLayer != null) {

							if( eTxt instanceof SelectBox )
								outerWidth = eTxt.getOuterWidth() - SelectBox.screenHeight;
							else outerWidth = eTxt.getOuterWidth();
							outerHeight = eTxt.getOuterHeight();
							// Position of the field's outer box relative to the top parent's inner
							// origin. Example: screenX 120, getX 10 and outerX 0 with parent
							// screenX 100 and inner inset 5 give 120 - 10 - 105 = 5.
							x = eTxt.getScreenX()
									- (eTxt.getX() - eTxt.getOuterX())
									- (par.getScreenX() + (par
											.getInnerX() - par.getX()));
							y = eTxt.getScreenY()
									- (eTxt.getY() - eTxt.getOuterY())
									- (par.getInnerY() - par.getY() + par.getScreenY());

							AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
									outerWidth,
									outerHeight,
									x, y);

							editLayer.addView(textEditor,
									params2);

						}
				}

		}

		textEditor.requestFocus();

		textEditor.setSelection(cursorPos);

		

		if (callback != null
				&& (callback instanceof TextArea || callback instanceof EditField)) {

			String result = content;

			
			int index = 0;

			// For a TextArea, cursorMode "tail" puts the cursor at the end, and any other
			// non-empty mode puts it at the start. An empty or null mode uses selectedIndex. An
			// EditField uses cursorIndex.
			if( callback instanceof TextArea ) {
				TextArea tarea = (TextArea)callback;
				String accesskey = tarea.cursorMode;
				
				if( accesskey != null && !(accesskey.equals("")) ) {
					if( accesskey.equals("head") )
						index = 0;
					else if( accesskey.equals("tail") )
						index = result.length();
					else
						index = 0;
				}
				else
					index = tarea.selectedIndex;
			}
			else {
				EditField field = (EditField)callback;
				index = field.cursorIndex;
			}
			
			// Storing a valid index in downX lets adjustEditorForKeyboard restore it later, while
			// a TextArea starts at 0 here.
			if (index != -1 && index <= result.length())
			{
				
				textEditor.downX = index;
				
			}
			try {
				if( callback instanceof TextArea )
					Selection.setSelection(textEditor.getText(), 0);
				else
					Selection.setSelection(textEditor.getText(), index);
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			

		}

		if (!isReadOnly) {
			inputEnabled = true;
			VersionCompat.showSoftInput(textEditor);
		}
	}

	

	/**
	 * Removes every view and clears the singleton, root and handler, so the next init builds
	 * everything again; the static canvas and activity stay set.
	 */
	public void reset() {
		dismissDialog();
		overlay.removeAllViews();
		absoluteLayout.removeAllViews();
		rootLayout.removeAllViews();
		instance = null;
		adView = null;
		rootLayout = null;
		rootParams = null;
		handler = null;
	}

	public void invalidateWidget(AbstractComponent widget) {

		// Works under Navigator.lock. A widget with its own view is invalidated directly, or
		// through message 14 off the main thread. A GroupedLayoutBox is refreshed through a
		// callback. Any other widget invalidates only its rectangle in the top parent's view.
		synchronized (Navigator.lock) {

			if (widget.getLayoutSource() instanceof LayoutProvider
					&& widget.getLayoutSource() instanceof View) {
				if (PlatformUtil.isOnMainThread()) {
					((View) widget.getLayoutSource()).invalidate();
				} else {
					Message msg = Message.obtain();
					msg.what = 14;
					msg.obj = (View) widget.getLayoutSource();
					handler.sendMessage(msg);
				}

			} else if (((widget instanceof GroupedLayoutBox))) {
				PlatformUtil.sendMessageZero(new ViewRefreshCallback(this, widget), null);
			} else {
				View view;

				AbstractComponent parent;

				parent = getTopParent(widget);
				LayoutProvider view0 = parent.getLayoutSource();

				if (view0 instanceof LayoutProvider && view0 instanceof View) {
					view = (View) view0;

					// Example: clipX 150, parent clipX 100 and getLayoutScrollY 0 give left 50;
					// top is offset by getLayoutScrollX in the same way.
					int left = widget.getClipX() - parent.getClipX() + parent.getLayoutScrollY();

					int top = parent.getLayoutScrollX() + (widget.getClipY() - parent.getClipY());
					view.postInvalidate(left, top, widget.getOuterWidth() + left, widget.getOuterHeight() + top);

				}

			}

		}
	}

	/**
	 * Only a ProgressComponent is handled. activeWidget is replaced before the child panel is
	 * built, because createViewFor adds a LabeledPanel into that layer.
	 */
	public void showEditDialogFor(Object pDialogEdit) {
		AbstractComponent model;

		if (pDialogEdit instanceof ProgressComponent) {

			dismissDialog();
			model = (ProgressComponent) pDialogEdit;
			activeWidget = new TouchLayout(activity, model);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					model.getOuterWidth(), model.getOuterHeight(), model
							.getScreenX(), model.getScreenY());
			absoluteLayout.addView(activeWidget, params);
			model.paintContent(activeWidget);
			model.setWrapped(true);
			if (((ProgressComponent) model).getChild() != null) {
				LabeledPanel panel;
				panel = ((ProgressComponent) model).getChild();
				panel.setWrapped(true);
				layoutChildren((WidgetContainer) panel);
				createViewFor(panel);
			}
		}


	}

	/**
	 * Posts message 9 and needs the handler to exist.
	 */
	synchronized public void sendRefresh() {

		Message msg = Message.obtain();
		msg.what = 9;
		handler.sendMessage(msg);
	}

	/**
	 * Acts only while a layer exists. A component with a child, or one as wide as the screen, is
	 * rebuilt in full; any other is only moved and resized.
	 */
	public void updateEditPosition(Object pDialogEdit) {
		ProgressComponent widget;

		if (pDialogEdit instanceof ProgressComponent) {
			widget = (ProgressComponent) pDialogEdit;
			if (activeWidget != null) {
				if (widget.getChild() != null || widget.getOuterWidth() == ScreenConfig.screenWidth) {

					showEditDialogFor(pDialogEdit);
				} else {
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							widget.getOuterWidth(), widget.getOuterHeight(),
							widget.getScreenX(), widget.getScreenY());
					activeWidget.setLayoutParams(params);
					absoluteLayout.postInvalidate();
				}

			}
		}
	}


}

/*
 * Base for every on-screen component: it keeps box geometry (position, size, margins, borders,
 * padding), focus and press state, and three background image sets (normal, focus, down) with a
 * display mode each. Painting goes through paintContent, then drawSelf, then drawLayers and
 * drawDecorations, at screen coordinates found by walking the enclosingContainer chain. onAttached
 * measures the backgrounds and fits them to their modes. A touch runs beginTouch, then
 * checkTouchMove, then onTouchEnd or endTouch, and registers and unregisters the component with
 * DrawableCache along the way. dispose drops references and releases remote images.
 */
package com.calvolia.widget;

import android.graphics.Canvas;

/**
 * As an OffsetListener it applies its action image when told of a position change; as a Task its
 * excute posts a RefreshTask for itself.
 */
public abstract class AbstractComponent extends StyledView implements OffsetListener, com.calvolia.runtime.Task {

	public static int LEFT_SOFT_KEY = -6;
	public static int RIGHT_SOFT_KEY = -7;
	/**
	 * Movement threshold for a touch, checked on each axis separately by checkTouchMove; a larger
	 * move on either axis ends the press tracking.
	 */
	final static int TOUCH_SLOP = com.calvolia.adapter.ui.GraphicsHelper.DEFAULT_LINE_SIZE;
	public boolean hidden;
	/**
	 * Screen-space point where the current touch went down, written by beginTouch only for
	 * components with a container or an action image or value; scrollTo adds them to x and y.
	 */
	protected int downX;
	protected int downY;
	/**
	 * -1 means no explicit size; setExplicitWidth and setExplicitHeight never store 0, but they do
	 * store negative values.
	 */
	private int explicitWidth = -1;
	private int explicitHeight = -1;
	/**
	 * True when an Android view hosts the component: paintContent then skips the overlay, and
	 * getLayoutScrollX and getLayoutScrollY read scroll from layoutSource.
	 */
	private boolean wrapped = false;
	public boolean pressed = false;
	/**
	 * Read by isEnabled2 and written by setEnabled3.
	 */
	private boolean enabled2 = true;
	public boolean focusable = true, focused;
	private boolean decorated = false;
	/**
	 * Left and top of the border box in the parent's space: getOuterX subtracts the left margin
	 * and getInnerX adds the left border and padding.
	 */
	int x = 0, y = 0;
	/**
	 * Border-box size: setOuterWidth adds borders and padding to a content width, and
	 * getOuterWidth adds margins on top.
	 */
	public int width = 0, height = 0;
	public boolean layoutEnabled = true;
	/**
	 * Subtracted from each child's position in getScreenX, getScreenY, getRelativeX and
	 * getRelativeY, so a scrolled container moves its children up or left.
	 */
	public int scrollOffsetX = 0, scrollOffsetY = 0;
	protected ComponentClickListener clickListener = null;
	public WidgetContainer enclosingContainer = null;
	public String contentText = com.calvolia.display.Strings.DEFAULT_TEXT;
	public AbstractComponent previous = null, next = null;
	/**
	 * isFloating treats 7 as an absolutely placed component; 5 is the starting value.
	 */
	public byte priority = 5;
	public MenuEntry[] children = null;
	/**
	 * Chosen together with specWidth and specHeight by stretchTo and by getWidthText and
	 * getHeightText.
	 */
	public boolean widthIsPercent, heightIsPercent;
	public boolean needsRelayout = false, needsRedraw = false;
	public int specWidth, specHeight;
	/**
	 * -1 means no percentage was given; getWidthText and getHeightText then fall back to specWidth
	 * and specHeight.
	 */
	public float widthPercent = -1, heightPercent = -1;
	public int layer = 0;
	/**
	 * When set, touches are tracked even without an action image, and scrollTo forwards the press
	 * position to it.
	 */
	public OffsetListener container = null;
	private boolean suppressed = false;
	public boolean dirty = false;
	private boolean measuring = false;
	private final int holdDelay = 40;
	private final int pressDelay = 20;
	protected long lastTouchTime = 0;
	/**
	 * Cleared at the start and end of each touch and when decoration is switched on.
	 */
	private boolean eventConsumed = false;
	public Object paint;
	private com.calvolia.adapter.ui.androidLayout.LayoutProvider layoutSource;

	/**
	 * True only when no load is running, prefetching is enabled and the URL is remote.
	 */
	private final boolean shouldPrefetch(boolean loading, boolean enabled, String url) {
		return !loading && enabled && com.calvolia.runtime.StringUtil.isRemoteUrl(url);
	}

	/**
	 * Field initializers run before this body, so defaultStyle already exists when currentStyle is
	 * pointed at it; each instance gets its own paint and default image.
	 */
	public AbstractComponent() {
		paint = com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint();
		defaultImage = com.calvolia.adapter.ui.GraphicsHelper.createDefaultImage();
		currentStyle = defaultStyle;
	}

	public void setWrapped(boolean flag) {
		this.wrapped = flag;
	}

	public void setMeasuring(boolean flag) {
		this.measuring = flag;
	}

	public void setY(int i) {
		this.y = i;
	}

	public void setX(int i) {
		this.x = i;
	}

	/**
	 * A zero argument leaves the previous value, so -1 stays unless a non-zero size arrives.
	 */
	public void setExplicitWidth(int i) {
		if (i != 0)
			this.explicitWidth = i;
	}

	public void setExplicitHeight(int i) {
		if (i != 0)
			this.explicitHeight = i;
	}

	@Override
	public void refreshLayout() {
		this.refreshImages();
	}

	/**
	 * Takes a content width and builds the border box. Example: content 100, borders 1 and 1,
	 * padding 4 and 4 gives width 110.
	 */
	public void setOuterWidth(int i) {
		width = borderLeftWidth + borderRightWidth + paddingLeft + paddingRight + i;
	}

	/**
	 * Stores s as the normal display mode and rescales background to match. If the new mode is
	 * stretch (whether or not the old one was), the image is scaled to the component size. If the
	 * mode leaves stretch, it goes back to the size from getPixels, but only when there is a
	 * display URL and getPixels gives exactly two values. Any other change leaves the image alone.
	 * Always returns 0.
	 */
	public byte setTextAndRefresh(String s, RemoteImage background) {
		String cacheText = normalMode;
		normalMode = s;
		if (background != null) {
			if (com.calvolia.display.Strings.MODE_STRETCH.equals(cacheText) && com.calvolia.display.Strings.MODE_STRETCH.equals(normalMode)) {
				background.setImage(Renderer.scale(background.getImage(), getWidth(), getHeight()));
			} else if (!com.calvolia.display.Strings.MODE_STRETCH.equals(cacheText) && com.calvolia.display.Strings.MODE_STRETCH.equals(normalMode)) {
				background.setImage(Renderer.scale(background.getImage(), getWidth(), getHeight()));
			} else if (com.calvolia.display.Strings.MODE_STRETCH.equals(cacheText) && !com.calvolia.display.Strings.MODE_STRETCH.equals(normalMode)) {
				if (background.getDisplayUrl() != null) {
					int[] pix = background.getPixels();
					if (pix != null && pix.length == 2) {
						background.setImage(Renderer.scale(background.getImage(), pix[0], pix[1]));
					}
				}
			}
		}

		// Focus and down layers take the same mode, so after this call all three layers share one
		// display mode.
		focusMode = downMode = normalMode;
		return 0;
	}

	@Override
	public void dispatchEvent(byte b) {
		// handleEvent runs first so onRelease sees the event before the background images do.
		handleEvent(b);
		dispatchToImages(b);
	}

	/**
	 * Paints the overlay as if this component sat alone at the origin. The inner origin is set to
	 * 0, which puts x and y at minus border and padding, and enclosingContainer is cleared so getScreenX and
	 * getScreenY stop adding parent offsets. Position and parent are put back afterwards, under
	 * Navigator.lock, so other threads never see the temporary values.
	 */
	public void drawWithState(Canvas canvas) {
		synchronized (Navigator.lock) {
			int _x = getX();
			int _y = getY();
			WidgetContainer p = enclosingContainer;
			// Example: left border 2 and left padding 3 give x = -5, so content starts at canvas x
			// 0.
			setInnerX(0);
			setInnerY(0);
			enclosingContainer = null;
			paintOverlay(canvas);
			// Restored with setX and setY on the raw saved values rather than the inner setters,
			// so the exact old position comes back.
			setX(_x);
			setY(_y);
			enclosingContainer = p;
		}
	}

	public void setLayoutSource(com.calvolia.adapter.ui.androidLayout.LayoutProvider layout) {
		layoutSource = layout;
	}

	/**
	 * Given the Android view to paint into (LayoutManager's call), the component keeps it as its
	 * layout source; a canvas goes to paintContent(Object).
	 */
	public void paintContent(com.calvolia.adapter.ui.androidLayout.LayoutProvider view) {
		setLayoutSource(view);
	}

	/**
	 * The superclass attach goes first; measureImages then caches image sizes and slices, and
	 * updateAlignment needs those sizes to compare against the component size.
	 */
	@Override
	public void onAttached(BasePage basepage) {
		super.onAttached(basepage);
		measureImages();
		updateAlignment();
	}

	/**
	 * Only displayed components paint; the overlay is skipped for wrapped components.
	 */
	public void paintContent(Object obj) {
		if (isDisplayed()) {
			if (!hidden)
				drawSelf(obj);
			if (!isWrapped()) {
				paintOverlay(obj);
			}
		}
	}

	public void setParent(WidgetContainer widgetcontainer) {
		enclosingContainer = widgetcontainer;
	}

	public void setContainer(OffsetListener offsetlistener) {
		container = offsetlistener;
	}

	public void onDeselected(boolean flag) {
	}

	/**
	 * Empty hook; keyPressed calls it just before dispatchClick for the select key.
	 */
	public void onPress(int i, int j, int buttonId) {
	}

	/**
	 * Fills the gradient inside the borders only. Example: x 0, width 100, left and right borders
	 * 2 give a fill from x 2 that is 96 wide; padding is not taken off.
	 */
	protected void drawImageRect(Object g, int x, int y, int width, int height, int startColor, int endColor) {

		{
			Renderer.fillGradient(g, x + borderLeftWidth, y + borderTopWidth, width - borderLeftWidth - borderRightWidth, height - borderTopWidth - borderBottomWidth, startColor, endColor, paint);
		}
	}

	/**
	 * A null background draws nothing. The box is clipped by saveAndClip, and restoreCanvas at the
	 * end pairs with it. Repeat-row and repeat-column need slices, or fall through to the next
	 * case. Repeat and tile draw the whole image tiled. The anchored modes pass a fixed anchor
	 * code to drawImage and take their anchor point from getWidth and getHeight rather than the
	 * width and height arguments. Any other or null mode draws at the top-left with anchor 0.
	 */
	protected void drawContent(Object g, RemoteImage background, Object[] slices, String displayMode, int[] columnSpec, int[] rowSpec, int x, int y, int width, int height) {
		if (background == null)
			return;
		com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g, x, y, width, height);
		if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_REPEAT_ROW) && slices != null) {
			Renderer.drawRowSlices(g, slices, x, y, width, height);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_REPEAT_COLUMN) && slices != null) {
			Renderer.drawColumnSlices(g, slices, x, y, width, height);
		} else if (displayMode != null && (displayMode.equals(com.calvolia.display.Strings.MODE_REPEAT) || displayMode.equals(com.calvolia.display.Strings.MODE_TILE))) {
			Renderer.drawRepeated(g, background.getImage(), x, y, width, height);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_CENTER)) {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), getWidth() / 2 + x, getHeight() / 2 + y, 17);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_LEFT_CENTER)) {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), x, getHeight() / 2 + y, 19);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_LEFT_BOTTOM)) {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), x, getHeight() + y, 83);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_TOP_CENTER)) {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), getWidth() / 2 + x, y, 49);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_TOP_RIGHT)) {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), getWidth() + x, y, 53);
		} else if (displayMode != null && displayMode.equals(com.calvolia.display.Strings.MODE_FIT)) {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), getWidth() / 2 + x, getHeight() / 2 + y, 17);
		} else {
			com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, background.getImage(), x, y, 0);
		}
		com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);

	}

	/**
	 * If focus is unchanged, only the parent's activeChild is rewritten and no callback fires,
	 * except with no parent, where onFocusChanged is still called. On a real change, focused is
	 * stored first, then the parent's activeChild is set or cleared and onFocusChanged or
	 * onDeselected follows. With no parent, onFocusChanged fires whether focus was gained or lost.
	 */
	public void setActive(boolean active, boolean fromUser) {
		if (active == focused) {
			if (enclosingContainer == null) {
				onFocusChanged(fromUser);
				return;
			}
			if (active) {
				enclosingContainer.activeChild = this;
				return;
			} else {
				enclosingContainer.activeChild = null;
				return;
			}
		}
		focused = active;
		if (enclosingContainer == null) {
			onFocusChanged(fromUser);
			return;
		}
		if (active) {
			enclosingContainer.activeChild = this;
			onFocusChanged(fromUser);
		} else {
			enclosingContainer.activeChild = null;
			onDeselected(fromUser);
		}
	}

	@Override
	public boolean filterEvent(boolean flag, Page page) {
		return flag;
	}

	/**
	 * Starts at most one prefetch: if loading is already true, it is returned unchanged. Otherwise
	 * a request task is built with PrefetchCallback as listener, state 1, path as host, ext as
	 * cache control and keep-alive off. It is added to the page's prefetchList when the component
	 * is attached, then submitted through UiManager. Returns whether a prefetch is running.
	 */
	public final boolean startPrefetch(boolean loading, boolean enabled, String path, String ext) {
		if (loading == false) {
			loading = shouldPrefetch(loading, enabled, path) && com.calvolia.runtime.StringUtil.isRemoteUrl(path);
			if (loading) {
				loading = true;
				BasePage page = getPage();
				prefetchTask = com.calvolia.request.RequestFactory.createTask(com.calvolia.settings.SettingsStore.accountAlias);
				prefetchTask.setListener(new PrefetchCallback(this, path));
				prefetchTask.state = 1;
				prefetchTask.setHost(path);
				prefetchTask.cacheControl = ext;
				prefetchTask.setKeepAlive(false);
				if (page != null) {
					page.prefetchList.add(prefetchTask);
				}
				com.calvolia.adapter.MscLogger.log("prefetch", "begin url:" + path);
				UiManager.getInstance().submitRequest(prefetchTask);
			}
		}
		return loading;
	}

	/**
	 * Compares the moved point with the down point on each axis. Example: down at x 100, screen x
	 * 90, deltaX 15 gives 105, a distance of 5; a distance above TOUCH_SLOP cancels tracking by
	 * removing the component from DrawableCache. The returned pair is always false, false.
	 */
	public boolean[] checkTouchMove(int deltaX, int deltaY) {
		if (Math.abs(getScreenX() + deltaX - downX) > TOUCH_SLOP
				|| Math.abs(getScreenY() + deltaY - downY) > TOUCH_SLOP) {
			lastTouchTime = System.currentTimeMillis();
			if (container != null || !com.calvolia.runtime.StringUtil.isEmpty(actionImage) || !com.calvolia.runtime.StringUtil.isEmpty(actionValue))
				com.calvolia.runtime.DrawableCache.getInstance().remove(this);
		}
		return (new boolean[] { false, false });
	}

	public boolean isNestedScroll() {
		return false;
	}

	public boolean isBlocking() {
		return false;
	}

	public void setClickListener(ComponentClickListener componentclicklistener) {
		clickListener = componentclicklistener;
	}

	public void updateLayout() {
		updateAlignment();
	}

	public void setOuterHeight(int i) {
		height = borderTopWidth + borderBottomWidth + paddingTop + paddingBottom + i;
	}

	/**
	 * Inverse of getInnerX: setInnerX(getInnerX()) leaves x unchanged.
	 */
	public void setInnerX(int i) {
		x = i - borderLeftWidth - paddingLeft;
	}

	/**
	 * Takes the outer (margin) left edge; inverse of getOuterX.
	 */
	public void setXWithOffset(int i) {
		x = marginLeft + i;
	}

	/**
	 * Treats i as a margin-box height and stores the border-box height, subtracting the vertical
	 * margins.
	 */
	public void setInnerHeight(int i) {
		setHeight(i - (marginTop + marginBottom));
	}

	/**
	 * Like setInnerHeight but horizontal: the argument includes margins, and width keeps only the
	 * border box.
	 */
	public void setInnerWidth(int i) {
		width = i - marginLeft - marginRight;
	}

	public void setInnerY(int i) {
		y = i - (borderTopWidth + paddingTop);
	}

	public void setYWithOffset(int i) {
		y = marginTop + i;
	}

	/**
	 * Always clears eventConsumed and posts the component to LockEventManager. Only tracked
	 * components (with a container, action image or action value) also record the time, join
	 * DrawableCache and store the screen-space down point that checkTouchMove and scrollTo read.
	 */
	public void beginTouch(int x, int y) {
		setEventConsumed(false);
		if (getContainer() != null || !com.calvolia.runtime.StringUtil.isEmpty(actionImage) || !com.calvolia.runtime.StringUtil.isEmpty(actionValue)) {
			lastTouchTime = System.currentTimeMillis();
			com.calvolia.runtime.DrawableCache.getInstance().add(this);
			downX = getScreenX() + x;
			downY = getScreenY() + y;
		}
		LockEventManager.postEventSync(this);
	}

	public void paintOverlay(Object obj) {
	}

	/**
	 * Nothing is drawn unless some border has width. Sides with colour -1 are skipped. Top and
	 * bottom span the full width and left and right the full height, so the corners are painted by
	 * left and right, which come last.
	 */
	protected void drawDecorations(Object g, int x, int y, int width, int height) {

		if (borderTopWidth > 0 || borderBottomWidth > 0 || borderLeftWidth > 0 || borderRightWidth > 0) {
			if (borderTopColor != -1) {
				com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, borderTopColor, paint);
				com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x, y, width, borderTopWidth, paint);
			}
			if (borderBottomColor != -1) {
				com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, borderBottomColor, paint);
				com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x, y + height - borderBottomWidth, width,
						borderBottomWidth, paint);
			}
			if (borderLeftColor != -1) {
				com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, borderLeftColor, paint);
				com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x, y, borderLeftWidth, height, paint);
			}
			if (borderRightColor != -1) {
				com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, borderRightColor, paint);
				com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x + width - borderRightWidth, y,
						borderRightWidth, height, paint);
			}
		}

	}

	protected void drawRect(Object g, int x, int y, int width, int height, int startColor, int endColor) {

		{
			Renderer.fillGradient(g, x + borderLeftWidth, y + borderTopWidth, width - borderLeftWidth - borderRightWidth, height - borderTopWidth - borderBottomWidth, startColor, endColor, paint);
		}
	}

	public int getExplicitWidth() {
		return explicitWidth;
	}

	public int getExplicitHeight() {
		return explicitHeight;
	}

	public com.calvolia.adapter.ui.androidLayout.LayoutProvider getLayoutSource() {
		return layoutSource;
	}

	public boolean isWrapped() {
		return wrapped;
	}

	public int getOuterHeight() {
		return height + marginTop + marginBottom;
	}

	public int getOuterWidth() {
		return marginLeft + marginRight + width;
	}

	/**
	 * Content width. Example: width 110 minus padding 4+4 and borders 1+1 gives 100.
	 */
	public int getInnerWidth() {
		return width - paddingLeft - paddingRight - borderLeftWidth - borderRightWidth;
	}

	public int getInnerHeight() {
		return height - borderTopWidth - borderBottomWidth - paddingTop - paddingBottom;
	}

	public String getContentText() {
		return contentText;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	/**
	 * Screen position is the sum of the positions up the enclosingContainer chain, less each parent's scroll
	 * offset. Example: x 10 inside a parent at screen x 50 scrolled by 20 gives 40.
	 */
	public final int getScreenX() {
		return enclosingContainer == null ? getX() : getX() - enclosingContainer.getScrollOffsetX()
				+ enclosingContainer.getScreenX();
	}

	public final int getScreenY() {
		return enclosingContainer == null ? getY() : getY() - enclosingContainer.getScrollOffsetY()
				+ enclosingContainer.getScreenY();
	}

	/**
	 * Like getScreenY, but when the parent is wrapped the parent's getLayoutScrollX(), read from
	 * its Android view, is subtracted in place of its scrollOffsetY.
	 */
	public int getClipY() {
		return enclosingContainer == null ? getY() : (enclosingContainer.isWrapped() ? getY()
				- enclosingContainer.getLayoutScrollX() + enclosingContainer.getClipY() : getY() - enclosingContainer.getScrollOffsetY()
				+ enclosingContainer.getClipY());
	}

	/**
	 * Counterpart of getClipY on the x axis, using the parent's getLayoutScrollY() when the parent
	 * is wrapped.
	 */
	public int getClipX() {
		return enclosingContainer == null ? getX() : (enclosingContainer.isWrapped() ? getX()
				- enclosingContainer.getLayoutScrollY() + enclosingContainer.getClipX() : getX() - enclosingContainer.getScrollOffsetX()
				+ enclosingContainer.getClipX());
	}

	public WidgetContainer getParent() {
		return enclosingContainer;
	}

	public ComponentClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * For a percentage, float concatenation gives text such as "50.0%" for heightPercent 50. A
	 * percent flag without a percentage gives specHeight as plain digits. Otherwise it returns ""
	 * for types that support the text and null for the rest.
	 */
	public String getHeightText() {
		return heightIsPercent ? heightPercent != -1 ? heightPercent + "%" : String.valueOf(specHeight) : (supportsHeightText()
				.booleanValue() ? "" : null);
	}

	/**
	 * True only for ActionItem, Paragraph, ListItemPanel and ComponentBox.
	 */
	protected Boolean supportsHeightText() {
		return !(this instanceof ActionItem) && !(this instanceof Paragraph)
				&& !(this instanceof ListItemPanel) && !(this instanceof ComponentBox) ? Boolean.valueOf(false) : Boolean
				.valueOf(true);
	}

	public String getWidthText() {
		return widthIsPercent ? widthPercent != -1 ? widthPercent + "%" : String.valueOf(specWidth) : (supportsWidthText()
				.booleanValue() ? "" : null);
	}

	/**
	 * True only for ActionItem, EditField, SelectBox, Paragraph, ListItemPanel, SizedBox and
	 * ComponentBox.
	 */
	protected Boolean supportsWidthText() {
		return !(this instanceof ActionItem) && !(this instanceof EditField) && !(this instanceof SelectBox)
				&& !(this instanceof Paragraph) && !(this instanceof ListItemPanel)
				&& !(this instanceof SizedBox) && !(this instanceof ComponentBox) ? Boolean.valueOf(false) : Boolean.valueOf(true);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public void dispatchClick(int x, int y, int button) {
		if (clickListener != null)
			clickListener.componentClick(this, x, y, button);
	}

	public void setEventConsumed(boolean flag) {
		eventConsumed = flag;
	}

	public void onParentChanged(WidgetContainer widgetcontainer) {
	}

	/**
	 * Layers are painted bottom to top. A solid colour wins over a gradient. Next comes the normal
	 * image, then the focus layer when this is the parent's active child and
	 * UiManager.highlightFocus is on, then the pressed layer when decorated, except on a Page. In
	 * each of the upper layers an image beats a colour and a colour beats a gradient.
	 */
	protected void drawLayers(Object g, int x, int y, int width, int height) {

		if (bgColor != -1) {
			drawTiled(g, x, y, width, height, bgColor, bgColor);
		} else if (bgGradientStart != -1) {
			drawTiled(g, x, y, width, height, bgGradientStart, bgGradientEnd);
		}
		if (normalBackground != null && normalBackground.getImage() != null) {
			drawContent(g, normalBackground, normalSlices, normalMode, normalColumnSpec, normalRowSpec, x, y, width, height);
		}
		if (isFocusedInParent() && UiManager.highlightFocus) {
			if (focusBackground != null && focusBackground.getImage() != null) {
				drawContent(g, focusBackground, focusSlices, focusMode, focusColumnSpec, focusRowSpec, x, y, width, height);
			} else if (focusColor != -1) {
				drawRect(g, x, y, width, height, focusColor, focusColor);
			} else if (focusGradientStart != -1) {
				drawRect(g, x, y, width, height, focusGradientStart, focusGradientEnd);
			}
		}
		if (isDecorated() && !(this instanceof Page)) {
			if (downBackground != null && downBackground.getImage() != null) {
				drawContent(g, downBackground, downSlices, downMode, downColumnSpec, downRowSpec, x, y, width, height);
			} else if (downColor != -1) {
				drawImageRect(g, x, y, width, height, downColor, downColor);
			} else if (downGradientStart != -1) {
				drawImageRect(g, x, y, width, height, downGradientStart, downGradientEnd);
			}
		}

	}

	/**
	 * A start colour of -1 paints nothing; an end colour of -1 makes the fill solid.
	 */
	protected void drawTiled(Object g, int x, int y, int width, int height, int startColor, int endColor) {

		if (startColor == -1)
			return;
		if (endColor == -1)
			endColor = startColor;
		Renderer.fillGradient(g, x + borderLeftWidth, y + borderTopWidth, width - borderLeftWidth - borderRightWidth, height - borderTopWidth - borderBottomWidth, startColor, endColor, paint);
	}

	public boolean isFocusableAt(int i) {
		return false;
	}

	public void setHeight(int i) {
		height = i;
	}

	/**
	 * Its arguments are not used. With a container it vibrates and reports position plus down
	 * point; otherwise a non-null action image or value swaps in through setTextAndRefresh.
	 */
	public void scrollTo(int x, int y) {
		if (container != null) {
			com.calvolia.adapter.ui.GraphicsHelper.vibrate(-1);
			container.onPositionChanged(this.x + downX, this.y + downY);
		} else if (actionImage != null || actionValue != null) {
			com.calvolia.adapter.ui.GraphicsHelper.vibrate(-1);
			setTextAndRefresh(actionValue, actionImage);
		}
	}

	public int getInnerX() {
		return x + borderLeftWidth + paddingLeft;
	}

	public int getOuterX() {
		return x - marginLeft;
	}

	public int getY() {
		return y;
	}

	public int getInnerY() {
		return y + borderTopWidth + paddingTop;
	}

	public int getOuterY() {
		return y - marginTop;
	}

	/**
	 * For each background: reset the drawable state, cache its size, then cut slices for
	 * repeat-row or repeat-column using that layer's spec. An ActionItem whose normal or down
	 * image is the shared default reuses Assets' default slices instead of cutting new ones; the
	 * focus layer always cuts its own.
	 */
	protected void measureImages() {
		if (normalBackground != null) {
			com.calvolia.adapter.ui.GraphicsHelper.resetDrawableState(normalBackground.getImage());
			normalBackground.setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(normalBackground.getImage()));
			normalBackground.width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(normalBackground.getImage());
			if (!com.calvolia.runtime.StringUtil.isEmpty(normalMode)) {
				if (com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_REPEAT_ROW)) {
					if ((this instanceof ActionItem)
							&& normalBackground.getDisplayUrl() != null
							&& normalBackground.getDisplayUrl().equals(Assets.getDefaultImage().getDisplayUrl()))
						normalSlices = Assets.getDefaultSlices();
					else
						normalSlices = Renderer.sliceRow(normalBackground.getImage(), normalRowSpec);
				} else if (com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_REPEAT_COLUMN)) {
					normalSlices = Renderer.sliceColumn(normalBackground.getImage(), normalColumnSpec);
				}
			}
		}
		if (focusBackground != null) {
			com.calvolia.adapter.ui.GraphicsHelper.resetDrawableState(focusBackground.getImage());
			focusBackground.setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(focusBackground.getImage()));
			focusBackground.width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(focusBackground.getImage());
			if (!com.calvolia.runtime.StringUtil.isEmpty(focusMode)) {
				if (com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_REPEAT_ROW)) {
					focusSlices = Renderer.sliceRow(focusBackground.getImage(), focusRowSpec);
				} else if (com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_REPEAT_COLUMN)) {
					focusSlices = Renderer.sliceColumn(focusBackground.getImage(), focusColumnSpec);
				}
			}
		}
		if (downBackground != null) {
			com.calvolia.adapter.ui.GraphicsHelper.resetDrawableState(downBackground.getImage());
			downBackground.setHeightValue(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(downBackground.getImage()));
			downBackground.width = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(downBackground.getImage());
			if (!com.calvolia.runtime.StringUtil.isEmpty(downMode)) {
				if (com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_REPEAT_ROW)) {
					if ((this instanceof ActionItem)
							&& downBackground.getDisplayUrl() != null
							&& downBackground.getDisplayUrl().equals(Assets.getDefaultImage().getDisplayUrl()))
						downSlices = Assets.getDefaultSlices();
					else
						downSlices = Renderer.sliceRow(downBackground.getImage(), downRowSpec);
				} else if (com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_REPEAT_COLUMN)) {
					downSlices = Renderer.sliceColumn(downBackground.getImage(), downColumnSpec);
				}
			}
		}
	}

	/**
	 * Stretch and fill rescale only when the cached image size differs from the component, which
	 * keeps repeated calls cheap. Left-* modes fit the height and top-* modes fit the width. Fit
	 * (fitToAspect) is handled for the normal layer only.
	 */
	protected void updateAlignment() {
		if (!com.calvolia.runtime.StringUtil.isEmpty(normalMode)) {
			if (com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_STRETCH) || com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_FILL)) {
				if (normalBackground != null
						&& (normalBackground.getWidth() != getWidth() || normalBackground.getHeight() != getHeight())) {
					Object scaled = Renderer.scale(normalBackground.getImage(), getWidth(), getHeight());
					normalBackground.setImage(scaled);
				}
			} else if (com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_LEFT_TOP) || com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_LEFT_CENTER) || com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_LEFT_BOTTOM)) {
				fitHeight(normalBackground);
			} else if (com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_TOP_LEFT) || com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_TOP_CENTER) || com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_TOP_RIGHT)) {
				fitWidth(normalBackground);
			} else if (com.calvolia.runtime.StringUtil.isEqual(normalMode, com.calvolia.display.Strings.MODE_FIT)) {
				fitToAspect(normalBackground);
			}
		}
		if (!com.calvolia.runtime.StringUtil.isEmpty(focusMode)) {
			if (com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_STRETCH) || com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_FILL)) {
				if (focusBackground != null
						&& (focusBackground.getWidth() != getWidth() || focusBackground.getHeight() != getHeight())) {
					Object scaled = Renderer.scale(focusBackground.getImage(), getWidth(), getHeight());
					focusBackground.setImage(scaled);
				}
			} else if (com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_LEFT_TOP) || com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_LEFT_CENTER) || com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_LEFT_BOTTOM)) {
				fitHeight(focusBackground);
			} else if (com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_TOP_LEFT) || com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_TOP_CENTER) || com.calvolia.runtime.StringUtil.isEqual(focusMode, com.calvolia.display.Strings.MODE_TOP_RIGHT)) {
				fitWidth(focusBackground);
			}
		}
		if (!com.calvolia.runtime.StringUtil.isEmpty(downMode)) {
			if (com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_STRETCH) || com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_FILL)) {
				if (downBackground != null
						&& (downBackground.getWidth() != getWidth() || downBackground.getHeight() != getHeight())) {
					Object scaled = Renderer.scale(downBackground.getImage(), getWidth(), getHeight());
					downBackground.setImage(scaled);
				}
			} else if (com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_LEFT_TOP) || com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_LEFT_CENTER) || com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_LEFT_BOTTOM)) {
				fitHeight(downBackground);
			} else if (com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_TOP_LEFT) || com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_TOP_CENTER) || com.calvolia.runtime.StringUtil.isEqual(downMode, com.calvolia.display.Strings.MODE_TOP_RIGHT)) {
				fitWidth(downBackground);
			}
		}
	}

	/**
	 * A suppressed component never shows its pressed layer, whatever decorated holds.
	 */
	public boolean isDecorated() {
		return decorated && !isSuppressed();
	}

	public int getScrollOffsetX() {
		return scrollOffsetX;
	}

	public int getScrollOffsetY() {
		return scrollOffsetY;
	}

	public void onRelease() {
	}

	public boolean isEventConsumed() {
		return eventConsumed;
	}

	public OffsetListener getContainer() {
		return container;
	}

	/**
	 * Stamps the time and leaves DrawableCache; dispose calls this last.
	 */
	public void endTouch() {
		lastTouchTime = System.currentTimeMillis();
		if (com.calvolia.runtime.DrawableCache.getInstance().contains(this))
			com.calvolia.runtime.DrawableCache.getInstance().remove(this);
	}

	public boolean isEnabled2() {
		return enabled2;
	}

	/**
	 * Walks up enclosingContainer to the page. Without enclosingContainer, it tries the parent field when that is a
	 * AbstractComponent. It returns null when detached.
	 */
	public BasePage getPage() {
		return this instanceof BasePage ? (BasePage) this : enclosingContainer == null ? parent != null && parent instanceof AbstractComponent ? ((AbstractComponent) parent).getPage() : null
				: enclosingContainer.getPage();
	}

	/**
	 * Reloads each background that is local, or remote and already loaded, then calls a hook that
	 * differs per layer.
	 */
	void refreshImages() {
		if (normalBackground != null
				&& (!com.calvolia.runtime.StringUtil.isRemoteUrl(normalBackground.getDisplayUrl()) || normalBackground.isReady())) {
			normalBackground.reload();
			isVisibleIn(this);
		}
		if (focusBackground != null
				&& (!com.calvolia.runtime.StringUtil.isRemoteUrl(focusBackground.getDisplayUrl()) || focusBackground.isReady())) {
			focusBackground.reload();
			setTag(this);
		}
		if (downBackground != null && (!com.calvolia.runtime.StringUtil.isRemoteUrl(downBackground.getDisplayUrl()) || downBackground.isReady())) {
			downBackground.reload();
			paintOverlay(this);
		}
	}

	public String getTextRaw() {
		return normalMode;
	}

	/**
	 * Position inside the parent's visible area: outer top minus the parent's scroll; 0 when
	 * detached.
	 */
	public int getRelativeY() {
		return getParent() != null ? getOuterY() - getParent().getScrollOffsetY()
				: 0;
	}

	public int getRelativeX() {
		return getParent() != null ? getOuterX() - getParent().getScrollOffsetX()
				: 0;
	}

	/**
	 * 0 unless wrapped. Otherwise it reads RefreshScrollView's scroll position, or
	 * TreeScrollView's vertical offset, checked last.
	 */
	public int getLayoutScrollX() {
		int scrollX = 0;
		if (isWrapped()) {
			if (getLayoutSource() instanceof com.calvolia.adapter.ui.androidLayout.RefreshScrollView)
				scrollX = ((com.calvolia.adapter.ui.androidLayout.RefreshScrollView) getLayoutSource())
						.getScrollPosition();
			if (getLayoutSource() instanceof com.calvolia.adapter.ui.androidLayout.TreeScrollView)
				scrollX = ((com.calvolia.adapter.ui.androidLayout.TreeScrollView) getLayoutSource())
						.getVerticalOffset();
		}
		return scrollX;
	}

	/**
	 * 0 unless wrapped. Otherwise it reads HorizontalScrollContainer's scroll position, or
	 * TreeScrollView's horizontal offset, checked last.
	 */
	public int getLayoutScrollY() {
		int scrollY = 0;
		if (isWrapped()) {
			if (getLayoutSource() instanceof com.calvolia.adapter.ui.androidLayout.HorizontalScrollContainer)
				scrollY = ((com.calvolia.adapter.ui.androidLayout.HorizontalScrollContainer) getLayoutSource())
						.getScrollPosition();
			if (getLayoutSource() instanceof com.calvolia.adapter.ui.androidLayout.TreeScrollView)
				scrollY = ((com.calvolia.adapter.ui.androidLayout.TreeScrollView) getLayoutSource())
						.getHorizontalOffset();
		}
		return scrollY;
	}

	/**
	 * Does nothing while detached. Otherwise it relays the page out from this component, then
	 * sends command code 73 with null arguments to the command processor.
	 */
	public void requestRelayout() {
		if (enclosingContainer != null) {
			Navigator.relayoutFrom(getPage(), this);
			com.calvolia.adapter.MscLogger.log("image", "image :reLayoutFrom方法");
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 73, null);
		}
	}

	/**
	 * Animated event types end a press through onRelease.
	 */
	void handleEvent(byte b) {
		if (BasePage.isAnimatedType(b))
			onRelease();
	}

	public void onWidthHint(int i) {
	}

	/**
	 * Mirrors beginTouch: stamps the time, drops tracked components from DrawableCache, clears
	 * eventConsumed and posts the component again.
	 */
	public void onTouchEnd(int x, int y) {
		lastTouchTime = System.currentTimeMillis();
		if (container != null || !com.calvolia.runtime.StringUtil.isEmpty(actionImage) || !com.calvolia.runtime.StringUtil.isEmpty(actionValue))
			com.calvolia.runtime.DrawableCache.getInstance().remove(this);
		setEventConsumed(false);
		LockEventManager.postEventSync(this);
	}

	/**
	 * Compares aspect ratios by cross-multiplying, so there is no division. Example: a 100x200
	 * image in a 100x100 box gives 10000 < 20000, so fitWidth runs; a 200x100 image gives 20000
	 * against 10000, so fitHeight runs.
	 */
	protected void fitToAspect(RemoteImage background) {
		if (background.getWidth() * getHeight() < getWidth() * background.getHeight()) {
			fitWidth(background);
		} else {
			fitHeight(background);
		}
	}

	public boolean isVisibleIn(Object obj) {
		return false;
	}

	public void setWidth(int i) {
		width = i;
	}

	/**
	 * The coordinates are ignored; only an action image or value has an effect.
	 */
	@Override
	public void onPositionChanged(int x, int y) {
		if (actionValue != null || actionImage != null) {
			setTextAndRefresh(actionValue, actionImage);
			return;
		}
	}

	/**
	 * The superclass first, then onRelease, then references are dropped. Remote backgrounds go
	 * back to PageLoader and their slices are recycled; slices of local images are only
	 * dereferenced. endTouch last removes the component from DrawableCache.
	 */
	@Override
	public void dispose() {
		super.dispose();
		onRelease();
		paint = null;
		clickListener = null;
		previous = null;
		next = null;
		enclosingContainer = null;
		container = null;
		children = null;
		parent = null;
		defaultImage = null;
		if (normalBackground != null && com.calvolia.runtime.StringUtil.isRemoteUrl(normalBackground.getDisplayUrl())) {
			PageLoader.release(normalBackground);
			com.calvolia.adapter.ui.GraphicsHelper.recycleBitmap(normalSlices);
		}
		if (downBackground != null && com.calvolia.runtime.StringUtil.isRemoteUrl(downBackground.getDisplayUrl())) {
			PageLoader.release(downBackground);
			com.calvolia.adapter.ui.GraphicsHelper.recycleBitmap(downSlices);
		}
		if (focusBackground != null && com.calvolia.runtime.StringUtil.isRemoteUrl(focusBackground.getDisplayUrl())) {
			PageLoader.release(focusBackground);
			com.calvolia.adapter.ui.GraphicsHelper.recycleBitmap(focusSlices);
		}
		normalBackground = null;
		downBackground = null;
		focusBackground = null;
		setBinding(null);
		handler = null;
		tertiaryPayload = null;
		secondaryPayload = null;
		payload = null;
		linkTarget = null;
		linkParams = null;
		linkMethod = null;
		linkData = null;
		prefetchTask = null;
		tag = null;
		dataSource = null;
		elementName = null;
		endTouch();
	}

	/**
	 * Each loaded background gets the event. Focus is skipped when it equals normal and down when
	 * it equals focus; down is not compared with normal.
	 */
	void dispatchToImages(byte b) {
		if (normalBackground != null && (!com.calvolia.runtime.StringUtil.isRemoteUrl(normalBackground.getDisplayUrl()) || normalBackground.isReady()))
			normalBackground.dispatchEvent(b);
		if (focusBackground != null && (!com.calvolia.runtime.StringUtil.isRemoteUrl(focusBackground.getDisplayUrl()) || focusBackground.isReady()) && !focusBackground.equals(normalBackground))
			focusBackground.dispatchEvent(b);
		if (downBackground != null && (!com.calvolia.runtime.StringUtil.isRemoteUrl(downBackground.getDisplayUrl()) || downBackground.isReady()) && !downBackground.equals(focusBackground))
			downBackground.dispatchEvent(b);
	}

	/**
	 * Scales to the component height and keeps the image's ratio. Example: a 100x200 image in a
	 * box 100 high gives scaledWidth 50 and bounds 50x100. An image height of 0 makes the double
	 * division infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
	 */
	protected void fitWidth(RemoteImage gameimage) {
		if (gameimage == null)
			return;
		int width = gameimage.getWidth();
		int height = gameimage.getHeight();
		int scaledWidth = (int) (((double) getHeight() / height) * width);
		HtmlBuilder.applyBounds(scaledWidth, this.height, gameimage);
	}

	public void setWidthValue(int width) {
		setWidth(width);
	}

	/**
	 * Posts a RefreshTask wrapping this component through PlatformUtil.sendMessageTwo.
	 */
	@Override
	public void excute() {
		com.calvolia.adapter.PlatformUtil.sendMessageTwo(new RefreshTask(this), null);
	}

	public void onHeightHint(int i) {
	}

	/**
	 * Scales to the component width. Example: a 200x100 image in a box 100 wide gives scaledHeight
	 * 50 and bounds 100x50.
	 */
	protected void fitHeight(RemoteImage gameimage) {
		if (gameimage == null)
			return;
		int gameimagewidth = gameimage.getWidth();
		int gameimageheight = gameimage.getHeight();
		int scaledHeight = (int) (((double) getWidth() / gameimagewidth) * gameimageheight);
		HtmlBuilder.applyBounds(width, scaledHeight, gameimage);
	}

	public boolean isStretchable() {
		return false;
	}

	/**
	 * With both sizes in percent, the specs are kept. With one in percent, a stretchable component
	 * derives the other from the bitmap ratio. Example: specWidth 300 and a 200x100 bitmap give
	 * height 150. Otherwise the image's own size is used. Relayout is requested only when the size
	 * changed; then the mode is set to "stretching" and a repaint is marked.
	 */
	public void stretchTo(RemoteImage gameimage) {
		boolean resized = false;
		int bitmapWidth = com.calvolia.adapter.ui.GraphicsHelper.getBitmapWidth(gameimage.getImage());
		int bitmapHeight = com.calvolia.adapter.ui.GraphicsHelper.getBitmapHeight(gameimage.getImage());
		int originImageWidth = gameimage.getWidth();
		int originImageHeight = gameimage.getHeight();
		int newWidth = specWidth;
		int newHeight = specHeight;
		if (widthIsPercent && heightIsPercent) {
			// both sizes are given in percent: keep them as specified
		} else if (widthIsPercent && !heightIsPercent) {
			if (isStretchable() && bitmapWidth != 0)
				newHeight = (specWidth * bitmapHeight) / bitmapWidth;
			else
				newHeight = originImageHeight;
		} else if (!widthIsPercent && heightIsPercent) {
			if (isStretchable() && bitmapHeight != 0)
				newWidth = (specHeight * bitmapWidth) / bitmapHeight;
			else
				newWidth = originImageWidth;
		} else {
			newWidth = originImageWidth;
			newHeight = originImageHeight;
		}
		if (getWidth() != newWidth) {
			setWidth(newWidth);
			resized = true;
		}
		if (getHeight() != newHeight) {
			setHeight(newHeight);
			resized = true;
		}
		if (resized)
			requestRelayout();
		setTextAndRefresh("stretching", gameimage);
		LockEventManager.markRepaint();
	}

	public boolean isScrollable() {
		return false;
	}

	public boolean isLoaded() {
		return false;
	}

	@Override
	public String toString() {
		return "tagName:" + dataSource + ";id:" + id + ";style:" + styleText;
	}

	@Override
	public void onPause() {
	}

	public void setScrollOffsetY(int scrollY) {
		scrollOffsetY = scrollY;
	}

	/**
	 * Clips to the margin box at screen position; pair each call with drawPending, which restores
	 * the canvas.
	 */
	void drawFrameAt(Object obj) {
		com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(obj, getScreenX() - getMarginLeft(), getScreenY() - getMarginTop(), getOuterWidth(), getOuterHeight());
	}

	void drawPending(Object obj) {
		com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(obj);
	}

	public void onFocusChanged(boolean flag) {
	}

	/**
	 * False when detached.
	 */
	public boolean isFocusedInParent() {
		return enclosingContainer == null ? false : enclosingContainer.activeChild == this;
	}

	public boolean isTransparent() {
		return false;
	}

	/**
	 * Borders are drawn after the layers, so they sit on top of backgrounds and highlights.
	 */
	public void drawSelf(Object obj) {
		if (HtmlBuilder.checkRegion(obj, this) || this instanceof MenuNode) {
			boolean flag = isFocusedInParent();
			if (isEnabledFlag() && flag) {
				isVisibleIn(obj);
			}
		}
		int x = getScreenX();
		int y = getScreenY();
		int width = getWidth();
		int height = getHeight();
		drawLayers(obj, x, y, width, height);
		drawDecorations(obj, x, y, width, height);
	}

	public void setEnabled3(boolean flag) {
		enabled2 = flag;
	}

	/**
	 * When the result is not decorated, suppression is cleared, so a later call can show the
	 * pressed layer. Example: decorated true while suppressed gives isDecorated false, so
	 * suppressed is cleared; the next isDecorated returns true.
	 */
	public void setDecorated(boolean flag) {
		decorated = flag;
		if (!isDecorated())
			setSuppressed(false);
		else
			setEventConsumed(false);
	}

	public void setSuppressed(boolean flag) {
		suppressed = flag;
	}

	public void setContentText(String s) {
		contentText = s;
	}

	public void setScrollOffsetX(int scrollX) {
		scrollOffsetX = scrollX;
	}


	/** Background pieces cut for the repeat-row and repeat-column modes, and their cut specs. */
	protected Object[] normalSlices, focusSlices, downSlices;
	/**
	 * Cut specs handed to sliceRow and sliceColumn in measureImages.
	 */
	protected int[] normalRowSpec, normalColumnSpec, focusRowSpec, focusColumnSpec, downRowSpec, downColumnSpec;
	/** The blank image a component starts with, and its text styles. */
	public Object defaultImage;
	public Object defaultStyle = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 0);
	public Object currentStyle;
	public Object font = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 8);
	/** Display mode and image switched to when the component is pressed (scrollTo). */
	public RemoteImage actionImage;
	public String actionValue;
	/** The prefetch started by startPrefetch; PrefetchCallback reads it back. */
	public com.calvolia.request.RequestTask prefetchTask;
	public String linkParams;
	public String linkMethod;
	public Object linkData;
	public String elementName;
	public boolean clickable = true;
	/** Set while the component animates or loads; clicks wait until it is cleared. */
	protected boolean busy = false;
	public int dirtyFlag = 0;
	/** Scroll position the Android scroll view is to take on its next layout; -1 = none. */
	private int pendingScrollY = -1;
	private boolean selectedFlag = false;

	/**
	 * Both the visibility and the hidden flag must allow it.
	 */
	public boolean isDisplayed() {
		return isVisible() && !hidden;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isSelected() {
		return selectedFlag;
	}

	public void setSelected(boolean selected) {
		selectedFlag = selected;
	}

	/** The checked state of a check item is its selection. */
	public void setChecked(boolean checked) {
		setSelected(checked);
	}

	public boolean isChecked() {
		return isSelected();
	}

	/**
	 * Selection needs a displayed, enabled component.
	 */
	public boolean isSelectable() {
		return isDisplayed() && isEnabledFlag();
	}

	public void setFocused(boolean focused, boolean fromUser) {
		setActive(focused, fromUser);
	}

	public void activate() {
		setActive(true, false);
	}

	public void activate(boolean active, boolean fromUser) {
		setActive(active, fromUser);
	}

	/** An absolutely placed component (priority 7) floats over the page flow. */
	public boolean isFloating() {
		return priority == 7;
	}

	/** The select key (-5) presses and clicks an enabled, clickable component. */
	public void keyPressed(int keyCode) {
		if (keyCode == -5 && isEnabledFlag() && !isBusy() && clickable) {
			onPress(0, 0, keyCode);
			dispatchClick(0, 0, keyCode);
		}
	}

	/**
	 * Removes the pressed look but leaves the pressed field as it was.
	 */
	public void keyReleased(int keyCode) {
		setDecorated(false);
	}

	public int getPendingScrollY() {
		return pendingScrollY;
	}

	public void setPendingScrollY(int y) {
		pendingScrollY = y;
	}

	/**
	 * DOM-style aliases: offset values are the border box, and client values (getClientWidth,
	 * getClientHeight) are the content box.
	 */
	public int getOffsetWidth() {
		return getWidth();
	}

	public int getOffsetHeight() {
		return getHeight();
	}

	public int getOffsetLeft() {
		return getX();
	}

	public int getOffsetTop() {
		return getY();
	}

	public int getClientWidth() {
		return getInnerWidth();
	}

	public int getClientHeight() {
		return getInnerHeight();
	}

	/** Whether the component is shown; hiding also takes it out of view. */
	public boolean shown = true;

	/**
	 * Keeps shown and visibility in step; isShown needs both.
	 */
	public void setShown(boolean shown) {
		this.shown = shown;
		setVisible(shown);
	}

	public boolean isShown() {
		return shown && isVisible();
	}

	/** An opaque component paints its whole box. */
	public boolean opaque = false;

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * The pressed look follows the pressed flag through setDecorated.
	 */
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		setDecorated(pressed);
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean isPressed() {
		return pressed;
	}
}

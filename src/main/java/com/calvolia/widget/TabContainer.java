package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Theme;
import com.calvolia.runtime.StringUtil;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Tab bar. Tabs are held in entries (tabs only) and in scroller.entries, where separator
 * Paragraphs sit between tabs, so indexes in the two lists differ. Any position other than "top"
 * is laid out as the bottom style.
 */
public class TabContainer extends WidgetContainer {
	public static final int topLabelX;

	public static final int topLabelY;

	public static final int bottomLabelX;

	public static final int topLabelHeight;

	public static int defaultHeight;

	public static final int bottomLabelY;

	public static final int borderWidth;

	public static final int separatorWidth;

	public static final int leftButtonX;

	public static final int rightButtonX;

	public static final int leftButtonY;

	public static final int rightButtonY;
	public static final int buttonOffset;

	public static final RemoteImage tabBottomImage;

	public static final RemoteImage defaultTabImage;
	public static final RemoteImage tabBottomLeftImage;
	public static final RemoteImage tabBottomRightImage;
	public static final int tabColors[];
	private int lastPointerX;
	private int lastPointerY;
	static {
		topLabelX = ScreenConfig.densityScale * 0;
		topLabelY = ScreenConfig.densityScale * 0;
		bottomLabelX = ScreenConfig.densityScale * 0;
		topLabelHeight = ScreenConfig.densityScale * 0;
		defaultHeight = 0;
		bottomLabelY = ScreenConfig.densityScale * 0;
		// One percent of the screen width, e.g. 720 px gives 7.
		borderWidth = ScreenConfig.screenWidth * 1 / 100;
		separatorWidth = ScreenConfig.densityScale * 1;
		leftButtonX = ScreenConfig.densityScale * 0;
		rightButtonX = ScreenConfig.densityScale * 0;
		leftButtonY = ScreenConfig.densityScale * 0;
		rightButtonY = ScreenConfig.densityScale * 0;
		buttonOffset = ScreenConfig.densityScale * 0;
		tabBottomImage = PageLoader.load((new StringBuilder()).append(ScreenConfig.imageDirectory).append("tab-bottom.png").toString());
		defaultTabImage = TabItem.tabBottomFocusImage;
		tabBottomLeftImage = PageLoader.load((new StringBuilder()).append(ScreenConfig.imageDirectory).append("tab-bottom-left.png").toString());
		tabBottomRightImage = PageLoader.load((new StringBuilder()).append(ScreenConfig.imageDirectory).append("tab-bottom-right.png").toString());
		// updateTabColors cycles through these five by tab index modulo 5.
		tabColors = (new int[] {
		    0x37a2d5,0x0264ab,0xc64830,0xdb9318,0x799929
		});
	}

	public TabContainer(int i, int j) {
		super(i, j);
		topLabel = null;
		bottomLabel = null;
		selectedColor = 0xdbdbdb;
		tabColor = 0xcccccc;
		tabSpacing = 0;
		showTabs = true;
		maxTabsPerPage = 5;
		selectedIndex = 0;
		bottomBarVisible = true;
		position = "bottom";
		leftButton = null;
		rightButton = null;
		scroller = null;
		caption = null;
		insertIndex = 1;
		busy = false;
		pageIndex = 0;
		tabCount = 0;
		tabWidth = 0;
		tabBackground = null;
		currentTab = null;
		displayedPosition = -1;
		eventQueue = null;
		syncThread = null;
		pendingTab = null;
		scroller = new QueueForwardingBox(this, i, j);
		appendChild(scroller);
		scroller.setVisible(false);
		setVisible(false);
		// Static, so every new instance overwrites it with the tab-bottom.png height;
		// setWidthValue uses it when height is not a percentage.
		TabContainer.defaultHeight = tabBottomImage.getHeight();
		setHeight(TabContainer.defaultHeight);
	}

	/**
	 * Returns null rather than an empty vector when there are no entries, so callers must check
	 * for null.
	 */
	private Vector getVisibleTabs() {
		Vector vector = null;
		if (entries.size() > 0) {
			vector = new Vector();
		}
		for (int i = 0; i < entries.size(); i++) {
			StyledView basecomponent2 = (StyledView) entries.get(i);
			if (((TabItem) entries.get(i)).isEnabled()) {
				vector.add(basecomponent2);
			}
		}

		return vector;
	}

	/**
	 * Touch x is shifted by this so hit tests run in scrolled content coordinates.
	 */
	private int getScrollOffset() {
		if (scroller.isWrapped()) {
			return scroller.getLayoutScrollY();
		} else {
			return scroller.getScrollOffsetX();
		}
	}

	private void updateScrollPosition() {
		// Scrolls just far enough to keep selectedIndex on the last slot of the page, e.g.
		// tabWidth 100, tabSpacing 2, maxTabsPerPage 5, selectedIndex 6 gives 102 * 2 = 204; any
		// index on the first page gives 0.
		int pos = (tabWidth + tabSpacing) * Math.max(0, selectedIndex + 1 - maxTabsPerPage);
		if (scroller.isWrapped()) {
			scroller.setExplicitHeight(pos);
		} else {
			scroller.setScrollOffsetX(pos);
		}
	}

	/**
	 * scrollAlong is passed on to the animation, navigate requests navigate(), and animate allows the
	 * queued animation. Reselecting the current tab with navigate only navigates again.
	 * currentTab must be non-null here.
	 */
	private synchronized void switchTab(TabItem tab, boolean scrollAlong, boolean navigate, boolean animate) {
		if (currentTab == tab && navigate) {
			currentTab.navigate();
			return;
		}
		if (!isTopPosition()) {
			// Bottom style loads the indicator image from the target tab before switching.
			tabBackground = PageLoader.reload(tabBackground, tab.focusBackground.getDisplayUrl());
		}
		if (isTopPosition()) {
			if (currentTab != tab) {
				currentTab.setInactive(true);
				currentTab = tab;
				displayedPosition = tab.getX();
				currentTab.setActive2(true);
			}
			if (navigate) {
				currentTab.navigate();
			}
		} else if (isBottomBarVisible() && animate) {
			// pendingTab is set before queuing so a running animation can retarget to the newest
			// choice.
			setPendingTab(tab);
			enqueueEvent(new Object[] {
			    tab, PlatformUtil.boxBoolean(scrollAlong), PlatformUtil.boxBoolean(navigate)
			});
		} else {
			if (currentTab != tab) {
				currentTab.setInactive(true);
				currentTab = tab;
				displayedPosition = tab.getX();
				currentTab.setActive2(true);
			}
			if (navigate) {
				currentTab.navigate();
			}
		}
	}

	private void setPendingTab(TabItem tab) {
		pendingTab = tab;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
    public void dispatchKey(int i) {
		super.dispatchKey(i);
	}

	@Override
    public void activateKey(int i) {
		// -3 steps pageIndex back, -4 steps it forward, -5 acts on the tab at pageIndex.
		if (i == -3) {
			isBlocking();
		} else if (i == -4) {
			isNestedScroll();
		} else if (i == -5) {
			switchTab((TabItem) getTabs().elementAt(pageIndex), false, true, true);
		}
	}

	@Override
    public void onAttached(BasePage renderContext) {
		// A URL height takes the image's height and releases the image at once. heightPercent -1
		// with heightIsPercent true makes setWidthValue keep this height instead of recomputing
		// it.
		applyLayout(renderContext);
		if (styleSheet != null) {
			String s = styleSheet.getProperty("height");
			if (s != null) {
				if (StringUtil.isUrl(s)) {
					RemoteImage img = PageLoader.load(s);
					if (img != null) {
						int imgHeight = img.getHeight();
						PageLoader.release(img);
						// A zero-height image keeps the current height.
						setHeight((imgHeight == 0) ? height : imgHeight);
						heightIsPercent = true;
						specHeight = getHeight();
						heightPercent = -1.0F;
					} else {
						heightIsPercent = false;
					}
				} else {
					HtmlBuilder.applyWidth(s, this);
				}
			}

			s = styleSheet.getProperty("scroll");
			// Scrolling is on only when "scroll" equals "show", ignoring case; a missing property
			// turns it off.
			setScrollEnabled(StringUtil.equalsIgnoreCase("show", s));
		}

		super.onAttached(renderContext);
		// The default bottom background applies only when no fill, border or background was set by
		// styles.
		if (!isTopPosition() && bgColor == -1 && borderTopColor == -1 && normalBackground == null) {
			normalBackground = PageLoader.load(tabBottomImage.getDisplayUrl());
		}
	}

	/**
	 * Puts a separator before tabitem when its layout index equals insertIndex. insertIndex starts
	 * at 1 and grows by 2, giving t0, sep, t1, sep, t2. The first tab returns early without
	 * advancing it.
	 */
	protected void addSeparator(TabItem tabitem) {
		Vector vector = scroller.entries;
		if (vector == null || vector.size() <= 1) {
			return;
		}
		Paragraph paragraph = new Paragraph(tabSpacing, 100);
		paragraph.widthIsPercent = true;
		paragraph.heightIsPercent = true;
		paragraph.specWidth = tabSpacing;
		int i = tabColor;
		paragraph.borderColor = i;
		paragraph.textColor = i;
		paragraph.fillColor = i;
		int index = vector.indexOf(tabitem);
		if (insertIndex == index) {
			scroller.entries.add(index, paragraph);
			if (isTopPosition()) {
				paragraph.setEnabled(true);
			} else {
				paragraph.setEnabled(false);
			}
		}
		insertIndex += 2;
	}

	public void addTab(TabItem tabitem, BasePage renderContext) {
		// The first tab added becomes current and pending without any switch.
		if (currentTab == null) {
			currentTab = tabitem;
			setPendingTab(currentTab);
			currentTab.setActive2(false);
		}
		tabitem.parent = this;
		scroller.entries.addElement(tabitem);
		entries.add(tabitem);
		addSeparator(tabitem);
	}

	public void addStyledTab(TabItem tabitem, Object obj) {
		addTab(tabitem, (BasePage) obj);
		updateTabColors();
		if (!StringUtil.isNullOrEmpty(tabitem.styleText)) {
			tabitem.applyStyle(tabitem.styleText);
			tabitem.onAttached((BasePage) obj);
		} else {
			tabitem.initStyle((BasePage) obj);
		}
	}

	/**
	 * Centres the bottom indicator image under the pending tab. e.g. a tab outer width of 100 and
	 * an image width of 60 give an offset of 20. -1 in displayedPosition means unset and falls
	 * back to the tab's x.
	 */
	public void drawSelectionIndicator(Object obj, TabItem tab) {
		TabItem _tab;
		_tab = pendingTab;
		if (displayedPosition == -1) {
			displayedPosition = _tab.getX();
		}
		if (!isTopPosition() && tabBackground != null) {
			int i = displayedPosition + scroller.getScreenX() - scroller.getScrollOffsetX() + (_tab.getOuterWidth() - tabBackground.getWidth()) / 2;
			int j = getHeight() - tabBackground.getHeight() + getScreenY();
			GraphicsHelper.drawImage(obj, tabBackground.getImage(), i, scroller.isWrapped() ? 0 : j, 0);
		}
	}

	public void setTopLabel(String s) {
		topLabel = s;
	}

	public void setTabsVisible(boolean flag, Object obj) {
		setShowTabs(flag);
		if (isShowTabs()) {
			// Spacing is 0.2% of screen width: 320 px gives 0.64, rounded up to 1; 1080 px gives
			// 2. Exactly 1.0 leaves tabSpacing unchanged.
			float f = (float) (ScreenConfig.screenWidth * 0.200000000000000001D / 100D);
			if (f > 0.0F && f < 1.0F) {
				tabSpacing = 1;
			} else if (f > 1.0F) {
				tabSpacing = (int) f;
			}
		} else {
			tabSpacing = 0;
		}
		Vector vector = getPageTabs();
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				AbstractComponent vline = (AbstractComponent) vector.get(i);
				vline.specWidth = tabSpacing;
				if (!flag) {
					vline.setEnabled(false);
				} else {
					vline.setEnabled(true);
				}
			}
		}
	}

	/**
	 * The queue is created and the worker started on first use. Adding and notifying happen under
	 * the queue lock, which the worker waits on.
	 */
	protected void enqueueEvent(Object aobj[])
	{
		try
		{
			if (eventQueue == null)
			{
				eventQueue = new ArrayList();
			}
			if (syncThread == null)
			{
				startSyncThread();
			}
			synchronized (eventQueue)
			{
				eventQueue.add(aobj);
				eventQueue.notifyAll();
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public boolean filterEvent(boolean flag, Page page) {
		// Keeps the selected tab scrolled into view before default handling.
		updateScrollPosition();
		return super.filterEvent(flag, page);
	}

	@Override
	public boolean[] checkTouchMove(int i, int j) {
		return super.checkTouchMove(i, j);
	}

	/**
	 * tabCount comes from the last findChildAt. Once pageIndex passes tabCount - 1 it is clamped
	 * there and focus does not move.
	 */
	@Override
	public boolean isNestedScroll() {
		pageIndex++;
		if (pageIndex > tabCount - 1) {
			pageIndex = tabCount - 1;
		} else {
			((TabItem) getTabs().elementAt(pageIndex - 1)).onDeselected(false);
			((TabItem) getTabs().elementAt(pageIndex)).setFocused(true, false);
			updateScrollPosition();
		}
		return true;
	}

	@Override
	public boolean isBlocking() {
		pageIndex--;
		if (pageIndex < 0) {
			pageIndex = 0;
		} else {
			((TabItem) getTabs().elementAt(pageIndex + 1)).onDeselected(false);
			((TabItem) getTabs().elementAt(pageIndex)).setFocused(true, false);
			updateScrollPosition();
		}
		return true;
	}

	@Override
    public void beginTouch(int x, int y) {
		super.beginTouch(x + getScrollOffset(), y);
		setBusy(false);
		// The press point is kept so onTouchEnd selects only when press and release fall in the
		// same tab.
		lastPointerX = x;
		lastPointerY = y;
		Vector vector = getVisibleTabs();
		if (vector != null) {
			int l = vector.size();
			for (int index = 0; index < l; index++) {
				TabItem tabitem = (TabItem) vector.get(index);
				if (HtmlBuilder.isInBounds(x + getScrollOffset(), y, tabitem) && HtmlBuilder.isInBounds(lastPointerX + getScrollOffset(), lastPointerY, tabitem)) {
					if (currentTab != tabitem) {
						// Only the first tab hit is handled.
						currentTab.disable();
					}

					tabitem.enable();
					return;
				}
			}

		}
	}

	/**
	 * The index is read before the null check. Top layouts with tabs shown remove the tab together
	 * with one separator, and insertIndex drops by 2 to stay in step with the separator pattern.
	 */
	public void removeTab(TabItem tab) {
		int j = scroller.entries.indexOf(tab);
		if (tab != null) {
			if (isTopPosition() && isShowTabs()) {
				if (scroller.entries.size() < 3) {
					scroller.entries.removeElement(tab);
					scroller.removeChild(tab);
					entries.remove(tab);

					insertIndex = Math.max(1, insertIndex - 1);
				} else if (!tab.equals(scroller.entries.lastElement())) {
					Paragraph vline = (Paragraph) scroller.entries.get(j + 1);
					scroller.entries.remove(j);
					// Same index again: the separator has shifted into slot j.
					scroller.entries.remove(j);
					scroller.removeChild(tab);
					scroller.removeChild(vline);
					entries.remove(tab);

					insertIndex = insertIndex - 2;
					updateTabColors();
				} else {
					Paragraph vline1 = (Paragraph) scroller.entries.get(j - 1);
					// Tab first, then the separator before it; reversing the order would shift the
					// tab to j - 1.
					scroller.entries.remove(j);
					scroller.entries.remove(j - 1);
					scroller.removeChild(tab);
					scroller.removeChild(vline1);

					entries.remove(tab);

					insertIndex = insertIndex - 2;
				}
			} else {
				scroller.entries.removeElement(tab);
				insertIndex--;
				scroller.removeChild(tab);
				entries.remove(tab);
			}

			tab.dispose();
			// currentTab must be non-null here. Slot 0 of the layout is always a tab, since no
			// separator comes before the first tab.
			if (currentTab.equals(tab)) {
				if (!scroller.entries.isEmpty()) {
					currentTab = (TabItem) scroller.entries.elementAt(0);
					currentTab.setActive2(false);
				} else {
					currentTab = null;
				}
			}
		}
	}

	@Override
	public void paintOverlay(Object obj) {
		super.paintOverlay(obj);
	}

	/**
	 * Sets the text that applyLayout gives the right button at top position.
	 */
	public void fixHttpScheme(String s) {
		bottomLabel = s;
	}

	public void refreshTabs(String s, Object obj) {
		setPosition(s);
		applyLayout((BasePage) obj);

		for (int i = 0; i < entries.size(); i++) {
			((TabItem) entries.elementAt(i)).initStyle((BasePage) obj);
		}

		Vector vector = getPageTabs();
		if (vector != null) {
			for (int j = 0; j < vector.size(); j++) {
				AbstractComponent vline = (AbstractComponent) vector.get(j);
				if (isTopPosition() && isShowTabs()) {
					vline.setEnabled(true);
				} else {
					vline.setEnabled(false);
				}
			}

		}
		updateTabColors();
	}

	public String getColorHex() {
		return Integer.toHexString(tabColor);
	}

	public void applyLayout(BasePage renderContext) {
		if (isShowTabs()) {
			// Unlike setTabsVisible, hidden tabs leave tabSpacing as it was.
			float f = (float) (ScreenConfig.screenWidth * 0.200000000000000001D / 100D);
			if (f > 0.0F && f < 1.0F) {
				tabSpacing = 1;
			} else if (f > 1.0F) {
				tabSpacing = (int) f;
			}
		}
		if (isTopPosition()) {
			theme = Theme.tabTheme;
			borderSize = borderWidth;
			setBorderWidth(borderSize);
			customColor = selectedColor;
			setMarginBottom(-borderSize);
			normalBackground = null;
			// At top position buttons are built only when labels are set; the bottom style always
			// builds both from the corner images.
			if (topLabel != null) {
				leftButton = new ActionItem();
				leftButton.setMarginLeft(topLabelY);
				leftButton.setMarginTop(topLabelHeight);
				leftButton.acceptValue(topLabel);
			}
			if (bottomLabel != null) {
				rightButton = new ActionItem();
				rightButton.setMarginLeft(bottomLabelX);
				rightButton.setMarginTop(bottomLabelY);
				rightButton.acceptValue(bottomLabel);
			}
		} else {
			if (leftButton != null) {
				leftButton.dispose();
			}
			leftButton = new ActionItem();
			leftButton.setMarginLeft(leftButtonX);
			leftButton.setMarginTop(leftButtonY);
			leftButton.loadPage(tabBottomLeftImage.getDisplayUrl(), false);
			if (rightButton != null) {
				rightButton.dispose();
			}
			rightButton = new ActionItem();
			rightButton.setMarginLeft(rightButtonX);
			rightButton.setMarginTop(rightButtonY);
			rightButton.loadPage(tabBottomRightImage.getDisplayUrl(), false);
			theme = Theme.tabTheme;
			setBorderWidth(buttonOffset);
			setMarginBottom(buttonOffset);
			setMarginLeft(separatorWidth); setMarginRight(separatorWidth);
			if (normalBackground == null) {
				normalBackground = PageLoader.load(tabBottomImage.getDisplayUrl());
			}
		}
	}

	public void setTabColor(String s) {
		// Only "#" or "0x" prefixes are parsed; anything else falls back to #cccccc. Only
		// separators are recoloured here.
		if (s.startsWith("#") || s.startsWith("0x")) {
			tabColor = StringUtil.parseHexColor(s);
		} else {
			tabColor = StringUtil.parseHexColor("#cccccc");
		}
		int i = 0;
		Vector vector = getPageTabs();
		if (vector != null && i != vector.size()) {
			while (i < vector.size()) {
				Paragraph vline = (Paragraph) vector.get(i);
				vline.borderColor = tabColor;
				vline.textColor = tabColor;
				vline.fillColor = tabColor;
				i++;
			}
		}
	}

	@Override
	public void onTouchEnd(int x, int y) {
		super.onTouchEnd(x + getScrollOffset(), y);

		Vector vector = getVisibleTabs();
		if (vector != null) {
			int l = vector.size();
			for (int index = 0; index < l; index++) {
				TabItem tabitem = (TabItem) vector.get(index);
				if (HtmlBuilder.isInBounds(x + getScrollOffset(), y, tabitem) && HtmlBuilder.isInBounds(lastPointerX + getScrollOffset(), lastPointerY, tabitem)) {
					tabitem.disable();
					// selectedIndex here counts only enabled tabs, while selectTab indexes all
					// entries.
					selectedIndex = index;
					switchTab(tabitem, false, true, true);
				} else {
					tabitem.disable();
				}
			}

		}
	}

	public void setScrollEnabled(boolean flag) {
		scroller.setScrollEnabled(flag);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (leftButton != null) {
			leftButton.dispose();
		}
		if (rightButton != null) {
			rightButton.dispose();
		}
		PageLoader.release(tabBackground);
		GraphicsHelper.recycleBitmap(pendingItems);
		stopSyncThread();
	}

	/**
	 * The left button is placed only once scrolled past the start, the right one only before the
	 * end; both are centred vertically, e.g. bar 60 and button 40 give y 10.
	 */
	public void layoutButtons(Object obj) {
		int i = scroller.getLayoutScrollY();
		if (i > 0 && leftButton != null) {
			leftButton.setXWithOffset(i);
			leftButton.setYWithOffset((getHeight() - leftButton.getOuterHeight()) / 2);
			leftButton.paintContent(obj);
		}
		if (i < scroller.maxHeight - scroller.getInnerWidth() && rightButton != null) {
			rightButton.setXWithOffset(i + getWidth() - rightButton.getOuterWidth());
			rightButton.setYWithOffset((getHeight() - rightButton.getOuterHeight()) / 2);
			rightButton.paintContent(obj);
		}
	}

	public void setShowTabs(boolean flag) {
		showTabs = flag;
	}

	@Override
	public void setWidthValue(int i) {
		// A percentage width is resolved against the parent.
		if (widthPercent != -1.0F) {
			i = (int) (HtmlBuilder.getPercentBaseWidth(this) * widthPercent / 100F);
		}

		setInnerWidth(i);
		if (heightIsPercent) {
			if (heightPercent != -1.0F) {
				setHeight((int) (HtmlBuilder.getPercentBaseHeight(this) * heightPercent / 100F));
			}
		} else {
			setInnerHeight(TabContainer.defaultHeight);
		}

		findChildAt(getInnerWidth(), getInnerHeight());
		if (!heightIsPercent) {
			setOuterHeight(scroller.getOuterHeight());
		}

		// findChildAt will reset tab height, set back
		if (isTopPosition() && isShowTabs() && scroller.entries != null) {
			int n = scroller.entries.size();
			if (n > 2) {
				int th = getHeight();
				// Separators take 70% of bar height, centred: 60 gives 42 with y 9.
				th = th * 70 / 100;
				int ty = (getHeight() - th) / 2;

				for (int j = 0; j < n; j++) {
					StyledView o = (StyledView) scroller.entries.get(j);
					if (o instanceof Paragraph) {
						((Paragraph) o).setHeight(th);
						((Paragraph) o).setY(ty);
					}
				}
			}
		}
		MscLogger.log("tab", (new StringBuilder()).append("resetwidth pWidth:").append(i).toString());
	}

	public void setBottomBarVisible(boolean flag) {
		bottomBarVisible = flag;
	}

	public boolean isShowTabs() {
		return showTabs;
	}

	public void findChildAt(int i, int j) {
		scroller.setYWithOffset(getInnerY() - getY());
		scroller.setXWithOffset(getInnerX() - getX());
		scroller.setInnerHeight(getInnerHeight());
		int k = getInnerWidth();
		Vector vector = getVisibleTabs();
		tabCount = vector != null ? vector.size() : 0;
		if (isTopPosition()) {
			if (tabCount > 0 && maxTabsPerPage > 0) {
				// e.g. width 720, 5 per page, spacing 2: (720 - 8) / 5 = 142, and the scroller
				// width becomes 718 so the remainder is dropped.
				tabWidth = (k - (maxTabsPerPage - 1) * tabSpacing) / maxTabsPerPage;
				k = tabWidth * maxTabsPerPage + (maxTabsPerPage - 1) * tabSpacing;
			}
			scroller.setOuterWidth(k);
		} else {
			// No zero check is needed: setMaxTabsPerPage maps values of 0 or less to 5.
			tabWidth = k / maxTabsPerPage;
			k = tabWidth * maxTabsPerPage;
			scroller.setOuterWidth(k);
		}
		scroller.extend = false;
		scroller.fixedItemWidth = true;
		scroller.justified = false;
		scroller.itemWidth = tabWidth + tabSpacing;
		scroller.specWidth = k;
		scroller.specHeight = getInnerHeight();
		if (isTopPosition()) {
			scroller.widthIsPercent = true;
			scroller.heightIsPercent = heightIsPercent;
		} else {
			scroller.widthIsPercent = true;
			scroller.heightIsPercent = true;
		}
		scroller.clipContent = true;
		// Align 2 when all tabs fit on one page, 0 when they overflow.
		if (tabCount <= maxTabsPerPage) {
			scroller.setAlign(2);
		} else {
			scroller.setAlign(0);
		}
		scroller.setDirection((byte) 1);
		scroller.setAlignState((byte) 1);
		scroller.layout(k);
		scroller.updateLayout();
		if (currentTab != null) {
			if (!isTopPosition()) {
				tabBackground = defaultTabImage;
			}
			displayedPosition = currentTab.getX();
			// busy is set by selectTab and cleared by a touch, so only programmatic selection
			// re-scrolls here.
			if (isBusy()) {
				updateScrollPosition();
			}
		}
	}

	public void setBusy(boolean flag) {
		busy = flag;
	}

	public byte setMaxTabsPerPage(int i) {
		// Compared before clamping: passing 0 when the value is already 5 still returns 1.
		boolean flag = maxTabsPerPage == i;
		if (i <= 0) {
			maxTabsPerPage = 5;
		} else {
			maxTabsPerPage = i;
		}
		return (byte) (flag ? -1 : 1);
	}

	public void setPosition(String s) {
		position = s;
	}

	public boolean isBottomBarVisible() {
		return bottomBarVisible;
	}

	public String getPosition() {
		return position;
	}

	public boolean isTopPosition() {
		// Only the exact string "top" counts as top position.
		return StringUtil.equals(getPosition(), "top");
	}

	public byte selectTab(int i) {
		// Set first so the next findChildAt keeps the selection in view.
		setBusy(true);
		Vector vector = getTabs();
		if (vector != null) {
			int j = vector.size();
			// The unclamped index is compared with selectedIndex, then clamped into 0..size-1.
			if (j > 0 && i != selectedIndex) {
				selectedIndex = i;
				if (i > j - 1) {
					selectedIndex = j - 1;
				} else if (i < 0) {
					selectedIndex = 0;
				}
				TabItem tabitem = (TabItem) vector.elementAt(selectedIndex);
				// With no current tab the target is adopted without a switch and -1 is returned.
				if (currentTab == null) {
					currentTab = tabitem;
					return -1;
				}
				switchTab(tabitem, false, false, false);
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Only separator Paragraphs are returned; the result is null when the scroller is empty.
	 */
	public Vector getPageTabs() {
		int i = 0;
		Vector vector = null;
		if (scroller.entries.size() > 0) {
			vector = new Vector();
		}
		for (; i < scroller.entries.size(); i++) {
			AbstractComponent basecomponent2 = (AbstractComponent) scroller.entries.get(i);
			if (basecomponent2 instanceof Paragraph) {
				vector.add(basecomponent2);
			}
		}

		return vector;
	}

	public Vector getTabs() {
		return entries;
	}

	public boolean isBusy() {
		return busy;
	}

	protected void updateTabColors() {
		if (!isTopPosition()) {
			return;
		}
		int i = 0;
		for (int j = entries.size(); i < j; i++) {
			TabItem tabitem = (TabItem) entries.get(i);
			// A tab keeps its own color only if it has one and colorLocked is set; tab six gets
			// tabColors[0] again.
			if (tabitem.customColor == -1 || !tabitem.colorLocked) {
				int k = i % 5;
				tabitem.customColor = tabColors[k];
			}
		}
	}

	final void startSyncThread() {
		syncThread = new QueueWorker(this);
		syncThread.start();
	}

	/**
	 * Clears the queue and nulls it under its lock, waking the waiting worker. A later
	 * enqueueEvent recreates both.
	 */
	final void stopSyncThread() {
		if (eventQueue == null) {
			return;
		}

		synchronized (eventQueue) {
			try {
				eventQueue.clear();
				syncThread = null;
				eventQueue.notify();
				eventQueue = null;
			} catch (Throwable throwable) {
				MscLogger.logThrowable("disponseSyncThread", throwable);
			}

			return;
		}
	}

	protected void runAnimation()
	{
		currentTab.setInactive(true);
		// Slides displayedPosition toward the queued target tab's x in steps of 16% of the total
		// distance, e.g. a distance of 300 gives steps of 48, snapping once within half a step.
		int startPosition = displayedPosition = currentTab.getX();
		TabItem tabitem = null;
		int target = -1000;
		int stepPercent = 16;
		boolean navigate = false;

		for (boolean scrollAlong = true; displayedPosition != target;)
		{
			// Each pass consumes the head event, so new taps retarget the slide mid-way.
			if (!eventQueue.isEmpty())
			{
				Object aobj[] = (Object[]) eventQueue.get(0);
				tabitem = (TabItem) aobj[0];
				target = tabitem.getX();
				scrollAlong = ((Boolean)aobj[1]).booleanValue();
				navigate = ((Boolean)aobj[2]).booleanValue();
				eventQueue.remove(aobj);
			}
			int distance = Math.abs(target - startPosition);
			int step = (distance * stepPercent) / 100;
			try
			{
				if (displayedPosition < target)
				{
					displayedPosition = displayedPosition + step;
					if (displayedPosition > target || displayedPosition + step / 2 > target)
					{
						displayedPosition = target;
					}
					if (scrollAlong)
					{
						scroller.setScrollOffsetX(step + scroller.getScrollOffsetX());
					}
				}
				else if (displayedPosition > target)
				{
					displayedPosition = displayedPosition - step;
					if (displayedPosition < target || displayedPosition - step / 2 < target)
					{
						displayedPosition = target;
					}
					if (scrollAlong)
					{
						scroller.setScrollOffsetX(scroller.getScrollOffsetX() - step);
					}
				}

				if (displayedPosition == target)
				{
					if (tabitem.equals(pendingTab))
					{
						currentTab = tabitem;
						currentTab.setActive2(true);
						LockEventManager.postEvent(this);
						Thread.sleep(15);
						if (navigate)
						{
							currentTab.navigate();
						}
						return;
					}
					// Target reached but the pending tab changed: keep sliding toward it.
					tabitem = pendingTab;
					target = tabitem.getX();
				}

				LockEventManager.postEvent(this);
				// One repaint per 15 ms frame. Any throwable ends the animation.
				Thread.sleep(15);
			}
			catch (Throwable throwable)
			{
				MscLogger.logException(throwable);
				throwable.printStackTrace();
				break;
			}
		}

	}
	public int getMaxTabsPerPage()
	{
		return maxTabsPerPage;
	}

	public String topLabel = null;

	public String bottomLabel = null;
	public int selectedColor;

	public int tabColor;
	public int tabSpacing;
	public boolean showTabs;
	private int maxTabsPerPage;
	int selectedIndex;
	boolean bottomBarVisible;
	String position;
	ActionItem leftButton;
	ActionItem rightButton;
	Paragraph scroller;
	String caption;

	int insertIndex;
	private boolean busy;
	private int pageIndex;
	private int tabCount;
	int tabWidth;
	RemoteImage tabBackground;

	TabItem currentTab;
	int displayedPosition;
	ArrayList eventQueue;
	Thread syncThread;
	TabItem pendingTab;
	Object pendingItems[];
	/** Skin theme of the bar and the border width and selection colour the top style uses. */
	String theme;
	int borderSize;
	int customColor = -1;
	/** The bar is shown as the native menu (TabItem then takes the scroller's height). */
	boolean useNativeMenu = false;
}

/*
 * Screen-sized view holding a soft key bar (commands) and a body page whose kind and placement
 * depend on what opened it. addItem(MenuEntry) opens an entry's sub menu: siblings are detached,
 * the sub panel is built once, layoutChild places it beside its parent column, and switchItem
 * either makes it the new body or stacks it over the current one. relayout picks one of three
 * layouts from the body's lastFocus: a dropdown under a SelectBox, a popup at a
 * BinaryAttachmentForm's active child, or a right-aligned menu resting on the soft key bar.
 * Touches run through beginTouch, which sets hitPending, then onTouchEnd, which clears it and
 * dispatches one click. Most methods cast body to CalendarDayCell, so they need such a body, and
 * none may run after dispose nulls it.
 */
package com.calvolia.widget;

import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.settings.SettingsStore;

/**
 * Screen-sized panel holding the soft key bar and a menu body, and placing
 * sub menus next to the items that open them.
 */
public class ScreenPanel extends ScreenView {
	protected boolean paused = false;
    /**
     * Given a null event each time setActive runs, before the body is activated.
     */
    private EventHandler pageListener;
    public boolean shownAsPopup = false;
    /**
     * Static, so shared by every panel; when set, refreshSoftKeys resizes and relays out the panel
     * first.
     */
    public static boolean globalFlag = false;
    public boolean useBitmapCache = true;

    /**
     * i goes unchanged to the body's constructor; b1 only chooses which body type is built.
     */
    public ScreenPanel(int i, AbstractComponent b1) {
        super(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        super.setX(0);
        super.setY(0);
        // Field initializers run after the super call, so useBitmapCache is always true at this
        // point and only b1 decides: a BinaryAttachmentForm or SelectBox gets a CalendarDayCell,
        // anything else an ItemGrid.
        if (useBitmapCache && !(b1 instanceof BinaryAttachmentForm) && !(b1 instanceof SelectBox)) {
            body = new ItemGrid(i);
        }
        else body = new CalendarDayCell(i);
        // With primaryLeft set the body hugs the right edge, e.g. screen 480 and body width 240
        // give x 240; otherwise it sits at x 0.
        if (SettingsStore.primaryLeft) {
            this.body.setX(ScreenConfig.screenWidth - this.body.getWidth());
        } else {
            this.body.setX(0);
        }
        // -1 marks that no entry is focused yet.
        this.focusIndex = -1;
        commands = new SoftKeyBar();
        // The soft key bar takes its left and right strings through these two calls.
        commands.fixHttpScheme(Strings.softLeft);
        commands.acceptValue(Strings.softRight);
        setCommandListener(ClickDispatcher.getInstance());
        // Commands are appended before the body, the same order switchItem restores after clearing
        // the children.
        super.appendChild(commands);
        super.appendChild(body);
    }

    /**
     * Every entry gets the same flag b, and relayoutBody(0) re-anchors the body once for the whole
     * batch; body must be a CalendarDayCell for the cast.
     */
    public void addItems(MenuEntry[] items, boolean b) {
        for (int i = 0; i < items.length; i++) {
            ((CalendarDayCell)body).addItem(items[i], b);
        }
        relayoutBody(0);
    }

    /**
     * A null column is ignored; every item below itemCount must be a MenuEntry.
     */
    public static void applyColumnWidth(CalendarDayCell column, int width) {
    	if (column != null) {
    		for (int i = 0; i < column.itemCount; i++) {
    			MenuEntry item = (MenuEntry) column.getItem(i);
    			item.setWidthValue(width);
    		}
    	}
    }

    /**
     * Calls MenuEntry.detachTree on every sibling on both sides of p along previous and next,
     * never on p itself.
     */
    private void detachChildren(MenuEntry p) {
        for (MenuEntry n = (MenuEntry)p.previous; n != null; n = (MenuEntry)n.previous)
            MenuEntry.detachTree(n);
        for (MenuEntry n = (MenuEntry)p.next; n != null; n = (MenuEntry)n.next)
            MenuEntry.detachTree(n);
    }
    
    /**
     * layoutChild runs first so the sub panel is positioned before it is shown. A p with no
     * enclosing container is top level: all children are cleared and the sub panel becomes the
     * body, with commands re-added before it. Otherwise the sub panel is stacked as an extra child
     * over the current body. Either way it takes the container of the current body, read before
     * body is reassigned.
     */
    private void switchItem(MenuEntry p) {
        layoutChild(p);
        if (p.enclosingContainer == null) {
            enclosingContainer = null;
            clearChildren(false);
            p.subPanel.setContainer(((CalendarDayCell)body).getContainer());
            body = p.subPanel;
            appendChild(commands);
            appendChild(body);
            body.setActive(true, false);
        } else {
            super.appendChild(p.subPanel);
            p.subPanel.setActive(true, false);
            p.subPanel.setContainer(((CalendarDayCell)body).getContainer());
        }
    }
    
    private void layoutChild(MenuEntry p) {
        // activeChild is set even when p has no sub panel, in which case it becomes null.
        activeChild = p.subPanel;
        if (p.subPanel != null) {
        	// The default x, the panel's own width, is kept only when p has no enclosing
        	// container.
        	int panelX = getWidth();
            if (p.enclosingContainer != null) {
                // When the parent column is animating, the sub panel's animating flag is cleared
                // and the sub panel opens to the parent's left.
                boolean parentAnimating = ((CalendarDayCell)p.enclosingContainer).animating;
                if (parentAnimating && p.subPanel != null) {
                    p.subPanel.animating = !parentAnimating;
                }
                panelX = p.enclosingContainer.getScreenX();
                if (parentAnimating) {
                    // Left placement ends the sub panel at the parent's left edge plus 1.5 density
                    // units in integer math, clamped to 0; e.g. densityScale 2, parent x 200, sub
                    // width 240 gives 200 - 240 + 3 = -37, so 0.
                    if (p.subPanel != null) panelX -= p.subPanel.getWidth();
                    panelX+= ScreenConfig.densityScale * 3 / 2;
                    if (panelX < 0) panelX = 0;
                }
                else {
                    // Right placement starts at the parent's right edge less the same overlap,
                    // pulled back to stay on screen; e.g. parent x 240, width 240, densityScale 2,
                    // sub width 200 and screen 480 give 477, clamped to 280.
                    panelX+= p.enclosingContainer.getWidth();
                    panelX-= ScreenConfig.densityScale * 3 / 2;
                    if (panelX + p.subPanel.getWidth() > ScreenConfig.screenWidth) {
                        panelX = ScreenConfig.screenWidth - p.subPanel.getWidth();
                    }
                }
            }
            p.subPanel.setX(panelX);
            // roomBelow is the room below the item, less the soft key height while that bar is enabled.
            // roomAbove is the room above it down to the status bar.
            int roomBelow = ScreenConfig.screenHeight - ScreenConfig.fontTextSize - p.getScreenY();
            int roomAbove = p.getScreenY() - ScreenConfig.statusBarHeight;
            if (commands != null) {
            	if (commands.getEnabled()) roomBelow = ScreenConfig.screenHeight - ScreenConfig.fontTextSize - p.getScreenY();
            	else roomBelow = ScreenConfig.screenHeight - p.getScreenY();
            }
            // The top is aligned with the item if the panel fits below it, else the bottom is
            // aligned with the item's bottom; e.g. screen 800, fontTextSize 40, item y 600, height
            // 40, status bar 30 and panel 300: 160 below is too little, 570 above fits, so y is
            // 340.
            int panelHeight = p.subPanel.getHeight();
            if (panelHeight <= roomBelow) {
                p.subPanel.setY(p.getScreenY());
            } else if (panelHeight <= roomAbove) {
                p.subPanel.setY(p.getScreenY() + p.getHeight() - panelHeight);
            }
            else {
                // When neither side fits, the panel sits 2 px under the status bar and may run
                // past the bottom.
                p.subPanel.setY(ScreenConfig.statusBarHeight + 2);
            }
        }
    }

    /**
     * Delegates to the page chosen by findPage, returning null only when findPage does.
     */
    public AbstractComponent resolveFocus(int a) {
    	CalendarDayCell p = findPage();
        if (p != null) return p.resolveFocus(a);
        return null;
    }
    
    // Re-anchors a menu page body to the right edge and resizes to the screen.
	private void updateLayoutBounds() {
        // Exceptions, including a body that fails the cast, are printed rather than propagated, so
        // resizeToScreen still returns.
        try {
            if (((CalendarDayCell)body).lastFocus instanceof MenuPage) {
                body.setX(ScreenConfig.screenWidth - body.getWidth());
                setWidth(ScreenConfig.screenWidth);
                setHeight(ScreenConfig.screenHeight);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
	}
	
    public void setPageListener(EventHandler b) {
        pageListener = b;
    }

    /**
     * lastFocus decides which of relayout's three layouts is used.
     */
    public void setInputHandler(AbstractComponent pageHandler) {
        ((CalendarDayCell)body).lastFocus = pageHandler;
    }

    public void addItem(MenuEntry p, boolean b) {
       ((CalendarDayCell)body).addItem(p,b);
    }

    /** Index of the focused menu entry, -1 while none is. */
    int focusIndex;

    /** Focuses the body's entry at index i (PopupManager opens a popup on its first entry). */
    public void setItemIndex(int i) {
        // focusIndex is stored even when there is no item at i; only a present item becomes the
        // active child.
        focusIndex = i;
        AbstractComponent item = ((CalendarDayCell) body).getItem(i);
        if (item != null) {
            body.activeChild = item;
            item.setActive(true, false);
        }
    }

    /** The listener the body's entries report their clicks to. */
    public void setItemListener(OnLayoutListener listener) {
        ((ItemList) body).setItemListener(listener);
    }
    
    /**
     * Entries without children are ignored.
     */
    public void addItem(MenuEntry p) {
        if (p == null || p.children == null || p.children.size() == 0) {
            return;
        }
        // Siblings are detached before the shown check, so they are dropped even when p's panel is
        // already open.
        detachChildren(p);
        if (p.subPanel == null) {
            // Half the screen width, e.g. 240 on a 480 screen; buildSubPanel runs only on this
            // first creation, later calls reuse the panel.
            p.subPanel = new CalendarDayCell(ScreenConfig.screenWidth / 2);
            activeChild = p.subPanel;
            p.buildSubPanel();
        } else if (p.subPanel.isShown()) return;
        p.subPanel.settleIfNeeded(true);
        switchItem(p);
        p.subPanel.isAboveTop();
        LockEventManager.markRepaint();
    }

    public EventHandler getListener() {
        return pageListener;
    }

    public void setActive(boolean b, boolean b1) {
        // The listener is told first; the body then becomes the active child whatever b is.
        if (getListener() != null) getListener().onEvent(null);
        activeChild = body;
        ((CalendarDayCell)body).setActive(b, b1);
    }

    public boolean clickAt(AbstractComponent target, int x, int y) {
        for (AbstractComponent child = firstChild; child != null; child = child.previous) {
            if (child instanceof CalendarDayCell && (HtmlBuilder.isInBounds(x, y, child) || commands != null && HtmlBuilder.isInBounds(x, y, commands))) {
                return super.clickAt(target, x, y);
            }
        }
        return super.clickAt(target, x, y);
    }

    /**
     * Returns the first CalendarDayCell met walking from lastChild through next, falling back to
     * body, which must then be a CalendarDayCell.
     */
    public CalendarDayCell findPage() {
        for (AbstractComponent b = lastChild; b != null; b = b.next)
            if (b instanceof CalendarDayCell) return (CalendarDayCell) b;
        return (CalendarDayCell)body;
    }

    /**
     * The soft key bar is stretched and placed fontTextSize above the bottom, e.g. y 760 on an 800
     * high screen with fontTextSize 40. relayout runs only with a bar and a CalendarDayCell body;
     * updateLayoutBounds always runs.
     */
    public void resizeToScreen() {
        setWidth(ScreenConfig.screenWidth);
        setHeight(ScreenConfig.screenHeight);
	    if (commands != null) {
            commands.setWidth(ScreenConfig.screenWidth);
            commands.setY(ScreenConfig.screenHeight - ScreenConfig.fontTextSize);
            if (body instanceof CalendarDayCell) relayout();
        }
	    updateLayoutBounds();
	}

	public void refreshSoftKeys() {
		if (globalFlag) resizeToScreen();
		// Sticky frames get the alternate soft key strings; the current frame must be non-null
		// here.
		if (commands != null && FrameManager.getCurrentFrame().isSticky) {
			commands.fixHttpScheme(Strings.softLeftAlt);
			commands.acceptValue(Strings.softRightAlt);
		}
	}

	/**
	 * The width is reset before any branch, and a repaint is flagged after all three.
	 */
	public void relayout() {
        setWidth(ScreenConfig.screenWidth);
        if(((CalendarDayCell)body).lastFocus instanceof SelectBox ){
            layoutScrollPage();
        }
        else if (((CalendarDayCell)body).lastFocus instanceof BinaryAttachmentForm){
            layoutHomePage();
        }
        else {
            // Default menu layout: geometry is reset, layoutMode set to 1, and a body at most half
            // the screen wide or exactly (screenHeight + fontSizeBase) / 2 wide is forced to half
            // width; e.g. 480x800 with fontSizeBase 20 turns widths up to 240 or exactly 410 into
            // 240.
            commands.resetGeometry();
            ((CalendarDayCell)body).layoutMode = 1;
            if (body.getWidth() <= ScreenConfig.screenWidth / 2 ||
                body.getWidth() == (ScreenConfig.screenHeight + ScreenConfig.fontSizeBase) / 2) {
                ((CalendarDayCell)body).width = ScreenConfig.screenWidth / 2;
            }
            // Each entry is relaid out; entries with children also get their sub panel placed and
            // every child's enclosing container set to half the screen width.
            for (MenuEntry p = (MenuEntry)body.firstChild; p != null; p = (MenuEntry)p.previous) {
                p.updateLayout();
                if (p.children != null && p.children.size() != 0) {
                    layoutChild(p);
                    for (int i = 0; i < p.children.size(); i++) {
                        MenuEntry child = (MenuEntry)p.children.get(i);
                        child.updateLayout();
                        if (child.enclosingContainer != null){
                        	child.enclosingContainer.setWidth(ScreenConfig.screenWidth / 2);
                        }
                    }
                }
            }

            setY(0);
            // The body ends up right-aligned with its bottom on the soft key bar; e.g. screen
            // 480x800, fontTextSize 40 and body 240x300 give (240, 460).
            body.setY(ScreenConfig.screenHeight - ScreenConfig.fontTextSize - body.getHeight());
            body.setX(ScreenConfig.screenWidth - body.getWidth());
        }
	    LockEventManager.markRepaint();
	}
	
	public void onTouchEnd(int x, int y) {
        // Acts only after beginTouch set hitPending, clearing it so one press gives at most one
        // click; the walk stops at the first child whose clickAt returns true.
        if (hitPending) {
            hitPending = false;
			for (AbstractComponent child = lastChild; child != null; child = child.next) {
				if (clickAt(child, x, y)) {
					if (activeChild == child) {
						return;
					}
                    return;
				}
			}
			return;
		}
	}

	// Drops the page below its select box, or above it when it does not fit.
	private void layoutScrollPage(){
        if(body instanceof CalendarDayCell){
            CalendarDayCell c = (CalendarDayCell)body;
            if(c.lastFocus instanceof SelectBox ){
                SelectBox s = (SelectBox)c.lastFocus;
                c.setWidth(s.width);
                // setBodyWidth overrides the width set just above.
                setBodyWidth(s.width - 1);

                // Entries are narrowed to the body's width of s.width - 1.
                for(MenuEntry  p = (MenuEntry)c.firstChild; p != null; p = (MenuEntry)p.previous){
                    p.setWidth(s.width - 1);
                }
                int y = s.getScreenY();
                int x = s.getScreenX();
                int pageWidth = c.getWidth();
                // x is clamped so the page ends one pixel inside the right edge, then shifted
                // right by one; e.g. screen 480, page 199, select at x 300 gives 280, then 281.
                if(x + pageWidth > ScreenConfig.screenWidth - 1 ){
                    x = ScreenConfig.screenWidth - 1  - pageWidth;
                }
                x +=1;
                setContentOffset(x);
                // The page first goes just below the select box; a fit state other than 1 moves it
                // above with wrapping on.
                int pageTop = s.getHeight() + y;
                body.setY(pageTop);
                int fi = body.getFitState(body);
                if( fi != 1 ) {
                    body.setY(y - body.getHeight());
                    ((CalendarDayCell)body).setWrapping(true);
                    if(body.getScreenY() + body.getHeight() > body.getInsetBottom() - body.getStep()){
                        body.setY(y - body.getHeight());
                    }
                    // If moving above passes the top inset, the page is pinned 2 px under it.
                    if(body.getScreenY() < body.getInsetTop()){
                        body.setY(body.getInsetTop() + 2);
                    }
                }
            }
        }
	}
	
	// Centres the page on the form's active child, kept within the screen.
	private void layoutHomePage(){
        CalendarDayCell p = (CalendarDayCell)body;
        BinaryAttachmentForm h = ((BinaryAttachmentForm)p.lastFocus);
        // The page's top-left starts at the active child's centre; the form's activeChild must be
        // a BaseComponent.
        BaseComponent active = (BaseComponent) h.activeChild;
        int y = active.getScreenY();
        int cenY = active.getScreenY() + active.getHeight() / 2;
        int x = active.getScreenX();
        int cenx = x + active.getWidth() / 2;
        // A page with no items is left where it is.
        if(p.getItemCount() <= 0){
            return ;
        }
        // On right overflow the page flips to end at the centre, unless that passes the form's x,
        // then it is right-aligned to the screen; e.g. screen 480, active x 300, width 100, page
        // 200 gives 350, then 150.
        if(cenx + p.getWidth() > ScreenConfig.screenWidth){
            if(x + active.getWidth() / 2 - p.getWidth() >h.getX()){
                cenx = cenx -p.getWidth();
            }
            else{
                cenx = ScreenConfig.screenWidth - p.getWidth();
            }
        }
        // The same rule applies vertically against availableHeight plus the status bar, falling
        // back to availableHeight less the page height.
        if(cenY + p.getHeight() > (ScreenConfig.availableHeight + ScreenConfig.statusBarHeight)){
            if(y + active.getHeight() / 2 - p.getHeight() > 0){
                cenY = cenY - p.getHeight();
            }   
            else{
                cenY = ScreenConfig.availableHeight - p.getHeight();
            }
        }
        // A negative x becomes 5; every result then gets the same 1 px shift.
        if(cenx < 0 ) cenx = 5 ;
        cenx += 1;
        p.setX(cenx);
        p.setY(cenY);
	}


	/**
	 * next is saved before each step because the links are cleared inside the loop. The shared
	 * menu, info, quit and close commands are only unlinked, help and option commands are left as
	 * they are, and all other children are disposed and unlinked. Afterwards body and commands are
	 * null, so no layout method may run.
	 */
	public void dispose() {
		if (body != null && body.firstChild != null) {
			AbstractComponent n = body.firstChild;
			AbstractComponent next;
			while (n != null) {
				next = n.previous;
				// Shared frame commands are detached but never disposed
				if ((n == FrameManager.getInstance().menuCommand) || (n == FrameManager.getInstance().infoCommand)
						|| (n == FrameManager.getInstance().quitCommand) || (n == FrameManager.getInstance().closeCommand)) {
					n.next = null;n.previous = null;n.enclosingContainer = null;
				} else if ((n != FrameManager.getInstance().helpCommand) && (n != FrameManager.getInstance().optionCommand)) {
					n.dispose();n.next = null;n.previous = null;n.enclosingContainer = null;
				}
				n = next;
			}
		}
		enclosingContainer = null;body = null;commands = null;
	}

	/**
	 * Children are offered the touch from lastChild through next until one handles it; if none
	 * does and there is no soft key bar or the touch is outside it, the UI event state is reset.
	 */
	public void beginTouch(int x, int y) {
		hitPending = true;
        boolean found = false;
		for (AbstractComponent child = lastChild; child != null; child = child.next) {
			if ( handleTouch(child, x, y)) {
				found = true;
                break;
			}
		}
        if (!found && (commands == null ||(commands != null && !HtmlBuilder.isInBounds(x, y, commands)))) {
            UiManager.resetEventState();
        }
	}

	/**
	 * Counts only the children that are CalendarDayCell instances, such as stacked sub panels.
	 */
	public int countPages() {
        int i = 0;
        for (AbstractComponent b = firstChild; b != null; b = b.previous) {
            if (b instanceof CalendarDayCell) i++;
        }
        return i;
	}

	public void handleKey(int a) {
		super.handleKey(a);
	}

    public void relayoutBody(int scrollX) {
		// Runs only while autoLayout is on and the body has children; the bottom rests on the soft
		// key bar, or on the screen bottom when the bar is disabled.
		if (autoLayout) {
	        int sHeight = ScreenConfig.fontTextSize;
	        if (commands != null && !commands.getEnabled()) sHeight = 0;
	        if (body.lastChild != null) {
	            body.setY(ScreenConfig.screenHeight - sHeight - body.getHeight());
	            // In a FileBrowser frame whose app sets leftPrimary, the app's primaryLeft picks
	            // the edge; otherwise the global setting does.
	            if (FrameManager.getCurrentFrame() != null && FrameManager.getCurrentFrame() instanceof FileBrowser &&
	            		AppManager.currentApp.leftPrimary) {
	            	if (AppManager.currentApp.primaryLeft) body.setX(ScreenConfig.screenWidth - body.getWidth());
	            	else body.setX(0);
	            } else if (SettingsStore.primaryLeft) {
                    body.setX(ScreenConfig.screenWidth - body.getWidth());
                } else body.setX(0);
	        }
		}
	}

    /**
     * Clearing it stops relayoutBody from moving the body.
     */
    public boolean autoLayout = true;

    /**
     * Sets body's x directly; layoutScrollPage uses it to place the dropdown.
     */
    public void setContentOffset(int i) {
        body.setX(i);
    }

    /**
     * Sets the body width.
     */
    public void setBodyWidth(int i) {
        body.setWidth(i);
    }

	public void reset() {
		body.reset();
	}
	
}

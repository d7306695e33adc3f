/*
 * Lays out, paints and handles touches for one menu entry that can hold child entries and show
 * them in a sub panel. setWidthValue and updateLayout shorten the caption into a one-line
 * displayText. paintOverlay draws a grid cell when the parent is an ItemGrid; otherwise it draws a
 * list row whose look depends on state (0 filled colour row, 1 image-backed row with check mark, 2
 * picker wheel row). beginTouch decides whether a touch counts as a click; onTouchEnd then closes
 * sibling panels and adds the entry to the current popup. The static offsets are computed once, at
 * class load, from AppInstance images and are shared by every entry. buildSubPanel fills a
 * CalendarDayCell from children and detachTree closes it again.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadCommandManager;

import java.util.ArrayList;

public class MenuEntry extends BaseComponent implements Bindable {
    /**
     * Panel listing this entry's children; created by buildSubPanel, and reset to null by
     * detachTree once it has been removed from its container.
     */
    public CalendarDayCell subPanel = null;
    /**
     * Child entries. isBlocking, beginTouch and onTouchEnd treat null and an empty list
     * differently. addChild and buildSubPanel assume the list is non-null, so they must not run
     * after dispose.
     */
    public ArrayList children = null;
    public boolean expanded = false;
    /**
     * In a grid cell, draws the arrow image rotated 90 degrees in a strip just right of the cell.
     */
    public boolean hasLeftMark;
    /**
     * In a grid cell, draws the arrow image unrotated in a strip just below the cell.
     */
    public boolean hasBottomMark;
    /**
     * When true, layoutSizes and paintOverlay move the icon and text right by iconOffset;
     * buildSubPanel passes it to every child it adds.
     */
    private boolean alignRight = false;

    private boolean firstDraw = true;

    /**
     * Set by addChild; nothing in this class clears it.
     */
    public boolean childAdded = false;

    public int depth = 0;

    /**
     * In state 1 rows, draws a check mark over the icon, using the focused variant when the row
     * has focus.
     */
    public boolean checked = false;

    //drawing mode used by paintOverlay
    public int state = 0;
    /**
     * Written only by setValue(int), and only while state is 2.
     */
    public int value = 0;

    /**
     * Counter badge, created lazily by initButton. Grid cells paint it only when it exists and all
     * three FrameManager flags are on.
     */
    private TextItem pushButton = null;
    
    /**
     * Width of the digit '9' in the size-16 text style plus 6 pixels. With alignRight set it is
     * the icon shift, and it is added to the text start.
     */
    protected final static int iconOffset = com.calvolia.adapter.ui.GraphicsHelper.getCharWidth(com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0,
                               16), '9') + 6;
    /**
     * Set by beginTouch and dispatchClick. onTouchEnd reads it to decide whether this entry is
     * added to the current popup.
     */
    public boolean clicked = false;

    int scrollX = 0;
    int scrollY = 0;
    
    /**
     * Text style used to measure the caption when wrapping it into displayText, and for the
     * centring offsets below.
     */
    public static Object smallFont = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0,
            8);
    public static Object bigFont = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0,
            16);
    /**
     * Passed to applyTextPaint as the text style for wheel rows that are not the centred
     * selection.
     */
    public static Object bgImage = com.calvolia.adapter.ui.GraphicsHelper.setFontSize(com.calvolia.adapter.ui.GraphicsHelper.createDefaultImage(), 4);
    /**
     * Half of (item background height minus small font size); state 1 rows use it as the text's y
     * offset. Example: background 48 and font 8 give 20.
     */
    public final static int centerOffsetX = (AppInstance.getItemBackground().getHeight()
            - com.calvolia.adapter.ui.GraphicsHelper.getFontSize(smallFont)) >> 1;
    /**
     * The same centring against the wheel row image height. State 2 uses it for unselected rows
     * unless normalBackground supplies a height.
     */
    public final static int centerOffsetY = (AppInstance.getWheelRowImage().getHeight()
            - com.calvolia.adapter.ui.GraphicsHelper.getFontSize(smallFont)) >> 1;
    /**
     * Holds the item background image height. State 1 rows start their text this far right, and
     * setWidthValue takes it off the wrap width for list rows.
     */
    public static int screenWidth = AppInstance.getItemBackground().getHeight();
    /**
     * Icon and check mark anchor in state 1 rows, half of screenWidth on both axes: a 48-pixel
     * background gives 24,24.
     */
    public static int iconX = (screenWidth >> 1);
    public static int iconY = (screenWidth >> 1);
    /**
     * Y offset of the shadow in state 1 rows: background height minus shadow height, e.g. 48 - 6 =
     * 42.
     */
    public static int bottomOffset = screenWidth - AppInstance.getItemShadow().getHeight();

    /**
     * Starts with an empty children list, so a new entry counts as a node with no children yet
     * rather than a leaf. Its width is half the screen.
     */
    public MenuEntry() {
        this.setWidth(ScreenConfig.screenWidth / 2);
        children = new ArrayList();
    }

    /**
     * acceptValue wraps the caption to the width set just before it.
     */
    public MenuEntry(String caption) {
        this();
        this.setWidth(ScreenConfig.screenWidth / 2);
        this.acceptValue(caption);
    }

    /**
     * Recursively closes this item's sub panel and the panels of every item inside it. Siblings
     * are walked from firstChild through previous. Does nothing when there is no sub panel or it
     * is not attached. Every child of the panel must be a MenuEntry, or the cast fails.
     */
    public static void detachTree(final MenuEntry mi) {
        if (mi.subPanel != null && mi.subPanel.enclosingContainer != null) {
            mi.subPanel.enclosingContainer.removeChild(mi.subPanel);

            mi.subPanel.settleIfNeeded(false);
            mi.subPanel.enclosingContainer = null;
            // Each child's own panels are closed before moving on, so nested panels are removed
            // depth-first.
            MenuEntry ite = (MenuEntry) mi.subPanel.firstChild;
            while (ite != null) {
                detachTree(ite);
                ite = (MenuEntry) ite.previous;
            }
            // Cleared last; the next buildSubPanel call then creates a new panel.
            mi.subPanel = null;
        }
    }
    
    /**
     * Closes the sub panels of every entry in this entry's parent container, its own included.
     * Does nothing for an entry with no parent. Every sibling must be a MenuEntry or the cast
     * fails.
     */
    public static void detachChildren(final MenuEntry mi) {
        if (mi.enclosingContainer!=null) {
            AbstractComponent ite=mi.enclosingContainer.firstChild;
            while (ite!=null) {
                detachTree((MenuEntry)ite);
                ite=ite.previous;
            }
        }
    }
    
    /**
     * Builds the counter badge only once; later calls keep the first instance. Its text is
     * replaced with the current count each time a grid cell paints it.
     */
    private void createButton() {
        if (this.pushButton == null) {
            this.pushButton = new TextItem();
            pushButton.minWidth = ScreenConfig.densityScale * 8;
            pushButton.minHeight = ScreenConfig.densityScale * 8;
            this.pushButton.setLayoutMode((byte) 4);
            pushButton.text = Strings.pushLabel;
            pushButton.insets[0] = 16;
            pushButton.insets[1] = 16;
            pushButton.setBorderWidth(0);
            pushButton.setBackgroundPath(ScreenConfig.imageDirectory + "push.png");
            pushButton.setFont(com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 4));
            pushButton.setTextColor(0x00ffffff);
            pushButton.fitWidthToLines();
            pushButton.fitHeight();
            pushButton.fitHeightToContent();
            pushButton.fitWidth();
        }
    }

    /**
     * Returns -1 and changes nothing for null or an unchanged caption, so an equal caption does
     * not rewrap or touch the frame. Otherwise it stores the caption, rewraps displayText at the
     * current width and returns 0.
     */
    @Override
    public byte acceptValue(String value) {
        if (value == null || value.equals(caption)) {
            return -1;
        }

        this.caption = value;

        setWidthValue(width);

        // When the current frame is a HighlightContainer, its caption attribute is kept in step
        // with this entry's caption.
        if (UiManager.getCurrentFrame() instanceof HighlightContainer) {
            UiManager.getCurrentFrame().setAttribute("caption", value);
        }

        return 0;
    }

    /**
     * Delegates to startPrefetch with isHit and this entry's enabled flag, url and title;
     * currentPage is not passed on.
     */
    @Override
    public boolean filterEvent(boolean isHit, Page currentPage) {
        return startPrefetch(isHit, enabled, url, title);
    }

    /**
     * Returns true only for an entry with at least one child, and first closes its sub panel if
     * that panel is shown. Leaves and entries with an empty list return false with no side effect.
     */
    @Override
    public boolean isBlocking() {
        if (this.children == null) { //menu leaf item
            return false;
        } else if (this.children.size() == 0) { //menu lazy node
            return false;
        }
        if (this.subPanel != null && this.subPanel.isShown()) {
            detachTree(this);
        }
        return true;
    }

    @Override
    public Object getValue() {
        return data;
    }

    @Override
    public String getDataType() {
        return "txt";
    }

    /**
     * Decorates the entry, then sets clicked. Leaves get false. An empty node closes its siblings'
     * panels and gets true. A node with children gets true, unless its panel is already shown;
     * then the siblings' panels are closed and clicked stays false.
     */
    @Override
    public void beginTouch(int pageX, int pageY) {
        clicked = false;
        setDecorated(true);
        if (this.children != null) {
            if (this.children.size() == 0) {
                detachChildren(this);
                clicked = true;
            } else {
                 clicked=true;
                 if (this.subPanel!=null && this.subPanel.isShown()) {
                     detachChildren(this);
                     clicked=false;
                 }
            }
        }
    }

    /**
     * Paints the whole entry. focused is recomputed from the parent's focus on every call, so it
     * carries nothing over between paints.
     */
    @Override
    public void paintOverlay(Object g) {
        if (this.enclosingContainer instanceof ItemGrid) {
            //paint arrows
            int x = this.getScreenX();
            int y = this.getScreenY();
            int h = this.getHeight();
            int fw = this.getWidth();

            RemoteImage arrow = AppInstance.getArrowImage();

            if (this.hasLeftMark) {
                // The clip is a strip as wide as the arrow's height, just right of the cell, which
                // fits the arrow once rotated by 90 degrees.
                com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g, x + fw, y, arrow.getHeight(), h);
                com.calvolia.adapter.ui.GraphicsHelper.drawRotatedImage(g,
                        arrow.getImage(), 0, 0,
                        arrow.getWidth(), arrow.getHeight(), 90,
                x + fw, y , 0);
                com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);
            }
            

            if (this.hasBottomMark) {
                com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g, x, y + h, fw,
                        arrow.getHeight());
                com.calvolia.adapter.ui.GraphicsHelper.drawRotatedImage(g,
                        arrow.getImage(), 0, 0, arrow.getWidth(), arrow.getHeight(), 0, x,
                        y + h, 0);
                com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);
            }

            // A grid cell shows focus only while UiManager.suppressScroll is set; decoration from
            // beginTouch also shows the highlight.
            if (this.isEnabledFlag() && this.isFocusedInParent()
                    && UiManager.suppressScroll == true) {
                focused = true;
            } else {
                focused = false;

            }
            
            if (focused||this.isDecorated()) {
                com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g, x, y, fw, h);

                RemoteImage prgImg = AppInstance.getHighlightImage();

                // The highlight image is centred: a 100x80 cell and a 60x40 image place it at
                // x+20, y+20.
                com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, prgImg.getImage(),
                        x + (fw - prgImg.getWidth()) / 2,
                        y + (h - prgImg.getHeight()) / 2,
                        0);

                com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);
                com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, 0, paint);
            }else
            {
                 com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, 0x333333, paint);
            }

            // Centred on both axes using the parent grid's font metrics; fw 100 and text width 40
            // give x+30.
            com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, this.displayText, x
                    + (fw - com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(((ItemGrid) this.enclosingContainer).font,
                                      this.displayText, paint)) / 2,
                    y
                            + (h - com.calvolia.adapter.ui.GraphicsHelper.getFontSize(((ItemGrid) this.enclosingContainer).font)) / 2,
                            51, paint);
            
            //paint counter
            if (FrameManager.preloadEnabled && 
                FrameManager.pendingEnabled && 
                FrameManager.debugEnabled &&
                this.pushButton != null) {
                // The badge shows the download task count (0 when there is no download core) plus
                // unread info-center messages. It is drawn only when the sum is positive, at the
                // cell's top-right corner.
                int counter = (DownloadCommandManager.getInstance().core != null) ?
                              DownloadCommandManager.getInstance().core.getTaskCount() :
                              0;
                if (counter + InfoCenterScreen.unreadCount > 0) {
                    this.pushButton.setText(String.valueOf(counter + InfoCenterScreen.unreadCount));
                    this.pushButton.setXWithOffset(x + fw - this.pushButton.getOuterWidth());
                    this.pushButton.setYWithOffset(y);
                    this.pushButton.paintContent(g);
                }
            }
            
        } else {
            int x = this.getScreenX();
            int y = this.getScreenY();
            int h = this.getHeight();
            int fw = this.getWidth();

            // Unlike grid cells, list rows ignore suppressScroll when deciding focus.
            if (this.isEnabledFlag() && this.isFocusedInParent()) {
                focused = true;
            } else {
                focused = false;
            }

            // The parent must be a CalendarDayCell here, because its counter and iconShift,
            // set by layoutSizes, place the icon and the text.
            if (this.state == 0) {
                //draw background
                if (focused) {
                    // Each case fills the row and then sets the text colour used for the label
                    // below.
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.focusBgColor, paint);
                    com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x, y, fw, h,paint);
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.focusTextColor, paint);
                } else if (!this.isVisibleFlag()) {
                    // An entry whose visible flag is off is still painted, with the inactive
                    // colours.
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.inactiveBgColor, paint);
                    com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x, y, fw, h,paint);
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.inactiveTextColor, paint);
                } else {
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.normalBgColor, paint);
                    com.calvolia.adapter.ui.GraphicsHelper.fillRect(g, x, y, fw, h,paint);
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.normalTextColor, paint);
                }
                //clip to item width
                com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g, x, y, this.enclosingContainer.getWidth(),h);

                //draw icon
                if (icon != null) {
                    // alignRight moves the h-by-h icon clip right by iconOffset. The draw position
                    // below does not change, but layoutSizes sets the parent's iconShift to
                    // iconOffset in that case, which moves the icon into the clip.
                    if (alignRight) {
                        com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g,
                                x + iconOffset,
                                y, h, h);
                    } else {
                        com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g, x, y, h, h);
                    }
                    // Icon x is x + h/2 + iconShift. Example: h 40 and iconShift 2 give
                    // x + 22.
                    com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, icon.getImage(),
                            x
                            + h
                            / 2 + ((CalendarDayCell) this.enclosingContainer).iconShift,
                            y
                            + (this.getHeight()
                            / 2), 17);
                    com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);
                }

                if (firstDraw) {
                    firstDraw = false;
                }

                //draw text label
                com.calvolia.adapter.ui.GraphicsHelper.applyTextPaint(g, font, paint);
                // Text x is centred when textAlign is 1 (fw 200 and text width 80 give x+60);
                // otherwise it is the parent's counter plus 10 (counter 42 gives x+52).
                com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, this.displayText,
                        x
                        + (textAlign == 1 ? (fw - com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(font, this.displayText, paint)) / 2 : ((CalendarDayCell) this.enclosingContainer).counter + 10),
                        y
                        + ScreenConfig.itemTextTop,
                        51, paint);

                //end clip
                com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);

                //draw splitter
                com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.separatorColor, paint);
                // Drawn after the clip is restored, so the separator spans the full row width on
                // its last pixel line.
                com.calvolia.adapter.ui.GraphicsHelper.drawLineSegment(g, x, y + h - 1, fw + x,
                        y + h - 1,
                        paint);
            } else if (this.state == 1) {
                // True when the plain item background was drawn; only then is the shadow added.
                boolean paintNormalBG = false;
                //draw background
                
                com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.textColor, paint);
                
                // The pressed look needs both focus and decoration.
                if (focused && this.isDecorated()) {
                    com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.highlightTextColor, paint);
                    Renderer.drawStretched(g,
                                          AppInstance.getPressedBackground().getImage(), x, y,
                                          fw, h);
                    com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, AppInstance.getItemIcon().getImage(),
                            x + iconX, y + iconY, 17);
                } else if (focused) {
                    // Here decoration is already known to be off, so only suppressScroll chooses:
                    // plain background while it is off, focused background while it is on.
                    if (!UiManager.suppressScroll && !this.isDecorated())
                    {
                        paintNormalBG = true;
                        Renderer.drawStretched(g,
                                              AppInstance.getItemBackground().getImage(), x, y,
                                              fw, h);
                        com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, AppInstance.getItemIcon().getImage(),
                                x + iconX,
                                y + iconY,
                                17);
                    } else {
                        com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.highlightTextColor, paint);
                        Renderer.drawStretched(g,
                                              AppInstance.getFocusedBackground().getImage(), x, y,
                                              fw, h);
                        com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, AppInstance.getFocusedIcon().getImage(),
                                x + iconX,
                                y + iconY,
                                17);
                    }

                } else {
                    paintNormalBG = true;
                    Renderer.drawStretched(g,
                                          AppInstance.getItemBackground().getImage(), x, y,
                                          fw, h);
                    com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, AppInstance.getItemIcon().getImage(),
                            x + iconX, y + iconY, 17);
                }
                if (checked) {
                    if (focused) {
                        com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
                                AppInstance.getFocusedCheckMark().getImage(), x + iconX,
                                y + iconY, 17);
                    } else {
                        com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
                                AppInstance.getCheckMark().getImage(), x + iconX,
                                y + iconY, 17);
                    }
                }

                if (paintNormalBG) {
                    Renderer.drawStretched(g,
                                          AppInstance.getItemShadow().getImage(),
                                          x, y + bottomOffset, fw, h);
                    
                }

                //draw string
                com.calvolia.adapter.ui.GraphicsHelper.applyTextPaint(g, font, paint);
                // Text starts screenWidth pixels (the background height) right of x, past the icon
                // area, and centerOffsetX pixels down.
                com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, this.displayText,
                        x + screenWidth, y + MenuEntry.centerOffsetX,
                        51, paint);
            }else if (this.state == 2) {
                // Shift binds looser than minus, so x_beg is (w - wheel width) / 2: w 200 and
                // wheel width 120 give 40, which centres the wheel.
                int w = fw;
                int x_beg = w - AppInstance.getWheelImage().getWidth() >> 1;

                int smallOffset = centerOffsetY;
                // The same precedence applies: (wheel row height - big font size) / 2.
                int y_off = AppInstance.getWheelRowImage().getHeight()
                        - com.calvolia.adapter.ui.GraphicsHelper.getFontSize(bigFont) >> 1;
                // A normalBackground with positive height replaces the wheel row height in both
                // offsets.
                if (normalBackground != null && normalBackground.getHeight() > 0) {
                    int bgHeight = normalBackground.getHeight();
                    smallOffset = bgHeight - com.calvolia.adapter.ui.GraphicsHelper.getFontSize(smallFont) >> 1;
                    y_off = bgHeight - com.calvolia.adapter.ui.GraphicsHelper.getFontSize(bigFont) >> 1;
                }
                
                int color = Constants.textColor;
                
                Object f = bgImage;
                // Only the row at the centre index of a settled, motionless, undecorated
                // CalendarDayCell gets the big font and selected colour. With h 40 and centerIndex
                // 2, that is the row at y 80. Every other row uses bgImage, the normal colour and
                // the small offset.
                if (this.enclosingContainer instanceof CalendarDayCell) {
                    if (((CalendarDayCell) this.enclosingContainer).velocity == 0 &&
                            ((CalendarDayCell) this.enclosingContainer).settled &&
                            !((CalendarDayCell) this.enclosingContainer).isDecorated() &&
                            (this.getY() == h * DateTimePicker.centerIndex)
                            ) {
                        f = bigFont;
                        color = Constants.selectedTextColor;
                        x_beg = w - AppInstance.getWheelImage().getWidth() >> 1;
                    } else {
                        f = bgImage;
                        color = Constants.textColor;
                        y_off = smallOffset;
                    }
                } else {
                    f = bgImage;
                    color = Constants.textColor;
                    y_off = smallOffset;
                }

                com.calvolia.adapter.ui.GraphicsHelper.applyTextPaint(g, f,
                                       paint);
                com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, color, paint);
                // State 2 draws the full caption, not the wrapped displayText.
                com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g,
                        caption,
                        x + x_beg, y + y_off,49,
                        paint);
            }
        }
    }

    /**
     * Sets the parent's counter (text x) and iconShift (icon shift). Icon-less items without
     * referenceLayout2, and panels hosted by BinaryAttachmentForm, reserve no icon square.
     * Example: densityScale 2 and height 40 give counter 42 and iconShift 2.
     */
    public void layoutSizes(boolean containerWidth,
                            boolean referenceLayout2)
    {
        // The parent must be a CalendarDayCell or null; null returns without changing anything.
        // containerWidth is never read.
        CalendarDayCell container = (CalendarDayCell) this.enclosingContainer;
        if (container == null) {
            return;
        }
        // In the no-icon cases, counter and iconShift get the same base value: densityScale (2
        // when it is 2), or iconOffset with alignRight.
        if (((icon == null) && (referenceLayout2 == false)) || (this.enclosingContainer == null) || (((CalendarDayCell) this.enclosingContainer).lastFocus instanceof BinaryAttachmentForm)) { //stand-alone menu
            if (this.alignRight) {
                container.counter = container.iconShift = iconOffset;
            } else {
                container.counter = container.iconShift = ScreenConfig.densityScale * 1;
            }
        } else {
            if (this.alignRight) {
                // Example with alignRight: height 40 and iconOffset 15 give counter 55 and
                // iconShift 15.
                container.counter = getHeight() + iconOffset;
                container.iconShift = iconOffset;
            } else {
                container.counter = getHeight() +
                          (ScreenConfig.densityScale * 1);
                container.iconShift = ScreenConfig.densityScale * 1;
            }
        }
    }

    @Override
    public void dispatchClick(int x, int y, int button) {
        // Forcing clicked makes onTouchEnd add this entry to the current popup when its state is
        // not 1 and it has children. The listener is notified afterwards.
        clicked = true;
        onTouchEnd(0, 0);
        if (this.clickListener != null) {
             this.clickListener.componentClick(this, x, y, button);
        }
    }

    /**
     * Appends with no duplicate check; buildSubPanel adds the children to the panel in this order.
     */
    public void addChild(MenuEntry mi) {
        this.children.add(mi);
        this.childAdded = true;
    }

    // (no base class declares setData)
    public void setData(Object data) {
        // The argument must be a String or null; any other type throws ClassCastException.
        this.data = (String) data;
    }

    @Override
    public void scrollTo(int x, int y) {
        // x and y are ignored. With a container, this hides the current popup and dialog, calls
        // vibrate(-1), then reports this entry's screen position plus downX and downY to the
        // container.
        if (this.getContainer() != null) {
        	PopupManager.hideCurrent();
        	DialogManager.closeCurrent();
            com.calvolia.adapter.ui.GraphicsHelper.vibrate( -1);
    	    this.getContainer().onPositionChanged(this.getScreenX() +
                downX,
    	        this.getScreenY() +
                downY);
        }

    }

    @Override
    public void setValue(Object v) {
        
    }

    @Override
    public void refresh() {
        
    }

    /**
     * Acts only on entries whose state is not 1 and that have at least one child. When clicked is
     * set, it closes sibling panels and adds this entry to PopupManager.currentPopup.
     */
    @Override
    public void onTouchEnd(int x, int y) {
        if (this.state != 1 && this.children != null && this.children.size() != 0) {
            if (this.children.size() == 0 && !clicked) {
                detachChildren(this);
            } else if (clicked) {
                detachChildren(this);
                PopupManager.currentPopup.addItem(this);
            }
        }
    }

    @Override
    public boolean isVisibleIn(Object p2d) {
        return true;
    }

    /**
     * After this, children is null, so the entry behaves as a leaf and addChild or buildSubPanel
     * must not be called.
     */
    @Override
    public void dispose() {
        super.dispose();

        this.children = null;
    }

    public void setAlignRight(boolean alignRight2) {
        alignRight = alignRight2;
    }

    /** Horizontal placement of the text in a list row: 1 centres it, anything else starts it after the icon. */
    private int textAlign = 0;

    public void setTextAlign(int align) {
        textAlign = align;
    }

    /**
     * List-row parents take screenWidth pixels off the wrap width; grid parents, or no parent,
     * keep the full width. Example: width 240 and a 48-pixel background wrap at 192.
     */
    @Override
    public void setWidthValue(int iM) {
        super.setWidthValue(iM);
        if ((enclosingContainer != null) && !(enclosingContainer instanceof ItemGrid)) {
            displayText = TextWrapper.create().firstLine(this.caption,
                    iM -
                       screenWidth,
                    smallFont,false, paint);
        } else {
            displayText = TextWrapper.create().firstLine(this.caption,
                    iM, smallFont,false, paint);
        }
    }
    
    public void setState(int s) {
        this.state = s;
    }
    
    /**
     * Ignored unless state is 2.
     */
    public void setValue(int v) {
        if (this.state == 2) {
            value = v;
        }
    }

    /**
     * Calls onTouchEnd every time it is asked, so a clicked node can be added to the popup from
     * here. The result is true in all cases.
     */
    @Override
    public boolean isTransparent() {
    	this.onTouchEnd(0,0);
        return true;
    }

    public void initButton() {
        this.createButton();
    }

    /**
     * Wraps at width minus the parent's counter minus 10 on each side: width 240 and counter 42
     * give 178. Widths at or below half the screen snap to exactly half; wider ones take the
     * parent's width when there is a parent.
     */
    public void updateLayout() {
        if ((enclosingContainer != null) && !(enclosingContainer instanceof ItemGrid)) {
            displayText = TextWrapper.create().firstLine(this.caption,
                    this.getWidth() -
                    ((CalendarDayCell) this.enclosingContainer).counter -
                    10 -
                    10,
                    com.calvolia.adapter.ui.GraphicsHelper.createDefaultImage(),false, paint);
        }
        
        //update width
        if (this.width <= ScreenConfig.screenWidth / 2) {
            this.width = ScreenConfig.screenWidth / 2;
        } else {
            if (this.enclosingContainer != null) {
                this.setWidth(this.enclosingContainer.getWidth());
            }
        }
    }

    /** The option value (HtmlBuilder sets it from the value attribute). */
    private String data;
    /** Shortcut digit shown before the caption; -1 when the item has none. */
    public int shortcutNumber = -1;
    private int captionPadding;

    public String getCaption() {
        return caption;
    }

    /** The soft keys and title bar show an item by its text: the caption unless a text was set. */
    @Override
    public String getText() {
        return (text == null || text.length() == 0) ? caption : text;
    }

    /** Sets the caption and wraps it again at the current width, as acceptValue does. */
    public byte setCaption(String text) {
        return acceptValue(text);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Space kept free on each side of the caption in a grid cell. */
    public void setCaptionPadding(int padding) {
        captionPadding = padding;
    }

    /**
     * Example: width 100 and padding 8 give 84; the result goes negative when the padding is more
     * than half the width.
     */
    public int getCaptionWidth() {
        return getWidth() - captionPadding * 2;
    }

    /** The form name this item submits under. */
    public String getDisplayText() {
        return getName();
    }

    /**
     * Each call adds all children to the panel, whether it is new or reused. A new panel is half
     * the screen wide, and alignRight is passed to every child added.
     */
    public void buildSubPanel() {
        if (this.subPanel == null) {
            this.subPanel = new CalendarDayCell(ScreenConfig.screenWidth / 2);
        }
        for (int i = 0; i < children.size(); i++) {
            this.subPanel.addItem((MenuEntry)
                            children.get(i),
                            alignRight);
        }
    }
}

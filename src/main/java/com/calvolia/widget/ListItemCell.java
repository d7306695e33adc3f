/*
 * A list row widget that places optional parts along one line: edit button, checkbox, left icon,
 * content paragraph, arrow, badge prompt, right icon and delete button. relayoutChildren fills
 * from the inner left edge and from the inner right edge, gives the content paragraph the width
 * left over, then centres every child vertically. Each placed part goes through updateFocus, which
 * grows the row's height to its tallest part and appends the part as a child. beginTouch records
 * where a touch starts, and onTouchEnd uses that to choose between a swipe, a checkbox toggle, the
 * edit or delete buttons, or navigation to targetName. initIcons has to run before painting,
 * because paintOverlay reads the arrow items' content without null checks.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.css.CssUtils;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.SettingsStore;

/**
 * The cell is its own click listener: the constructor registers this, and getListener returns
 * this.
 */
public class ListItemCell extends WidgetContainer implements Bindable, ComponentClickListener, LinkHolder {
    /**
     * All sizes are multiplied by ScreenConfig.densityScale, so with a scale of 2 RIGHT_MARGIN is
     * 14 and PROMPT_SIZE is 16. setLeftIcon and setRightIcon use the *_X constants as top margins.
     */
    static final int RIGHT_MARGIN = 7 * ScreenConfig.densityScale;
    static final int ICON_SIZE = 6 * ScreenConfig.densityScale;
    static final int LEFT_ICON_X = 7 * ScreenConfig.densityScale;
    static final int RIGHT_ICON_X = 7 * ScreenConfig.densityScale;
    static final int SMALL_ICON_SIZE = 6 * ScreenConfig.densityScale;
    static final int LEFT_ICON_Y = 7 * ScreenConfig.densityScale;
    static final int RIGHT_ICON_Y = 7 * ScreenConfig.densityScale;
    static final int PROMPT_SIZE = 8 * ScreenConfig.densityScale;
    public static final int CELL_PADDING = 5 * ScreenConfig.densityScale;
    /**
     * relayoutChildren sets this to the delete button's full outer width outside edit mode.
     * paintOverlay clips the delete button to its outer width minus this value, so at full width
     * nothing of the button shows.
     */
    public int deleteWidth;
    /**
     * The checkbox is laid out only while this is true, even when checkBox exists.
     */
    public boolean showCheckbox;
    /**
     * The arrow is laid out only while this is true.
     */
    public boolean showArrow;
    public ActionItem editButton;
    public ActionItem deleteButton;
    public TextItem checkBox;
    /**
     * Created on first use by updatePrompt and shown as a count badge by updateNativeBadge.
     */
    public TextItem promptLabel;
    public ActionItem leftIcon;
    public ActionItem rightIcon;
    public ActionItem arrowIcon;
    /**
     * Holds the light arrow image. paintOverlay copies it into arrowIcon when the row is
     * decorated, focused and shouldAnimate is set.
     */
    public ActionItem arrowWhiteIcon;
    /**
     * Holds the default arrow image, which paintOverlay copies back into arrowIcon in every other
     * non-highlight case.
     */
    public ActionItem arrowDarkIcon;
    public Paragraph contentView;
    /**
     * isTrueValue runs this as script source. It is tried before imageData.
     */
    public String imageUrl;
    public Object imageData;
    /**
     * The navigation target for a tap. The values "native:MessageCenter" and
     * "native:DownloadManager" also select a badge source in updateNativeBadge.
     */
    public String targetName;
    /**
     * Set by setTarget and handed to the request's setTarget when a tap navigates.
     */
    public String url;
    /**
     * Set by setAction. It is passed to startPrefetch and, when it is a no-cache directive, copied
     * into an HTTP request's cacheControl.
     */
    public String title;
    /**
     * Backs both isActive and setActive.
     */
    public boolean expanded;
    /**
     * Set by setValue. refresh calls equals on it, so refresh needs this to be non-null; the
     * constructor leaves it null.
     */
    private String value;
    /**
     * The tallest outer height among parts passed to updateFocus. setWidthValue zeroes it so the
     * next layout measures again.
     */
    public int maxCellHeight;
    public int extraHeight;
    public int lineOffset;
    private boolean checked;
    /**
     * Starts as text style (0,0,4) and is replaced by style (0,0,0) in initIcons. It measures the
     * delete label, the badge and the overlay text.
     */
    private Object font;
    /**
     * Together with isDecorated, it chooses the light arrow and the flag that applyFlagToPanel
     * pushes into content links.
     */
    public boolean shouldAnimate;
    /**
     * The image stretched across the bottom dividerHeight pixels of the row when showDivider is
     * set.
     */
    public RemoteImage background;
    /**
     * Passed straight through to RemoteImage.drawImage when the edit state image is drawn.
     */
    public int iconSpacing;
    public boolean showDivider;
    private String primaryText;
    private boolean leftIconVisible;
    private boolean rightIconVisible;
    private String secondaryText;
    public int dividerHeight;
    /**
     * In edit mode, setWidthValue shifts children right, the delete button can be hit, and both
     * onPress and tap navigation are blocked.
     */
    public boolean editing;
    /**
     * While true, onTouchEnd ignores horizontal swipes, and onPress fires even after a long
     * horizontal move.
     */
    public boolean locked2;
    /**
     * touchX is the x where the touch began. touchY is the row's own screen Y at that moment, not
     * the finger's. A later getScreenY compared with it shows how far the list scrolled during the
     * gesture.
     */
    int touchX;
    int touchY;
    final int swipeThreshold;
    /**
     * Set true by startSlideIn and false by startSlideOut, before each starts its animation
     * object.
     */
    boolean busy;
    public int swipeStep;
    public int gapSize;

    /**
     * onTouchEnd always calls this together with startOpenAnimation. The two animation objects
     * start one after the other, and neither waits for the other.
     */
    private void startCloseAnimation() {
        new DeleteShrinkThread(this).start();
    }

    private void startOpenAnimation() {
        new FadeInThread(this).start();
    }

    /**
     * Walks one container depth-first. Nested TextContainers recurse, LinkComponents receive the
     * flag, and other children are skipped. A null container does nothing.
     */
    private static void applyFlagToContainer(TextContainer item, boolean value) {
        if (item != null) {
            int count = item.children.size();

            for (int index = 0; index < count; ++index) {
                StyledView child = (StyledView) item.children.get(index);
                if (child instanceof TextContainer) {
                    applyFlagToContainer((TextContainer) child, value);
                } else if (child instanceof LinkComponent) {
                    applyFlagToItem((LinkComponent) child, value);
                }
            }
        }
    }

    /**
     * Walks a paragraph's entries, recursing into nested paragraphs and containers, so every
     * reachable link gets the flag. A null panel or null entry list does nothing.
     */
    static void applyFlagToPanel(Paragraph panel, boolean value) {
        if (panel != null && panel.entries != null) {
            int count = panel.entries.size();

            for (int index = 0; index < count; ++index) {
                Object entry = panel.entries.elementAt(index);
                if (entry instanceof Paragraph) {
                    applyFlagToPanel((Paragraph) entry, value);
                } else if (entry instanceof TextContainer) {
                    applyFlagToContainer((TextContainer) entry, value);
                } else if (entry instanceof LinkComponent) {
                    applyFlagToItem((LinkComponent) entry, value);
                }
            }
        }
    }

    /**
     * Only links of kind 0 or 3 are changed; all other kinds keep their flag.
     */
    private static void applyFlagToItem(LinkComponent item, boolean value) {
        if (item != null && (item.kind == 0 || item.kind == 3)) {
            item.setEnabledFlag2(value);
        }
    }

    private void onText(String text) {
    }

    /**
     * Returns the right icon's target, or null when no right icon was ever created.
     */
    public String getRightIconText() {
        return this.rightIcon != null ? this.rightIcon.targetName : null;
    }

    /**
     * Returns "" rather than null when no badge exists yet.
     */
    public String getPromptText() {
        return this.promptLabel != null ? this.promptLabel.text : "";
    }

    public void startLoadAnimation() {
        new DeleteGrowThread(this).start();
    }

    /**
     * Only inside a ChoiceGroup: clears the frame's layer2 and the group's selection that bindHost
     * set. Elsewhere it does nothing.
     */
    public void unbindHost() {
        if (enclosingContainer instanceof ChoiceGroup) {
            UiManager.getCurrentFrame().layer2 = null;
            ((ChoiceGroup) enclosingContainer).selectedItem = null;
        }

    }

    /**
     * Makes this row the group's selected item and puts the group into the current frame's layer2.
     * This is undone by unbindHost.
     */
    public void bindHost() {
        if (enclosingContainer instanceof ChoiceGroup) {
            ((ChoiceGroup) enclosingContainer).selectedItem = this;
            UiManager.getCurrentFrame().layer2 = ((ChoiceGroup) enclosingContainer);
        }
    }

    public void startRelease() {
        new FadeOutThread(this).start();
    }

    /**
     * Outside a ChoiceGroup a row always counts as active. Inside one, the answer comes from the
     * group's isTailOverscroll.
     */
    public boolean isActive2() {
        return enclosingContainer instanceof ChoiceGroup ? ((ChoiceGroup) enclosingContainer).isTailOverscroll() : true;
    }

    public void startSlideIn() {
        busy = true;
        new CellShiftThread(this).start();
    }

    public void startSlideOut() {
        busy = false;
        new ScrollAnimationThread(this).start();
    }

    /**
     * Runs imageUrl as a script, or else imageData as a call wrapper, against the current frame.
     * Only a result whose string form is exactly "false" gives false, so a Boolean.FALSE result
     * gives false and a row with neither script gives "" and so true.
     */
    public boolean isTrueValue() {
        String execRet = "";
        if (!StringUtil.isEmpty((Object) imageUrl)) {
            execRet = String.valueOf(ScriptBridge.executeScript(imageUrl, UiManager.getCurrentFrame().handle));
        } else if (!StringUtil.isEmpty(imageData)) {
            execRet = String.valueOf(ScriptBridge.createCallWrapper(imageData, UiManager.getCurrentFrame().handle, null));
        }

        return !execRet.equals("false");
    }

    /**
     * For the two native targets, shows the current count in the badge, using badge type 0 for
     * messages and 1 for downloads. A zero count hides an existing badge but does not create one.
     * Other targets are left alone.
     */
    public void updateNativeBadge() {
        if ("native:MessageCenter".equals(targetName)) {
            if (InfoCenterScreen.unreadCount > 0) {
                updatePrompt(String.valueOf(InfoCenterScreen.unreadCount), 0);
                promptLabel.setShown(true);
            } else if (this.promptLabel != null) {
                this.promptLabel.setShown(false);
            }
        } else if ("native:DownloadManager".equals(targetName) && DownloadCommandManager.getInstance().core != null) {
            int count = DownloadCommandManager.getInstance().core.getTaskCount();
            if (count > 0) {
                updatePrompt(String.valueOf(count), 1);
                promptLabel.setShown(true);
            } else if (promptLabel != null) {
                promptLabel.setShown(false);
            }
        }
    }

    /**
     * Returns 1 after adding and re-laying out the content at its current width. Returns -1 when
     * there is no content paragraph, in which case the element is dropped.
     */
    public byte addContentItem(Object source, StyledView element) {
        int modifyCount = -1;
        if (contentView != null) {
            contentView.addPart(source, element);
            contentView.layout(contentView.getWidth());
            modifyCount = 1;
        }

        return (byte) modifyCount;
    }

    /**
     * Returns 1 only when the text changes, and -1 for null or an unchanged value. The equals call
     * needs primaryText to be non-null, which the constructor ensures by starting it at "". A value
     * ending in "%" marks the left icon for percentage sizing.
     */
    public byte acceptValue(String value) {
        int modifyCount = -1;
        if (value != null) {
            if (!primaryText.equals(value)) {
                modifyCount = 1;
            }

            // For example, "40%" sets leftIconVisible, and relayoutChildren then sizes the left
            // icon to 40 percent of the shorter screen side, read from primaryText.
            setLeftIconVisible(fixHttpScheme(value));
            this.primaryText = value;
        }

        return (byte) modifyCount;
    }

    /**
     * Creates and styles the badge on first call. Index -1 skips registering it as a UiManager
     * listener. Empty or null text hides the badge. Returns 1 for null or changed text and -1 for
     * the same text, so "3" over "3" gives -1.
     */
    public byte updatePrompt(String value, int index) {
        if (promptLabel == null) {
            promptLabel = new OwnedView(this);
            promptLabel.setMode((byte) 4);
            promptLabel.caption = Strings.badgeCaption;
            promptLabel.minSize[0] = 8 * ScreenConfig.densityScale;
            promptLabel.minSize[1] = 8 * ScreenConfig.densityScale;
            promptLabel.setBackgroundImage(ScreenConfig.imageDirectory + "push.png");
            promptLabel.setFont(font);
            promptLabel.setMarginAll(0);
            promptLabel.setPaddingAll(PROMPT_SIZE);
            promptLabel.setTextColor(16777215);
            promptLabel.setFocusTextColor(16777215);
            promptLabel.setPressedTextColor(16777215);
        }

        promptLabel.setBadgeType(index);
        if (index != -1) {
            UiManager.getInstance().addListener(promptLabel);
        }

        if (StringUtil.isEmpty((Object) value)) {
            promptLabel.setShown(false);
        } else {
            promptLabel.setShown(true);
        }

        int modifyCount = -1;
        if (value == null || !value.equals(promptLabel.text)) {
            promptLabel.acceptValue(value);
            modifyCount = 1;
        }

        return (byte) modifyCount;
    }

    @Override
    public int appendChild(AbstractComponent child) {
        return super.appendChild(child);
    }

    @Override
    public void onAttached(BasePage page) {
        super.onAttached(page);
        if (styleSheet != null) {
            styleSheet.getProperty("valign");
            styleSheet.getProperty("scroll");
            styleSheet.getProperty("border-radius");
            // a missing or non-numeric padding falls back to the default cell padding
            String paddingStr = styleSheet.getProperty("padding");
            // && binds tighter than ||, so the test reads as (set and not numeric) or empty. A
            // null padding fails it and goes on to the four per-side checks.
            if (paddingStr != null && !StringUtil.isNumeric(paddingStr) || "".equals(paddingStr)) {
                setPaddingAll(12 * ScreenConfig.densityScale);
            } else {
                // A failing side resets all four paddings, not only that side.
                paddingStr = styleSheet.getProperty("padding-top");
                if (paddingStr != null && !StringUtil.isNumeric(paddingStr) || "".equals(paddingStr)) {
                    setPaddingAll(12 * ScreenConfig.densityScale);
                }

                paddingStr = styleSheet.getProperty("padding-bottom");
                if (paddingStr != null && !StringUtil.isNumeric(paddingStr) || "".equals(paddingStr)) {
                    setPaddingAll(12 * ScreenConfig.densityScale);
                }

                paddingStr = styleSheet.getProperty("padding-left");
                if (paddingStr != null && !StringUtil.isNumeric(paddingStr) || "".equals(paddingStr)) {
                    setPaddingAll(12 * ScreenConfig.densityScale);
                }

                paddingStr = styleSheet.getProperty("padding-right");
                if (paddingStr != null && !StringUtil.isNumeric(paddingStr) || "".equals(paddingStr)) {
                    setPaddingAll(12 * ScreenConfig.densityScale);
                }
            }

            String heightStr = styleSheet.getProperty("height");
            if (heightStr != null) {
                // An image reference sets the row height to the image's height and marks it as
                // percent-based. A zero image height keeps the current height. Any other string
                // goes to HtmlBuilder.applyWidth.
                if (StringUtil.isImageRef(heightStr)) {
                    RemoteImage image = PageLoader.loadImage(heightStr);
                    if (image != null) {
                        int height = image.getHeight();
                        // The image is only read for its height, so it is released right away.
                        PageLoader.release(image);
                        this.setHeight(height == 0 ? this.height : height);
                        this.heightIsPercent = true;
                        this.specHeight = this.getHeight();
                    }
                } else {
                    HtmlBuilder.applyWidth(heightStr, this);
                }
            }
        }

        // lookup results are not used
        if (CssUtils.getRule(page.nativeHandle, "list-listcell-hover") != null) {
        }

        if (CssUtils.getRule(page.nativeHandle, "list-listcell-touchstart") != null) {
        }

    }

    /**
     * Builds the delete, edit, checkbox and three arrow items, then styles them through
     * styleChildren. The delete button is as wide as two button paddings plus the label's width in
     * the new font. The checkbox is made square from its line height.
     */
    public void initIcons(BasePage page, int density) {
        deleteButton = new ActionItem();
        deleteButton.acceptValue(Assets.deleteButtonImage().getPath());
        font = GraphicsHelper.createTextStyle(0, 0, 0);
        deleteButton.setWidth(Assets.buttonPadding * 2 + GraphicsHelper.getTextWidth(font, Strings.deleteLabel, paint));
        editButton = new ActionItem();
        editButton.acceptValue(Assets.editImage().getPath());
        checkBox = new TextItem();
        checkBox.setMode((byte) 1);
        checkBox.setCheckable(true);
        checkBox.marginRight = 6 * ScreenConfig.densityScale;
        checkBox.setLineHeight(GraphicsHelper.getFontSize(GraphicsHelper.createDefaultImage()));
        checkBox.checkBoxSize = checkBox.getHeight();
        checkBox.setWidth(checkBox.getHeight());
        this.onText(Assets.checkImage().getPath());
        arrowIcon = new ActionItem();
        // arrowIcon and arrowDarkIcon load the same image and margins. The dark copy keeps an
        // image that paintOverlay can restore after the light one was swapped in.
        arrowIcon.id = "arrow";
        arrowIcon.acceptValue(Assets.arrowImage().getPath());
        arrowIcon.marginTop = 7 * ScreenConfig.densityScale;
        arrowIcon.marginBottom = 7 * ScreenConfig.densityScale;
        arrowIcon.marginLeft = 6 * ScreenConfig.densityScale;
        arrowIcon.marginRight = 6 * ScreenConfig.densityScale;
        arrowDarkIcon = new ActionItem();
        arrowDarkIcon.id = "arrow";
        arrowDarkIcon.acceptValue(Assets.arrowImage().getPath());
        arrowDarkIcon.marginTop = 7 * ScreenConfig.densityScale;
        arrowDarkIcon.marginBottom = 7 * ScreenConfig.densityScale;
        arrowDarkIcon.marginLeft = 6 * ScreenConfig.densityScale;
        arrowDarkIcon.marginRight = 6 * ScreenConfig.densityScale;
        arrowWhiteIcon = new ActionItem();
        arrowWhiteIcon.id = "arrow_w";
        arrowWhiteIcon.acceptValue(Assets.arrowWhiteImage().getPath());
        arrowWhiteIcon.marginTop = 7 * ScreenConfig.densityScale;
        arrowWhiteIcon.marginBottom = 7 * ScreenConfig.densityScale;
        arrowWhiteIcon.marginLeft = 6 * ScreenConfig.densityScale;
        arrowWhiteIcon.marginRight = 6 * ScreenConfig.densityScale;
        this.styleChildren(page);
    }

    @Override
    public void onDeselected(boolean restore) {
        super.onDeselected(restore);
        applyFlagToPanel(this.contentView, false);
        if (this.blurScript != null || this.secondaryPayload != null) {
            this.runHandler(this.blurScript, this.secondaryPayload);
        }

    }

    /**
     * Parses the number before the last "%" and takes that share of the shorter screen side. For
     * example, "40%" on a 720 by 1280 screen gives 288. The image is rescaled only when neither
     * side already equals it, and the item is then made square.
     */
    protected void applyPercentSize(boolean changed, String percent, ActionItem action) {
        if (changed) {
            action.widthPercent = HtmlBuilder.parseNumber(percent.substring(0, percent.lastIndexOf("%")), -1);
            int width = (int) (Math.min(ScreenConfig.screenWidth, ScreenConfig.screenHeightAlt) * action.widthPercent / 100.0F);
            if (action.content != null && action.getWidth() != width && action.getHeight() != width) {
                action.content.setImage(Renderer.scale(action.content.getImage(), width, width));
            }

            action.setHeight(width);
            action.setWidth(width);
        }

    }

    @Override
    public boolean filterEvent(boolean handle, Page self) {
        super.filterEvent(handle, self);
        handle = this.startPrefetch(handle, this.expanded, this.targetName, this.title);
        return handle;
    }

    @Override
    public boolean[] checkTouchMove(int x, int y) {
        return super.checkTouchMove(x, y);
    }

    @Override
    public void onPress(int x, int y, int timeout) {
        if ((!this.isDecorated() || Math.abs(x - this.touchX) <= 100 || this.locked2 || !this.isActive2()) && !this.editing && (this.clickScript != null || this.handler != null) && !this.isEventConsumed()) {
            this.runHandler(this.clickScript, this.handler);
        }

    }

    @Override
    public void setTarget(String path) {
        this.url = path;
    }

    @Override
    public void beginTouch(int x, int y) {
        this.touchX = x;
        this.touchY = this.getScreenY();
        super.beginTouch(x, y);
        if (this.getContainer() != null || !StringUtil.isEmpty(this.actionImage) || !StringUtil.isEmpty(this.actionValue)) {
            this.lastTouchTime = System.currentTimeMillis();
            DrawableCache.getInstance().schedule(this);
            this.downX = this.getScreenX() + x;
            this.downY = this.getScreenY() + y;
        }
    }

    @Override
    public void paintOverlay(Object g) {
        int x = this.getScreenX() - (this.getX() - this.getOuterX());
        int y = this.getScreenY() - (this.getY() - this.getOuterY());
        GraphicsHelper.saveAndClip(g, x, y, this.getOuterWidth(), this.getOuterHeight());
        // In the highlight branch the arrow keeps whichever image it had last.
        if (this.isFocusedInParent() && UiManager.highlightFocus) {
            Renderer.fillHighlight(g, x, y, this.getOuterWidth(), this.getOuterHeight(), Constants.highlightStart, Constants.highlightEnd, paint);
        } else if (this.isDecorated() && this.isFocusedInParent() && this.shouldAnimate) {
            this.arrowIcon.content.setImage(this.arrowWhiteIcon.content.getImage());
        } else {
            this.arrowIcon.content.setImage(this.arrowDarkIcon.content.getImage());
        }

        super.paintOverlay(g);
        GraphicsHelper.setPaintColor(g, Constants.textColor, paint);
        GraphicsHelper.applyTextPaint(g, font, paint);
        if (this.showDivider) {
            Renderer.drawStretched(g, this.background.getImage(), x, y + this.getOuterHeight() - this.dividerHeight, this.getOuterWidth(), this.dividerHeight);
        }

        RemoteImage image;
        // Draws one sixth of the edit state image's width, only while active and while the edit
        // button lies on-screen.
        if (this.editButton != null && this.isActive2() && this.editButton.getScreenX() >= 0) {
            image = Assets.editStateImage();
            RemoteImage.drawImage(this.editButton.getScreenX(), this.editButton.getScreenY(), image.getWidth() / 6, image.getHeight(), this.iconSpacing, 0, image, g);
        }

        // The delete button is drawn only once the row is at least as tall as its tallest part. It
        // is clipped to start deleteWidth pixels into the button, and its label is centred both
        // ways.
        if (this.deleteButton != null && this.getInnerHeight() >= this.maxCellHeight) {
            GraphicsHelper.saveAndClip(g, this.deleteButton.getX() + this.deleteWidth, this.getScreenY() + (this.getOuterHeight() - this.deleteButton.getOuterHeight()) / 2, this.deleteButton.getOuterWidth() - this.deleteWidth, this.deleteButton.getOuterHeight());
            this.deleteButton.setYWithOffset((this.getOuterHeight() - this.deleteButton.getOuterHeight()) / 2);
            Object[] images = Assets.deleteButtonFrames();
            Renderer.drawFrame(g, images, this.deleteButton.getX(), this.getScreenY() + (this.getOuterHeight() - this.deleteButton.getOuterHeight()) / 2, this.deleteButton.getWidth(), this.deleteButton.getOuterHeight(), Assets.buttonPadding);
            GraphicsHelper.setPaintColor(g, Constants.textColor, paint);
            GraphicsHelper.applyTextPaint(g, font, paint);
            GraphicsHelper.drawAlignedText(g, Strings.deleteLabel, this.deleteButton.getScreenX() + (this.deleteButton.getInnerWidth() - GraphicsHelper.getTextWidth(font, Strings.deleteLabel, paint)) / 2, this.getScreenY() + (this.getOuterHeight() - GraphicsHelper.getFontSize(font)) / 2, 0, paint);
            GraphicsHelper.restoreCanvas(g);
        }

        GraphicsHelper.restoreCanvas(g);
    }

    /**
     * Creates a 10 by 10 content paragraph on first use. It lays out the row first and then the
     * paragraph, so the paragraph gets its new width before it reflows.
     */
    public void addView(Object graphics, StyledView element) {
        if (contentView == null) {
            contentView = new Paragraph(10, 10);
        }

        contentView.entries.addElement(element);
        element.parent = contentView;
        this.relayoutChildren();
        contentView.layout(contentView.getWidth());
    }

    /**
     * True only for a non-empty string ending in "%": "50%" gives true, while "" and null give
     * false.
     */
    public boolean fixHttpScheme(String url) {
        return url != null && !"".equals(url) && url.endsWith("%");
    }

    /**
     * Each existing part gets the style name "list-" + dataSource + "-" + role; with dataSource
     * "menu" the edit button gets "list-menu-edit". Its style is loaded before onAttached.
     */
    void styleChildren(BasePage page) {
        String prefix = "list-" + dataSource + "-";
        if (editButton != null) {
            editButton.dataSource = prefix + "edit";
            editButton.loadStyle(page);
            editButton.onAttached(page);
        }

        if (checkBox != null) {
            checkBox.dataSource = prefix + "checkbox";
            checkBox.loadStyle(page);
            checkBox.onAttached(page);
        }

        if (leftIcon != null) {
            leftIcon.dataSource = prefix + "lefticon";
            leftIcon.loadStyle(page);
            leftIcon.onAttached(page);
        }

        if (contentView != null) {
            contentView.dataSource = prefix + "content";
            contentView.loadStyle(page);
            contentView.onAttached(page);
        }

        if (rightIcon != null) {
            rightIcon.dataSource = prefix + "righticon";
            rightIcon.loadStyle(page);
            rightIcon.onAttached(page);
        }

        if (promptLabel != null) {
            promptLabel.dataSource = prefix + "prompt";
            promptLabel.loadStyle(page);
            promptLabel.onAttached(page);
        }

        if (arrowIcon != null) {
            arrowIcon.dataSource = prefix + "arrow";
            arrowIcon.loadStyle(page);
            arrowIcon.onAttached(page);
        }

        if (deleteButton != null) {
            deleteButton.dataSource = prefix + "delete";
            deleteButton.loadStyle(page);
            deleteButton.onAttached(page);
        }

        // lookup result is not used
        if (CssUtils.getRule(page.nativeHandle, prefix + "cutline") != null) {
        }

    }

    @Override
    public void setAction(String title) {
        this.title = title;
    }

    public void setLeftIconVisible(boolean visible) {
        this.leftIconVisible = visible;
    }

    /**
     * A non-String argument throws ClassCastException.
     */
    @Override
    public void setValue(Object value) {
        this.value = (String) value;
    }

    @Override
    public void componentClick(AbstractComponent component, int downX, int downY, int upX) {
    }

    @Override
    public void refresh() {
        LockEventManager.markRepaint();
        if (this.value.equals("true")) {
            this.setChecked(true);
        } else if (this.value.equals("false")) {
            this.setChecked(false);
        }

    }

    @Override
    public void onTouchEnd(int x, int y) {
        if (Math.abs(x - this.touchX) > 100 && Math.abs(this.getScreenY() - this.touchY) < 100 && !this.locked2 && this.isActive2()) {
            this.startOpenAnimation();
            this.startCloseAnimation();
        } else if (HtmlBuilder.isInBounds(x, y, this.checkBox)) {
            this.setChecked(!this.checked);
        } else if (HtmlBuilder.isInBounds(x, y, this.editButton) && this.isActive2()) {
            if (this.editing) {
                this.startRelease();
                this.startLoadAnimation();
            } else {
                this.startOpenAnimation();
                this.startCloseAnimation();
            }
        } else if (this.editing && HtmlBuilder.isInBounds(x, y, this.deleteButton)) {
            // Selecting through the group returns early, so the consumed flag is not reset on this
            // path.
            if (this.enclosingContainer instanceof ChoiceGroup) {
                ((ChoiceGroup) this.enclosingContainer).select(this);
                return;
            }
        } else if (!this.editing && Math.abs(this.getScreenY() - this.touchY) < GraphicsHelper.DEFAULT_LINE_SIZE) {
            this.onRelease();
            String page;
            BaseRequest activeRequest;
            if (!this.isEventConsumed()) {
                page = this.targetName;
                RequestTask requestTask;
                // Non-HTTP targets become a simple task. An HTTP target becomes a task with that
                // host, which also takes title as cacheControl when title is a no-cache directive.
                if (!StringUtil.isHttpUrl(page)) {
                    activeRequest = RequestFactory.createSimpleTask(page, SettingsStore.accountAlias);
                } else {
                    requestTask = RequestFactory.createTask(SettingsStore.accountAlias);
                    requestTask.setHost(page);
                    String cacheValue = this.title;
                    if (RequestTask.isNoCacheDirective(cacheValue)) {
                        requestTask.cacheControl = cacheValue;
                    }

                    activeRequest = requestTask;
                }

                activeRequest.setTarget(this.url);
                UiManager.getInstance().navigate(activeRequest);
            }

            // A row without a target also passes the touch to the superclass.
            if (this.targetName == null || "".equals(this.targetName)) {
                super.onTouchEnd(x, y);
            }
        }

        // Clears the consumed flag so the next gesture starts fresh.
        this.setEventConsumed(false);
    }

    @Override
    public void setActive(boolean active) {
        this.expanded = active;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (this.contentView != null) {
            this.contentView.dispose();
            this.contentView = null;
        }

        if (this.editButton != null) {
            this.editButton.dispose();
            this.editButton = null;
        }

        if (this.deleteButton != null) {
            this.deleteButton.dispose();
            this.deleteButton = null;
        }

        if (this.arrowIcon != null) {
            this.arrowIcon.dispose();
            this.arrowIcon = null;
        }

        if (this.leftIcon != null) {
            this.leftIcon.dispose();
            this.leftIcon = null;
        }

        if (this.rightIcon != null) {
            this.rightIcon.dispose();
            this.rightIcon = null;
        }

    }

    @Override
    public void scheduleHit(int x, int y) {
        if (this.targetName == null || StringUtil.equalsIgnoreCase(this.targetName, "") || HtmlBuilder.isInBounds(x, y, this.checkBox)) {
            super.scheduleHit(x, y);
        }

    }

    public void setRightIconVisible(boolean visible) {
        this.rightIconVisible = visible;
    }

    @Override
    public void setWidthValue(int width) {
        Navigator.invalidate(this);
        this.setInnerWidth(width);
        this.maxCellHeight = 0;
        this.relayoutChildren();
        if (this.editing) {
            for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
                child.setX(child.getX() + this.editButton.getOuterWidth() + 14);
            }
        }

        this.updateLayout();
    }

    /**
     * Keeps the checkbox's drawn state in step with the field when a checkbox exists.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checkBox != null) {
            this.checkBox.setCheckedState(this.checked);
        }

    }

    /**
     * Works like acceptValue, for the right icon: returns 1 only on a change, and a trailing "%"
     * turns on percent sizing.
     */
    public byte updateSecondaryText(String value) {
        int modifyCount = -1;
        if (value != null) {
            if (!this.secondaryText.equals(value)) {
                modifyCount = 1;
            }

            this.setRightIconVisible(this.fixHttpScheme(value));
            this.secondaryText = value;
        }

        return (byte) modifyCount;
    }

    /**
     * Only a part taller than any before changes the height. Parts of 40, 60 and 50 leave
     * maxCellHeight at 40, 60, 60. Percent-sized rows take specHeight, recomputed from
     * heightPercent when that is set; other rows take maxCellHeight. The part is always appended.
     */
    public void updateFocus(AbstractComponent component) {
        if (component.getOuterHeight() > this.maxCellHeight) {
            this.maxCellHeight = component.getOuterHeight();
            if (this.heightIsPercent) {
                if (this.heightPercent != -1.0F) {
                    this.setHeight((int) (HtmlBuilder.getPercentBaseHeight(this) * this.heightPercent / 100.0F));
                    this.specHeight = this.getHeight();
                }

                this.setOuterHeight(this.specHeight);
            } else {
                this.setOuterHeight(this.maxCellHeight);
            }
        }

        component.parent = this;
        this.appendChild(component);
    }

    @Override
    public ComponentClickListener getListener() {
        return this;
    }

    /**
     * The icon is created hidden, and only for a non-null value. On later calls the margins are
     * reapplied but the right margin is not. The method always returns 1.
     */
    public byte setLeftIcon(String value) {
        if (this.leftIcon == null) {
            if (value != null) {
                this.leftIcon = new ActionItem();
                this.leftIcon.visible = false;
                this.leftIcon.marginTop = LEFT_ICON_X;
                this.leftIcon.marginBottom = LEFT_ICON_Y;
                this.leftIcon.marginRight = ICON_SIZE;
                this.leftIcon.acceptValue(value);
            }
        } else {
            this.leftIcon.marginTop = LEFT_ICON_X;
            this.leftIcon.marginBottom = LEFT_ICON_Y;
            this.leftIcon.acceptValue(value);
        }

        return 1;
    }

    @Override
    public String getAction() {
        return this.title;
    }

    /**
     * Works like setLeftIcon, but a newly created icon triggers a relayout right away.
     */
    public byte setRightIcon(String value) {
        if (this.rightIcon == null) {
            if (value != null) {
                this.rightIcon = new ActionItem();
                this.rightIcon.visible = false;
                this.rightIcon.marginTop = RIGHT_ICON_X;
                this.rightIcon.marginBottom = RIGHT_ICON_Y;
                this.rightIcon.acceptValue(value);
                this.relayoutChildren();
            }
        } else {
            this.rightIcon.marginTop = RIGHT_ICON_X;
            this.rightIcon.marginBottom = RIGHT_ICON_Y;
            this.rightIcon.acceptValue(value);
        }

        return 1;
    }

    @Override
    public void onFocusChanged(boolean flag) {
        super.onFocusChanged(flag);
        if (this.focusScript != null || this.tertiaryPayload != null) {
            this.runHandler(this.focusScript, this.tertiaryPayload);
        }

    }

    public void setTargetName(String value) {
        this.targetName = value;
    }

    @Override
    public byte getKind() {
        return 0;
    }

    @Override
    public void setDecorated(boolean value) {
        super.setDecorated(value);
        applyFlagToPanel(this.contentView, this.shouldAnimate && this.isDecorated());
    }

    public String getText() {
        return this.primaryText;
    }

    public String getSecondaryText() {
        return this.secondaryText;
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setSuppressed(boolean value) {
        if (value != this.isSuppressed()) {
            super.setSuppressed(value);
            applyFlagToPanel(this.contentView, this.shouldAnimate && this.isDecorated());
        }

    }

    @Override
    public String getDataType() {
        return "txt";
    }

    public void relayoutChildren() {
        // layoutWidth is the left cursor, rightX the right cursor, and spareSpace the width still
        // free. With an inner width of 300 and parts of 30 (checkbox), 40 (left icon), 20 (arrow),
        // 25 (badge) and 35 (right icon), the content gets 150.
        this.reset();
        int layoutWidth = this.getInnerX() - this.getX();
        int rightX = this.getInnerX() - this.getX() + this.getInnerWidth();
        int spareSpace = this.getInnerWidth();
        if (this.editButton != null) {
            // the edit button sits left of the content area, outside the padding
            int childX = -(this.editButton.getOuterWidth() + (this.getX() - this.getOuterX()));
            this.editButton.setXWithOffset(childX);
            this.updateFocus(this.editButton);
        }

        if (this.checkBox != null && this.showCheckbox) {
            this.checkBox.setXWithOffset(layoutWidth);
            this.checkBox.setCheckedState(this.checked);
            layoutWidth += this.checkBox.getOuterWidth();
            spareSpace -= this.checkBox.getOuterWidth();
            this.updateFocus(this.checkBox);
        }

        if (this.leftIcon != null) {
            this.leftIcon.setXWithOffset(layoutWidth);
            this.applyPercentSize(this.leftIconVisible, this.primaryText, this.leftIcon);
            layoutWidth += this.leftIcon.getOuterWidth();
            spareSpace -= this.leftIcon.getOuterWidth();
            this.updateFocus(this.leftIcon);
        }

        if (this.arrowIcon != null && this.showArrow) {
            this.arrowIcon.setXWithOffset(rightX - this.arrowIcon.getOuterWidth());
            rightX -= this.arrowIcon.getOuterWidth();
            spareSpace -= this.arrowIcon.getOuterWidth();
            this.updateFocus(this.arrowIcon);
        }

        if (this.promptLabel != null) {
            if (this.promptLabel.isShown()) {
                String promptText = this.promptLabel.text;
                // The badge text is cut to the width of a fixed ten-letter sample in the row font.
                int maxTextWidth = GraphicsHelper.getTextWidth(this.font, "abcdefghig", paint);
                String newText = TextWrapper.create().truncate(promptText, maxTextWidth, this.font, paint);
                this.promptLabel.setDisplayText(newText);
                this.promptLabel.measure();
                this.promptLabel.updateBounds();
                this.promptLabel.setXWithOffset(rightX - this.promptLabel.getOuterWidth());
                rightX -= this.promptLabel.getOuterWidth();
                spareSpace -= this.promptLabel.getOuterWidth();
            }

            // A hidden badge still goes through updateFocus, so it still adds to the row height
            // and is appended.
            this.updateFocus(this.promptLabel);
        }

        if (this.rightIcon != null) {
            this.applyPercentSize(this.rightIconVisible, this.secondaryText, this.rightIcon);
            this.rightIcon.setXWithOffset(rightX - this.rightIcon.getOuterWidth());
            int nextRightX = rightX - this.rightIcon.getOuterWidth();
            spareSpace -= this.rightIcon.getOuterWidth();
            this.updateFocus(this.rightIcon);
        }

        if (this.contentView != null) {
            this.contentView.setXWithOffset(layoutWidth);
            this.contentView.setInnerWidth(spareSpace);
            this.contentView.specWidth = this.contentView.getWidth();
            this.contentView.widthIsPercent = true;
            this.contentView.layout(this.contentView.getInnerWidth());
            this.updateFocus(this.contentView);
        }

        // centre every child vertically
        AbstractComponent child = this.firstChild;

        // Centres each child in the inner height. An inner height of 60 and a child of 20 put the
        // child 20 below the inner top.
        while (child != null) {
            int innerHeight = this.getInnerHeight();
            child.setYWithOffset(this.getInnerY() - this.getY() + (innerHeight - child.getOuterHeight()) / 2);
            child = child.previous;
        }

        if (this.deleteButton != null) {
            // Right-aligns the delete button, leaving RIGHT_MARGIN to the outer edge.
            int deleteX = this.getOuterWidth() - this.deleteButton.getOuterWidth() - RIGHT_MARGIN;
            this.deleteButton.setX(deleteX);
            // During editing, deleteWidth keeps the value other code last gave it.
            if (!this.editing) {
                this.deleteWidth = this.deleteButton.getOuterWidth();
            }
        }

    }

    @Override
    public String getHref() {
        return this.targetName;
    }

    @Override
    public boolean isActive() {
        return this.expanded;
    }

    @Override
    public String getTarget() {
        return this.url;
    }

    public String getLeftIconText() {
        return this.leftIcon != null ? this.leftIcon.targetName : null;
    }

    /**
     * lineOffset takes the inner width at construction time. primaryText and secondaryText start as ""
     * so the equals calls in the setters need no null check. The touch handlers use the literal
     * 100, not swipeThreshold.
     */
    public ListItemCell(int screenX, int lastScreenX) {
        super(screenX, lastScreenX);
        this.value = null;
        this.maxCellHeight = 0;
        this.extraHeight = 0;
        this.lineOffset = this.getInnerWidth();
        this.checked = false;
        this.font = GraphicsHelper.createTextStyle(0, 0, 4);
        this.shouldAnimate = true;
        this.background = Assets.dividerImage();
        this.iconSpacing = 0;
        this.showDivider = true;
        this.primaryText = "";
        this.leftIconVisible = false;
        this.rightIconVisible = false;
        this.secondaryText = "";
        this.dividerHeight = 1;
        this.editing = false;
        this.locked2 = false;
        this.touchX = 0;
        this.touchY = 0;
        this.swipeThreshold = 100;
        this.busy = false;
        this.swipeStep = 10;
        this.gapSize = 50;
        this.setEnabledFlag(true);
        this.setClickListener(this);
        this.focusGradientStart = Constants.highlightStart;
        this.focusGradientEnd = Constants.highlightEnd;
    }

    /** A cell of several parts shows no single text: its name stands for it. */
    @Override
    public String getDisplayText() {
        return getName();
    }

    /**
     * Takes out an element that addView put into the content: 1 when it was there, -1 otherwise.
     */
    public byte removeView(Object graphics, StyledView element) {
        if (contentView == null || !contentView.entries.removeElement(element)) {
            return -1;
        }
        element.parent = null;
        this.relayoutChildren();
        contentView.layout(contentView.getWidth());
        return 1;
    }
}

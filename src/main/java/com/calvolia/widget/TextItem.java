/*
 * A drawable text piece that belongs to a LinkComponent owner, drawn as plain text, as text beside
 * a check box or radio, or as text over a background image. Pieces of one owner are chained
 * through prevItem and nextItem, and focus, touch decoration and checked state are spread along
 * that chain. setText and the mode setters feed measureText into setWidthValue, which adds the
 * icon width for box layouts. paintOverlay places any background and then calls paintItem, which
 * picks a drawing path from selectable, layoutMode and the saved text direction. Focus and blur
 * flip the owner's locked flag and run its focus or blur actions.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

public class TextItem extends AbstractComponent implements Enableable, ValueSink {
    /**
     * Side length handed to the box and radio drawing; setWidthLimit keeps it at least the check
     * box icon height.
     */
    public int checkBoxSize;
    private boolean highlighted = false;
    private int lineCount = 1;
    private boolean selectable = false;
    /**
     * Neighbouring pieces of the same owner. The walks in setChecked, markFocusChain and the focus
     * setters stop only at null, so the chain must not form a loop.
     */
    public TextItem prevItem = null;
    public TextItem nextItem = null;
    /**
     * Own text. When it is null, measureText and drawTextBlock fall back to the textRange slice of
     * the owner's label.
     */
    String text = null;
    private String hint = null;
    public String target = "_self";
    /**
     * paddingTop4 is half the gap between item height and font size, recomputed by the constructor
     * and setFont; height 24 with font 16 gives 4.
     */
    public int paddingLeft3 = 0;
    public int paddingTop4 = 0;
    public LinkComponent owner = null;
    /**
     * Start and exclusive end of this piece's slice of owner.label; drawTextBlock draws end minus
     * start characters, beginning at start.
     */
    int[] textRange = new int[2];
    /**
     * Reported by isEnabled, and copied across the whole chain by setChecked.
     */
    private boolean checkedState = false;
    /**
     * Layout 1 draws a check box, 2 a radio, and 4 a background behind the text, while 0 and 3 are
     * the text-only paths paintItem takes for selectable items. getValue, width measuring and
     * press handling also branch on this mode.
     */
    private byte layoutMode = 0;
    /**
     * Passed to the box drawing; 2 selects the alternate check box and radio icons in the width
     * and height rules.
     */
    private byte alignment = 1;
    public Object image = null;
    /**
     * Pieces cut from a loaded background by loadImage: tiles for the nine-slice kind, sprites for
     * the three-slice kind.
     */
    private Object[] tiles = null;
    private Object[] sprites = null;
    /**
     * Background size, -1 until loadImage (or, for width, setLayoutWidth) sets it. The fit methods
     * grow the item to it, and paintOverlay centres text inside it.
     */
    public int contentWidth = -1;
    public int contentHeight = -1;
    /**
     * When set, only the text up to lineBreaks[0] is drawn and measured for centring.
     */
    private int[] lineBreaks = null;
    private int index = -1;

    /**
     * Starts with the default font size, a margin of 2 density-scaled units above and below, no
     * click handling, and the default focus and decoration colours. With font 16 and densityScale
     * 2, the inner height is 4 + 16 + 4 = 24.
     */
    public TextItem() {
        GraphicsHelper.setFontSize(font, 0);
        int fontSize = GraphicsHelper.getFontSize(font);
        this.marginTop = 2 * ScreenConfig.densityScale;
        this.marginBottom = 2 * ScreenConfig.densityScale;
        this.setInnerHeight(this.marginTop + fontSize + this.marginBottom);
        this.paddingLeft3 = 0;
        this.paddingTop4 = (this.height - fontSize) / 2;
        this.setClickable(false);
        this.setVisibleAndEnabled(true);
        this.focusColor = Constants.defaultFocusColor;
        this.decoratedColor = Constants.defaultDecoratedColor;
    }

    /**
     * Draws the own text if there is any, otherwise the owner's label slice; with lineBreaks only
     * the first line is drawn. An empty slice, where the end is not after the start, draws
     * nothing.
     */
    private void drawTextBlock(Object canvas, int x, int y, int width, int height, Object textStyle, boolean isScrolling) {
        String fullText = this.toString();
        GraphicsHelper.applyTextPaint(canvas, textStyle, paint);
        if (fullText != null && !"".equals(fullText)) {
            String lineText = this.lineBreaks != null ? fullText.substring(0, this.lineBreaks[0]) : fullText;
            GraphicsHelper.drawAlignedText(canvas, lineText, x, y, 51, paint);
        } else if (owner != null) {
            int start = this.textRange[0];
            int len = this.textRange[1] - start;
            if (len > 0) {
                GraphicsHelper.drawTextAt(canvas, this.owner.label, start, len, x, y, 51, paint);
            }
        }
    }

    // Right-to-left layout: the indicator is drawn at the right edge.
    private void drawLeftIndicator(Object canvas, int x, int y, int width, int height, boolean isScrolling) {
        if (this.pressed) {
            GraphicsHelper.applyTextPaint(canvas, this.pressedColor, paint);
        } else {
            GraphicsHelper.applyTextPaint(canvas, this.textColor, paint);
        }
        byte align = this.alignment;

        // The box starts at x + width - height, so a square of side height sits flush with the
        // right edge: x 10, width 100 and height 24 put it at 86. The text still starts at x.
        switch (this.layoutMode) {
        case 1:
            Renderer.drawCheckBox(canvas, width - this.height + x + 0, y, this.height, 1, this.isEnabled(),
                    this.isVisibleFlag(), this.isFocusedInParent(), paint, this.checkBoxSize, align,
                    this.isDecorated());
            int checkTextHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(canvas, paint));
            // Moves the text down by half of the height left over after the paint's font size,
            // rounded up: height 24 with font 15 gives ceil(4.5) = 5.
            y = (int) Math.ceil((this.height - checkTextHeight) / 2.0D) + y;
            break;
        case 2:
            Renderer.drawRadio(canvas, width - this.height + x + 0, y, this.height, 1, this.isEnabled(),
                    this.isVisibleFlag(), this.isFocusedInParent(), paint, this.checkBoxSize, align,
                    this.isDecorated());
            int radioTextHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(canvas, paint));
            y = (int) Math.ceil((this.height - radioTextHeight) / 2.0D) + y;
            break;
        // Layout 4 only picks a colour: pressed wins over decorated, and decorated wins over the
        // normal text colour.
        case 4:
            if (this.pressed) {
                GraphicsHelper.applyTextPaint(canvas, this.pressedColor, paint);
            } else if (this.isDecorated()) {
                GraphicsHelper.applyTextPaint(canvas, this.decoratedColor, paint);
            } else if (this.isDecorated() && this.focused) {
                GraphicsHelper.applyTextPaint(canvas, this.focusColor, paint);
            } else {
                GraphicsHelper.applyTextPaint(canvas, this.textColor, paint);
            }
            break;
        default:
            break;
        }
        this.drawTextBlock(canvas, x, y, width, height, this.font, isScrolling);
    }

    /**
     * Path for selectable layout 3. A decorated piece is drawn in decoratedColor with a new style
     * that adds the underline bit. A focused piece is drawn in focusColor, but only while
     * UiManager.suppressScroll is set. Any other piece is drawn in textColor.
     */
    private void drawCenteredText(Object canvas, int x, int y, int width, int height, boolean isScrolling) {
        if (this.isDecorated()) {
            GraphicsHelper.applyTextPaint(canvas, this.decoratedColor, paint);
            // Same font with the underline style bit added
            Object underlinedFont = GraphicsHelper.setFontStyle(
                    GraphicsHelper.createTextStyle(0, GraphicsHelper.getFontStyleFlags(this.font), GraphicsHelper.getFontStyleCode(this.font)),
                    GraphicsHelper.getFontStyleFlags(this.font) | 4
            );
            this.drawTextBlock(canvas, x, y, width, height, underlinedFont, isScrolling);
        } else if (this.focused && UiManager.suppressScroll) {
            GraphicsHelper.applyTextPaint(canvas, this.focusColor, paint);
            this.drawTextBlock(canvas, x, y, width, height, this.font, isScrolling);
        } else {
            GraphicsHelper.applyTextPaint(canvas, this.textColor, paint);
            this.drawTextBlock(canvas, x, y, width, height, this.font, isScrolling);
        }
    }

    private void drawRightIndicator(Object canvas, int x, int y, int width, int height, boolean isScrolling) {
        if (this.pressed) {
            GraphicsHelper.applyTextPaint(canvas, this.pressedColor, paint);
        } else {
            GraphicsHelper.applyTextPaint(canvas, this.textColor, paint);
        }
        byte align = this.alignment;

        switch (this.layoutMode) {
        case 1:
            Renderer.drawCheckBox(canvas, x, y, this.height, 1, this.isEnabled(),
                    this.isVisibleFlag(), this.isFocusedInParent(), paint, this.checkBoxSize, align,
                    this.isDecorated());
            // Left-to-right counterpart of the right-edge layout: the box stays at x and the text
            // moves right by the item height, so a 24-high item at x 10 starts its text at 34.
            x = this.height + x + 0;
            int checkTextHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(canvas, paint));
            y = (int) Math.ceil((this.height - checkTextHeight) / 2.0D) + y;
            break;
        case 2:
            Renderer.drawRadio(canvas, x, y, this.height, 1, this.isEnabled(),
                    this.isVisibleFlag(), this.isFocusedInParent(), paint, this.checkBoxSize, align,
                    this.isDecorated());
            x = this.height + x + 0;
            int radioTextHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(canvas, paint));
            y = (int) Math.ceil((this.height - radioTextHeight) / 2.0D) + y;
            break;
        case 4:
            if (this.pressed) {
                GraphicsHelper.applyTextPaint(canvas, this.pressedColor, paint);
            } else if (this.isDecorated()) {
                GraphicsHelper.applyTextPaint(canvas, this.decoratedColor, paint);
            } else if (this.isDecorated() && this.focused) {
                GraphicsHelper.applyTextPaint(canvas, this.focusColor, paint);
            } else {
                GraphicsHelper.applyTextPaint(canvas, this.textColor, paint);
            }
            break;
        default:
            break;
        }
        this.drawTextBlock(canvas, x, y, width, height, this.font, isScrolling);
    }

    /**
     * Focuses this piece and runs onFocusChanged, which locks the owner and may run its focus
     * action. Every piece before and after this one is then decorated, while this piece's own
     * decoration is left as it was.
     */
    private void markFocusChain() {
        this.focused = true;
        this.onFocusChanged(true);
        TextItem prev = this.prevItem;

        while (prev != null) {
            prev.setDecorated(true);
            prev = prev.prevItem;
        }

        TextItem next = this.nextItem;

        while (next != null) {
            next.setDecorated(true);
            next = next.nextItem;
        }
    }

    /**
     * Clears decoration on this piece and on the whole chain in both directions; focus is left
     * unchanged.
     */
    private void unmarkFocusChain() {
        TextItem prev = this.prevItem;
        this.setDecorated(false);

        while (prev != null) {
            prev.setDecorated(false);
            prev = prev.prevItem;
        }

        TextItem next = this.nextItem;

        while (next != null) {
            next.setDecorated(false);
            next = next.nextItem;
        }
    }

    /**
     * Reports the checked state (checkedState), not the enabled flag. getValue and the box drawing
     * depend on this.
     */
    @Override
    public boolean isEnabled() {
        return this.checkedState;
    }

    /**
     * newOwner must not be null, because its click href and script are read unconditionally. A
     * locked owner makes this item focused and enclosingContainer's activeChild.
     */
    public void setOwner(LinkComponent newOwner) {
        this.owner = newOwner;
        // A ListItem owner's selection sets the checked state of this piece only, not of the rest
        // of the chain.
        if (((Object) newOwner) instanceof ListItem) {
            this.checkedState = ((ListItem) (Object) newOwner).isSelected();
        }

        if (this.owner != null) {
            this.focused = this.owner.locked;
            if (this.focused && this.enclosingContainer != null) {
                enclosingContainer.activeChild = this;
            }

            // Uses the inherited enable switch, which is separate from the checked state that
            // isEnabled reports.
            this.setEnabled(this.owner.getEnabled());
        }

        // copyMetrics copies only when this piece already has text.
        this.copyMetrics(newOwner, true, true);
        this.clickHref = newOwner.clickHref;
        this.clickScript = newOwner.clickScript;
    }

    /**
     * When this piece has text and source is not null, copies the margins, borders, border colours
     * and side paddings. copyTop and copyBottom choose between the source's top or bottom padding
     * and zero, and the outer height then becomes the font size. Otherwise nothing changes.
     */
    protected void copyMetrics(LinkComponent source, boolean copyTop, boolean copyBottom) {
        if (!StringUtil.isEmpty(this.text) && source != null) {
            this.marginTop = source.marginTop;
            this.marginBottom = source.marginBottom;
            this.marginLeft = source.marginLeft;
            this.marginRight = source.marginRight;
            this.borderTopWidth = source.borderTopWidth;
            this.borderBottomWidth = source.borderBottomWidth;
            this.borderLeftWidth = source.borderLeftWidth;
            this.borderRightWidth = source.borderRightWidth;
            if (copyTop) {
                this.paddingTop = source.paddingTop;
            } else {
                this.paddingTop = 0;
            }

            if (copyBottom) {
                this.paddingBottom = source.paddingBottom;
            } else {
                this.paddingBottom = 0;
            }

            this.paddingLeft = source.paddingLeft;
            this.paddingRight = source.paddingRight;
            this.borderLeftColor = source.borderLeftColor;
            this.borderBottomColor = source.borderBottomColor;
            this.borderRightColor = source.borderRightColor;
            this.borderTopColor = source.borderTopColor;
            this.setOuterHeight(GraphicsHelper.getFontSize(this.font));
        }

    }

    /**
     * The selectable layouts 3 and 0 draw text only. All others choose the box side by whether
     * SettingsStore.savedDirection equals "rtl".
     */
    public void paintItem(Object canvas, int x, int y, int width, int height, boolean isScrolling) {
        GraphicsHelper.applyTextPaint(canvas, this.font, paint);
        if (this.selectable && this.layoutMode == 3) {
            this.drawCenteredText(canvas, x, y, width, height, isScrolling);
        } else if (this.selectable && this.layoutMode == 0) {
            GraphicsHelper.applyTextPaint(canvas, this.textColor, paint);
            this.drawTextBlock(canvas, x, y, width, height, this.font, isScrolling);
        } else {
            // "rtl" goes to drawLeftIndicator, which draws the box at the right edge; any other
            // direction draws it at x.
            if (StringUtil.areEqual("rtl", SettingsStore.savedDirection)) {
                this.drawLeftIndicator(canvas, x, y, width, height, isScrolling);
            } else {
                this.drawRightIndicator(canvas, x, y, width, height, isScrolling);
            }
        }

    }

    /**
     * Any value other than "0" or empty enables the item, and null also enables it. The value then
     * becomes the text, and an event is posted for this item.
     */
    @Override
    public void acceptValue(String value) {
        if (!"0".equals(value) && !"".equals(value)) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }

        this.setText(value);
        LockEventManager.postEventSync(this);
    }

    /**
     * Fits fullText, which must not be null, into the width left after horizontal margins, borders
     * and paddings. For width 120 with margins 4 + 4, borders 1 + 1 and paddings 5 + 5, the text
     * gets 100 and is cut at the length getTextFitLength returns.
     */
    public void truncateText(String fullText, int width) {
        int availableWidth = width - this.getMarginLeft() - this.getMarginRight()
                - this.getBorderLeftWidth() - this.getBorderRightWidth()
                - this.getPaddingLeft() - this.getPaddingRight();
        int fittedLen = GraphicsHelper.getTextFitLength(this.font, fullText, availableWidth);
        this.setText(fullText.substring(0, fittedLen));
    }

    /**
     * Clears focus forward and backward along the chain, runs the owner's blur action only if the
     * owner was locked, then unlocks the owner and requests a repaint.
     */
    @Override
    public void onDeselected(boolean deselected) {
        this.setFocused(false);
        this.setPrevFocused(false);
        if (this.owner != null) {
            if (this.owner.locked) {
                if (this.owner.blurHref != null || this.owner.blurScript != null) {
                    this.runAction(this.owner.blurHref, this.owner.blurScript);
                }
            }

            this.owner.locked = false;
            LockEventManager.markRepaint();
        }

    }

    /**
     * A selectable piece toggles the checked state of the whole chain. Layouts 1 and 3 then run
     * the owner's press action: a ListItem owner whenever it has one, any other owner only when
     * its kind is 1.
     */
    @Override
    public void onPress(int x, int y, int pointer) {
        if (this.selectable) {
            this.setChecked(!this.checkedState);
        }

        if (this.layoutMode == 1 || this.layoutMode == 3) {
            LinkComponent currentOwner = this.owner;
            if (currentOwner != null) {
                if (((Object) currentOwner) instanceof ListItem) {
                    ListItem listItem = (ListItem) (Object) currentOwner;
                    if (listItem.pressHref != null || listItem.pressScript != null) {
                        listItem.runAction(listItem.pressHref, listItem.pressScript);
                    }
                } else if (currentOwner.kind == 1 && (currentOwner.pressHref != null || currentOwner.pressScript != null)) {
                    currentOwner.runAction(currentOwner.pressHref, currentOwner.pressScript);
                }
            }
        }

    }

    @Override
    public void setClickListener(ComponentClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Only layout 1 has a value, "true" or "false" from the checked state; every other layout
     * returns null.
     */
    @Override
    public Object getValue() {
        return this.layoutMode == 1 ? String.valueOf(this.isEnabled()) : null;
    }

    /**
     * Mode 0 turns click handling off and every other mode turns it on; width is not remeasured
     * here, whereas setMode does remeasure.
     */
    public void setLayoutMode(byte mode) {
        this.layoutMode = mode;
        if (mode == 0) {
            this.setClickable(false);
        } else {
            this.setClickable(true);
        }

    }

    /**
     * A touch on a selectable, visible piece focuses it and decorates its neighbours; onTouchEnd
     * clears that decoration.
     */
    @Override
    public void beginTouch(int x, int y) {
        super.beginTouch(x, y);
        if (this.selectable && this.isVisibleFlag()) {
            this.markFocusChain();
        }
    }

    @Override
    public void paintOverlay(Object canvas) {
        if (this.getEnabled()) {
            int screenX = this.getScreenX();
            int screenY = this.getScreenY();
            int innerWidth = this.getInnerWidth();
            int innerHeight = this.getInnerHeight();
            if (this.layoutMode == 4) {
                int totalWidth = this.getWidth();
                int totalHeight = this.getHeight();
                int textX;
                if (this.lineBreaks != null) {
                    String firstLine = this.toString().substring(0, this.lineBreaks[0]);
                    textX = (Math.max(this.contentWidth, totalWidth) - GraphicsHelper.getTextWidth(this.font, firstLine, paint)) / 2 + screenX;
                } else {
                    textX = (Math.max(this.contentWidth, totalWidth) - this.getInnerWidth()) / 2 + screenX;
                }

                // Without a background kind only x moves, and y stays at the top.
                if (this.backgroundType != null) {
                    // Centres the font vertically in contentHeight: contentHeight 40 with font 16
                    // starts the text 12 below screenY.
                    int textY = screenY + (this.contentHeight - GraphicsHelper.getFontSize(this.font)) / 2;
                    if (this.backgroundType.equals(Strings.bgCentered)) {
                        if (this.image != null) {
                            GraphicsHelper.drawImage(canvas, this.image, screenX + (totalWidth - GraphicsHelper.getDrawableWidth(this.image)) / 2, screenY + (totalHeight - GraphicsHelper.getDrawableHeight(this.image)) / 2, 0);
                        }

                        screenY = textY;
                        screenX = textX;
                    } else if (this.backgroundType.equals(Strings.bgThreeSlice)) {
                        if (this.sprites != null) {
                            Renderer.drawThreeSlice(canvas, this.sprites, screenX, screenY, totalWidth, totalHeight, this.threeSliceInsets[0]);
                        }

                        screenY = textY;
                        screenX = textX;
                    } else if (this.backgroundType.equals(Strings.bgNineSlice)) {
                        if (this.tiles != null) {
                            Renderer.drawNineSlice(canvas, this.tiles, screenX, screenY, totalWidth, totalHeight, this.nineSliceInsets[0]);
                        }

                        screenY = textY;
                        screenX = textX;
                    } else {
                        if (this.image != null) {
                            Renderer.drawStretched(canvas, this.image, screenX, screenY, totalWidth, totalHeight);
                        }

                        screenY = textY;
                        screenX = textX;
                    }
                } else {
                    screenX = textX;
                }
            }

            // Width and height were read before any offsets, so the drawing size stays the item's
            // own.
            this.paintItem(canvas, screenX, screenY, innerWidth, innerHeight, false);
        }

    }

    /**
     * Remeasures the width for the current layout on every change. Empty or null text also sets
     * the inner height to zero, and setText does not restore it.
     */
    public void setText(String newText) {
        this.text = newText;
        this.setWidthValue(this.measureText());
        if (StringUtil.isEmpty(this.text)) {
            this.setInnerHeight(0);
        }

    }

    /**
     * Writes the state to this piece, to its ListItem owner if there is one, and to every piece
     * before and after it, so the whole chain shows one state.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checkedState = checked;
        if (((Object) this.owner) instanceof ListItem) {
            ((ListItem) (Object) this.owner).setSelected(checked);
        }

        TextItem item = this.prevItem;

        while (item != null) {
            item.checkedState = checked;
            item = item.prevItem;
        }

        item = this.nextItem;

        while (item != null) {
            item.checkedState = checked;
            item = item.nextItem;
        }

    }

    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * Only stores the value; the width picks up the new icon choice the next time setWidthValue
     * runs.
     */
    public void setAlignment(byte newAlignment) {
        this.alignment = newAlignment;
    }

    /**
     * Loads only when a background kind is set. Three- and nine-slice kinds are cut into pieces
     * and the loaded image is released, while any other kind keeps the image itself. Width adds
     * the widths of slices 1 and 3. Nine-slice height adds the heights of slices 1 and 7, and
     * three-slice height is slice 1's.
     */
    public void loadImage(String path) {
        if (this.backgroundType != null) {
            RemoteImage remoteImage = PageLoader.fetchImage(path);
            if (this.backgroundType.equals(Strings.bgThreeSlice)) {
                this.sprites = Renderer.sliceThree(remoteImage.getImage(), this.threeSliceInsets);
                if (this.sprites != null) {
                    this.contentWidth = GraphicsHelper.getDrawableWidth(this.sprites[1]) + GraphicsHelper.getDrawableWidth(this.sprites[3]);
                    this.contentHeight = GraphicsHelper.getDrawableHeight(this.sprites[1]);
                }

                PageLoader.releaseImage(remoteImage);
            } else if (this.backgroundType.equals(Strings.bgNineSlice)) {
                this.tiles = Renderer.sliceNine(remoteImage.getImage(), this.nineSliceInsets);
                if (this.tiles != null) {
                    this.contentWidth = GraphicsHelper.getDrawableWidth(this.tiles[1]) + GraphicsHelper.getDrawableWidth(this.tiles[3]);
                    this.contentHeight = GraphicsHelper.getDrawableHeight(this.tiles[1]) + GraphicsHelper.getDrawableHeight(this.tiles[7]);
                }

                PageLoader.releaseImage(remoteImage);
            } else {
                this.image = remoteImage.getImage();
                if (this.image != null) {
                    this.contentWidth = GraphicsHelper.getDrawableWidth(this.image);
                    this.contentHeight = GraphicsHelper.getDrawableHeight(this.image);
                }
            }
        }

    }

    /**
     * Acts as the click for layouts 1 and 3. It runs the owner's click action (a ListItem owner
     * whenever it has one, any other owner only when kind is 1) and then vibrates, even when no
     * action ran.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (this.layoutMode == 1 || this.layoutMode == 3) {
            LinkComponent currentOwner = this.owner;
            if (currentOwner != null) {
                if (((Object) currentOwner) instanceof ListItem) {
                    ListItem listItem = (ListItem) (Object) currentOwner;
                    if (listItem.clickHref != null || listItem.clickScript != null) {
                        listItem.runAction(listItem.clickHref, listItem.clickScript);
                    }
                } else if (currentOwner.kind == 1 && (currentOwner.clickHref != null || currentOwner.clickScript != null)) {
                    currentOwner.runAction(currentOwner.clickHref, currentOwner.clickScript);
                }
            }

            GraphicsHelper.vibrate(-1);
        }

    }

    /**
     * Walks back to the first piece of the chain and returns its screen y, so every piece of one
     * owner reports the same value.
     */
    public int getIndex2() {
        return this.prevItem != null ? this.prevItem.getIndex2() : this.getScreenY();
    }

    /**
     * For selectable, decorated pieces, clears decoration across the chain; this piece's own
     * decoration is cleared in every case.
     */
    @Override
    public void onTouchEnd(int x, int y) {
        super.onTouchEnd(x, y);
        if (this.selectable && this.isDecorated()) {
            this.unmarkFocusChain();
        }

        this.setDecorated(false);
    }

    /**
     * Spreads forward only, through nextItem. setPrevFocused spreads backward, and callers use
     * both to cover the whole chain.
     */
    public void setFocused(boolean isFocused) {
        this.focused = isFocused;
        if (this.nextItem != null) {
            this.nextItem.setFocused(isFocused);
        }

    }

    /**
     * Recycles the sliced and single background bitmaps after the inherited disposal, and drops
     * the line breaks.
     */
    @Override
    public void dispose() {
        super.dispose();
        GraphicsHelper.recycleBitmap(this.sprites);
        GraphicsHelper.recycleBitmap(this.tiles);
        GraphicsHelper.recycleBitmap(this.image);
        this.lineBreaks = null;
    }

    /**
     * Width of the own text, else of the owner's label slice, else 0. The slice needs 0 <= start
     * <= end <= label length, or substring throws.
     */
    public int measureText() {
        int textWidth;
        if (this.text != null) {
            textWidth = GraphicsHelper.getTextWidth(this.font, this.text, paint);
        } else if (this.owner != null) {
            String part = this.owner.label.substring(this.textRange[0], this.textRange[1]);
            textWidth = GraphicsHelper.getTextWidth(this.font, part, paint);
        } else {
            textWidth = 0;
        }

        return textWidth;
    }

    /**
     * paddingTop4 uses the height from before any resize; the height is set to the font size only
     * when there is text.
     */
    public void setFont(Object newFont) {
        this.font = newFont;
        int fontSize = GraphicsHelper.getFontSize(newFont);
        this.paddingLeft3 = 0;
        this.paddingTop4 = (this.height - fontSize) / 2;
        if (!StringUtil.isEmpty(this.text)) {
            this.setHeight(fontSize);
        }

    }

    public void setPrevFocused(boolean isFocused) {
        this.focused = isFocused;
        if (this.prevItem != null) {
            this.prevItem.setPrevFocused(isFocused);
        }

    }

    /**
     * Box layouts add the icon width to the text width, so layout 1 with a 20-wide icon and
     * 60-wide text is 80 wide; alignment 2 uses the alternate icons. Layouts 0 and 4 take the text
     * width alone, and any other mode, such as 3, leaves the width unchanged.
     */
    @Override
    public void setWidthValue(int textWidth) {
        if (1 == this.layoutMode) {
            if (this.alignment == 2) {
                this.setOuterWidth(Assets.checkBoxIconAlt().getWidth() + textWidth);
            } else {
                this.setOuterWidth(Assets.checkBoxIcon().getWidth() + textWidth);
            }
        } else if (2 == this.layoutMode) {
            if (this.alignment == 2) {
                this.setOuterWidth(Assets.radioIconAlt().getWidth() + textWidth);
            } else {
                this.setOuterWidth(Assets.radioIcon().getWidth() + textWidth);
            }
        } else if (this.layoutMode == 0 || 4 == this.layoutMode) {
            this.setOuterWidth(textWidth);
        }
    }

    /**
     * Turning selection on also turns click handling on; turning it off leaves click handling as
     * it was.
     */
    public void setSelectable(boolean isSelectable) {
        this.selectable = isSelectable;
        if (this.selectable) {
            this.setClickable(true);
        }

    }

    /**
     * Sets focusColor, as setColorFocus and setFocusTextColor also do; setAltDrawMode sets
     * decoratedColor instead.
     */
    public void setDrawMode(int mode) {
        this.focusColor = mode;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.highlighted = isHighlighted;
    }

    public void setAltDrawMode(int mode) {
        this.decoratedColor = mode;
    }

    public void setHint(String hintText) {
        this.hint = hintText;
    }

    public Object getValue3() {
        return this.font;
    }

    /**
     * Sets the text colour, and -1 restores the default; setColor, setColorNormal and setTextColor
     * all route here.
     */
    public void setBackgroundValue(int newColor) {
        if (newColor == -1) {
            this.textColor = Constants.defaultTextColor;
        } else {
            this.textColor = newColor;
        }

    }

    public byte getLayoutMode() {
        return this.layoutMode;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public void setLineCount(int count) {
        this.lineCount = count;
    }

    /**
     * While UiManager.suppressScroll is set, focus spreads over the whole chain. The owner's focus
     * action runs only when the owner goes from unlocked to locked, so repeated focus does not run
     * it again; the owner is then locked and a repaint is requested.
     */
    @Override
    public void onFocusChanged(boolean isFocused) {
        if (UiManager.suppressScroll) {
            this.setFocused(true);
            this.setPrevFocused(true);
        }

        if (this.owner != null) {
            if (!this.owner.locked) {
                if (this.owner.focusHref != null || this.owner.focusScript != null) {
                    this.runAction(this.owner.focusHref, this.owner.focusScript);
                }
            }

            this.owner.locked = true;
            LockEventManager.markRepaint();
        }

    }

    /**
     * Reads this piece's own focus flag only.
     */
    @Override
    public boolean isFocusedInParent() {
        return this.focused;
    }

    /**
     * checkBoxSize and height never go below the checkbox icon height. Alignment 2 uses the alternate
     * icon, and radio layouts also use the checkbox height.
     */
    public void setWidthLimit(int limit) {
        // For example, limit 30 with a 24-high icon gives 30, while limit 16 gives 24.
        if (this.alignment == 2) {
            if (limit > Assets.checkBoxIconAlt().getHeight()) {
                this.checkBoxSize = limit;
                this.setHeight(limit);
            } else {
                this.checkBoxSize = Assets.checkBoxIconAlt().getHeight();
                this.setHeight(Assets.checkBoxIconAlt().getHeight());
            }
        } else if (limit > Assets.checkBoxIcon().getHeight()) {
            this.checkBoxSize = limit;
            this.setHeight(limit);
        } else {
            this.checkBoxSize = Assets.checkBoxIcon().getHeight();
            this.setHeight(Assets.checkBoxIcon().getHeight());
        }

    }

    /**
     * Sets the inner width to the width plus the left and right margins; fitWidth is the matching
     * vertical step, built on height.
     */
    public void fitHeight() {
        this.setInnerWidth(this.marginLeft + this.marginRight + this.getWidth());
    }

    public void setIndex(int idx) {
        this.index = idx;
    }

    /**
     * Only grows: the width becomes contentWidth only when that is larger, and fitHeightToContent
     * does the same for height with contentHeight.
     */
    public void fitWidthToLines() {
        if (this.contentWidth > this.getWidth()) {
            this.setWidth(this.contentWidth);
        }

    }

    public void fitHeightToContent() {
        if (this.contentHeight > this.getHeight()) {
            this.setHeight(this.contentHeight);
        }

    }

    public void fitWidth() {
        this.setInnerHeight(this.marginTop + this.marginBottom + this.getHeight());
    }

    /**
     * Never null: with no text it returns an empty string, which makes drawTextBlock fall back to
     * the owner's label.
     */
    @Override
    public String toString() {
        return this.text == null ? "" : this.text;
    }

    /** Text colours while pressed and while decorated (touch highlight). */
    public int pressedColor = Constants.defaultFocusColor;
    public int decoratedColor = Constants.defaultDecoratedColor;
    /** Background kind (Strings.bgCentered, bgThreeSlice, bgNineSlice or a plain image) and slice insets. */
    public String backgroundType = null;
    /**
     * Insets passed to the slicing in loadImage; paintOverlay passes only element 0 to the
     * drawing.
     */
    public int[] threeSliceInsets = new int[1];
    public int[] nineSliceInsets = new int[1];

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void setEnabled5(boolean enabled) {
        // Enableable's state of a piece is its checked state, as isEnabled reads it
        this.setChecked(enabled);
    }

    /** The text style the piece is drawn with. */
    public void setCanvas(Object style) {
        // Unlike setFont, leaves the padding and height as they are.
        this.font = style;
    }

    /** Focus handed over from the owner (its last piece takes it). */
    public void focusFrom(StyledView from, boolean active, boolean fromUser) {
        this.setActive(active, fromUser);
    }

    /** Badge size (minSize, also normalImageSize), least width and height, and badge insets (also margins). */
    public int[] minSize = new int[2];
    /**
     * normalImageSize is the same array object as minSize, so a write through either name changes
     * both; margins and insets share an array in the same way.
     */
    public int[] normalImageSize = minSize;
    public int minWidth = 0;
    public int minHeight = 0;
    public int[] insets = new int[2];
    public int[] margins = insets;
    /** Name of the badge image, caption shown on it, its kind, and the check box width. */
    public String imageName = null;
    public String caption = null;
    public int badgeType = 0;
    public int checkBoxWidth = 0;

    /**
     * Unlike setLayoutMode, also remeasures the width for the new mode; the int overload and
     * setBorderStyle lead here.
     */
    public void setMode(byte mode) {
        this.setLayoutMode(mode);
        this.setWidthValue(this.measureText());
    }

    public void setMode(int mode) {
        // The cast keeps the low byte, so 300 becomes 44.
        this.setMode((byte) mode);
    }

    public void setBorderStyle(byte style) {
        this.setMode(style);
    }

    public void setAlignState(byte state) {
        this.setAlignment(state);
    }

    public void setAlign(byte align) {
        this.setAlignment(align);
    }

    public void setColor(int color) {
        this.setBackgroundValue(color);
    }

    public void setColorNormal(int color) {
        this.setBackgroundValue(color);
    }

    public void setTextColor(int color) {
        this.setBackgroundValue(color);
    }

    public void setColorFocus(int color) {
        this.focusColor = color;
    }

    public void setFocusTextColor(int color) {
        this.focusColor = color;
    }

    public void setColorDown(int color) {
        this.pressedColor = color;
    }

    public void setPressedTextColor(int color) {
        this.pressedColor = color;
    }

    /** The picture drawn behind the text (a drawable, or a path to load). */
    public void setBackground(Object picture) {
        this.image = picture;
        this.updateBounds();
    }

    public void setImage(String path) {
        // A null load result clears the image; updateBounds then runs through setBackground.
        // setBackgroundPath, setBackgroundImage and setPushImagePath all route here.
        RemoteImage picture = PageLoader.load(path);
        this.setBackground(picture != null ? picture.getImage() : null);
    }

    public void setBackgroundPath(String path) {
        this.setImage(path);
    }

    public void setBackgroundImage(String path) {
        this.setImage(path);
    }

    public void setPushImagePath(String path) {
        this.setImage(path);
    }

    public void setPadding(int padding) {
        this.setPaddingAll(padding);
    }

    /**
     * Overrides contentWidth, which paintOverlay uses for centring and fitWidthToLines for growth.
     */
    public void setLayoutWidth(int width) {
        this.contentWidth = width;
    }

    public void setInnerSpacing(int spacing) {
        this.paddingLeft3 = spacing;
    }

    /**
     * The inner height becomes the line height plus the top and bottom margins, as in the
     * constructor.
     */
    public void setLineHeight(int height) {
        this.setInnerHeight(this.marginTop + height + this.marginBottom);
    }

    public void setPosX(int x) {
        this.setX(x);
    }

    public void setPosY(int y) {
        this.setY(y);
    }

    public void setTextStyle(Object style) {
        this.setFont(style);
    }

    public Object getFont() {
        return this.font;
    }

    public void setPaint(int size) {
        // Changes the size on the current font object rather than replacing the font; the width is
        // not remeasured.
        GraphicsHelper.setFontSize(this.font, size);
    }

    public void setLabel(String label) {
        this.setText(label);
    }

    public void setDisplayText(String text) {
        this.setText(text);
    }

    /** The text, cut to fit width. */
    public void setTextWithWidth(String text, int width) {
        // A width of 0 or less, or null text, sets the text unchanged.
        this.setText(width > 0 && text != null ? com.calvolia.adapter.TextWrapper.create().truncate(text, width, this.font, paint) : text);
    }

    public void fitLabel(String text, int width) {
        this.setTextWithWidth(text, width);
    }

    public void setCheckable(boolean checkable) {
        this.setSelectable(checkable);
    }

    public void setCheckedState(boolean checked) {
        this.setChecked(checked);
    }

    public void setBadgeType(int type) {
        this.badgeType = type;
    }

    public void measure() {
        this.setWidthValue(this.measureText());
    }

    /** Keeps the item at least as large as its badge size and least width and height. */
    public void updateBounds() {
        // For minWidth 40, minSize 32 by 32, text 50 wide and insets[0] 6, the width is max(40,
        // 32, 56) = 56; the height never drops below its current value.
        int w = Math.max(Math.max(this.minWidth, this.minSize[0]), this.measureText() + this.insets[0]);
        int h = Math.max(Math.max(this.minHeight, this.minSize[1]), this.getHeight());
        this.setWidth(w);
        this.setHeight(h);
    }
}

/*
 * Draws and edits a framed text box. Text is wrapped into wrappedLines whenever it changes.
 * paintOverlay draws a frame chosen by enabled, decorated and focused state and by the style name
 * in alignment, then the wrapped lines, or the placeholder lines when text is empty. showEditor
 * hands the text and the clip recorded by the last paint to GraphicsHelper.drawTextLayout.
 * onTextInput, the TextInputListener callback, fires focus, blur and change scripts and stores new
 * text through fixHttpScheme. Size specs come in through hasKey and parseByte and fonts through
 * setFontFamily; both alter textFont or paint, which later wrapping and drawing use.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.TextInputListener;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

import java.util.ArrayList;

public class TextArea extends AbstractComponent implements TextInputListener, PlatformTextSink {
    public String name2;
    public int length;

    /**
     * Lines drawn for non-empty text; wrapText sizes the array to getHeight() / rowHeight.
     */
    private String[] wrappedLines;

    /**
     * Set only by wrapPlaceholder and drawn when text is null or empty, so wrapPlaceholder must
     * run before an empty box is painted.
     */
    private String[] placeholderLines;
    /**
     * Text-size spec last applied by hasKey; parseByte compares incoming specs against it.
     */
    public String value;
    private boolean multiLine;
    public String placeholder;
    private int maxChars;
    public int selectedIndex;

    /**
     * Canvas clip read during the last paint; showEditor copies it to cachedBounds only when its
     * top and bottom are nonzero.
     */
    private Rect clipBounds;
    private Rect cachedBounds;
    private Object textFont;
    /**
     * Most lines the wrapper may produce, for both text and placeholder.
     */
    private int lineCount;
    /**
     * Starts as the base line height plus twice padding; paintOverlay may reset it to 1.2 times
     * the font size.
     */
    public int rowHeight;
    private static int padding;

    /**
     * Style name compared with Strings.stylePrimary, styleSecondary and styleTertiary; it selects
     * the frame images and the text inset.
     */
    public String alignment;
    private int textX;
    private int textY;

    /**
     * Current content, null until a non-null text is set; getValue and getText return it.
     */
    private String text;
    private String title;

    public boolean showText;
    /** Where the editor puts the caret: "head", "tail", or null for selectedIndex. */
    public String cursorMode;

    public TextArea(String title, String text, int height, boolean multiLine, int width) {
        this.placeholder = Strings.defaultPlaceholder;
        this.multiLine = false;
        this.maxChars = 500;
        this.selectedIndex = -1;
        this.clipBounds = null;
        this.cachedBounds = null;
        this.textFont = GraphicsHelper.createTextStyle(0, 0, 0);
        // padding is set in the static block, which runs at class initialisation before any
        // constructor.
        this.rowHeight = ScreenConfig.baseLineHeight + TextArea.padding * 2;
        this.alignment = Strings.stylePrimary;
        this.textX = 0;
        this.textY = 0;
        this.showText = true;
        this.lineCount = 3;
        this.value = null;
        marginBottom = ScreenConfig.densityScale * 2;
        marginLeft = ScreenConfig.densityScale * 2;
        marginRight = ScreenConfig.densityScale * 2;
        marginTop = ScreenConfig.densityScale * 2;
        this.dataSource = "textarea";
        setInnerWidth(width);
        this.lineCount = 3;
        // Four rows for multiLine, otherwise three rows plus two gaps of 3. Example: rowHeight 20
        // gives 80 or 66.
        int totalHeight;
        if (multiLine) {
            totalHeight = this.lineCount * this.rowHeight + this.rowHeight;
        } else {
            totalHeight = this.lineCount * this.rowHeight + (this.lineCount - 1) * 3;
        }
        setHeight(totalHeight);
        this.multiLine = multiLine;
        this.title = title;
        // Width and height are set first because wrapText sizes and wraps against them.
        this.fixHttpScheme(text);
        setClickListener(new CloseListener(this));
    }

    @Override
    public int getIntSetting() {
        return 0;
    }

    @Override
    public Object getObjectSetting() {
        return null;
    }

    @Override
    public String getStringSetting() {
        return null;
    }

    @Override
    public void setTypeface(Typeface typeFace) {
    }

    public void setAlignment(final String alignStr) {
        // Does not rewrap; wrapText and wrapPlaceholder read alignment only the next time they
        // run.
        this.alignment = alignStr;
        this.setContentText(this.alignment);
    }

    @Override
    public void onTextInput(final String msg, final int key, final int selectedIndex) {
        // Key 1 fires the focusScript/tertiaryPayload pair and key 2 the
        // blurScript/secondaryPayload pair, each only when either half is set. Key 3 carries new
        // text and the caret position.
        if (key == 1 && (focusScript != null || tertiaryPayload != null)) {
            this.fireEvent(focusScript, tertiaryPayload);
        }
        if (key == 3) {
            // The old text is kept before fixHttpScheme replaces it, so notifyTextChanged can
            // compare the two.
            final String oldText = this.text;
            this.fixHttpScheme(msg);
            this.setSelectedIndex(selectedIndex);
            this.notifyTextChanged(oldText);
        }
        if (key == 2 && (blurScript != null || secondaryPayload != null)) {
            this.fireEvent(blurScript, secondaryPayload);
        }
    }

    /**
     * Stores and rewraps only non-null text that differs from the current text, returning 1;
     * otherwise returns -1, so null never clears the text.
     */
    public byte fixHttpScheme(final String text) {
        if (text != null && !text.equals(this.text)) {
            this.text = text;
            this.wrapText();
            return 1;
        }
        return -1;
    }

    @Override
    public Object getValue() {
        return this.text;
    }

    @Override
    public void paintOverlay(final Object graphics) {
        final int x = this.getScreenX();
        final int y = this.getScreenY();
        final int width = this.getWidth();
        final int height = this.getHeight();
        // The paint takes the text style first, and the canvas clip is recorded for showEditor.
        GraphicsHelper.applyTextPaint(graphics, this.textFont, this.paint);
        GraphicsHelper.saveAndClip(graphics, x, y, width, height);
        this.clipBounds = ((Canvas) graphics).getClipBounds();
        // Disabled gives disabled frames; enabled and decorated gives focused frames; otherwise
        // plain frames, with focused frames drawn over them when focused and
        // UiManager.suppressScroll are both set. The style name picks primary, secondary, or, for
        // any other name, tertiary images. A null or empty frame array draws nothing.
        if (this.isEnabled()) {
            if (this.isDecorated()) {
                if (this.alignment.equals(Strings.stylePrimary)) {
                    final Object[] frames = Assets.primaryFrameFocused();
                    if (frames != null && frames.length != 0) {
                        Renderer.drawFrame(graphics, frames, x, y, width, height);
                    }
                } else if (this.alignment.equals(Strings.styleSecondary)) {
                    final Object[] frames = Assets.secondaryFrameFocused();
                    if (frames != null && frames.length != 0) {
                        Renderer.drawFrame(graphics, frames, x, y, width, height);
                    }
                } else {
                    final Object[] frames = Assets.tertiaryFrameFocused();
                    if (frames != null && frames.length != 0) {
                        Renderer.drawFrame(graphics, frames, x, y, width, height);
                    }
                }
            } else if (this.alignment.equals(Strings.stylePrimary)) {
                final Object[] frames = Assets.primaryFrame();
                if (frames != null && frames.length != 0) {
                    Renderer.drawFrame(graphics, frames, x, y, width, height);
                }
            } else if (this.alignment.equals(Strings.styleSecondary)) {
                final Object[] frames = Assets.secondaryFrame();
                if (frames != null && frames.length != 0) {
                    Renderer.drawFrame(graphics, frames, x, y, width, height);
                }
            } else {
                final Object[] frames = Assets.tertiaryFrame();
                if (frames != null && frames.length != 0) {
                    Renderer.drawFrame(graphics, frames, x, y, width, height);
                }
            }
            if (this.focused && UiManager.suppressScroll) {
                if (this.alignment.equals(Strings.stylePrimary)) {
                    final Object[] frames = Assets.primaryFrameFocused();
                    if (frames != null && frames.length != 0) {
                        Renderer.drawFrame(graphics, frames, x, y, width, height);
                    }
                } else if (this.alignment.equals(Strings.styleSecondary)) {
                    final Object[] frames = Assets.secondaryFrameFocused();
                    if (frames != null && frames.length != 0) {
                        Renderer.drawFrame(graphics, frames, x, y, width, height);
                    }
                } else {
                    final Object[] frames = Assets.tertiaryFrameFocused();
                    if (frames != null && frames.length != 0) {
                        Renderer.drawFrame(graphics, frames, x, y, width, height);
                    }
                }

            }
        } else if (this.alignment.equals(Strings.stylePrimary)) {
            final Object[] frames = Assets.primaryFrameDisabled();
            if (frames != null && frames.length != 0) {
                Renderer.drawFrame(graphics, frames, x, y, width, height);
            }
        } else if (this.alignment.equals(Strings.styleSecondary)) {
            final Object[] frames = Assets.secondaryFrameDisabled();
            if (frames != null && frames.length != 0) {
                Renderer.drawFrame(graphics, frames, x, y, width, height);
            }
        } else {
            final Object[] frames = Assets.tertiaryFrameDisabled();
            if (frames != null && frames.length != 0) {
                Renderer.drawFrame(graphics, frames, x, y, width, height);
            }
        }
        // The clip is restored before the text is drawn, so the text is not limited to the clip
        // set above.
        GraphicsHelper.restoreCanvas(graphics);
        // The tertiary style indents text horizontally by tertiaryInset; every style uses
        // frameInset vertically.
        if (Strings.styleTertiary.equals(this.alignment)) {
            this.textX = Assets.tertiaryInset + x;
            this.textY = Assets.frameInset + y;
        } else {
            this.textX = Assets.frameInset + x;
            this.textY = Assets.frameInset + y;
        }
        if (showText) {
            // Row height follows the font only when its size is at most normal: size 15 gives 18.
            // Larger fonts keep the previous rowHeight.
            if (((FontSizes) this.textFont).defaultFontSize <= FontSizes.getFontSizeNormal()) {
                this.rowHeight = (int) (((FontSizes) this.textFont).defaultFontSize * 1.2);
            }
            if (text == null || text.equals("")) {
                GraphicsHelper.applyTextPaint(graphics, Constants.hintTextColor, this.paint);
                for (int l = 0; l < this.placeholderLines.length; ++l) {
                    // right-to-left layout: align each line to the right edge
                    if (StringUtil.areEqual("rtl", SettingsStore.savedDirection)) {
                        final int lineWidth = GraphicsHelper.getTextWidth(this.textFont, this.placeholderLines[l], this.paint);
                        this.textX = this.getInnerWidth() - lineWidth;
                    }
                    GraphicsHelper.drawAlignedText(graphics, this.placeholderLines[l], this.textX, this.textY + this.rowHeight * l, 51, this.paint);
                }
            } else {
                GraphicsHelper.applyTextPaint(graphics, Constants.textColor, this.paint);
                for (int l = 0; l < this.wrappedLines.length; ++l) {
                    if (StringUtil.areEqual("rtl", SettingsStore.savedDirection)) {
                        final int lineWidth = GraphicsHelper.getTextWidth(this.textFont, this.wrappedLines[l], this.paint);
                        this.textX = this.getInnerWidth() - lineWidth;
                    }
                    GraphicsHelper.drawAlignedText(graphics, this.wrappedLines[l], this.textX, this.textY + this.rowHeight * l, 51, this.paint);
                }
            }
        }
    }

    @Override
    public void bindPair(final Object o, final Object o2) {
    }

    /**
     * Stores the size spec and applies it to textFont. Always returns true.
     */
    @Override
    public boolean hasKey(final String value) {
        this.value = value;
        HtmlBuilder.applyTextSize(this.textFont, value);
        this.bindPair(this.textFont, this.paint);
        return true;
    }

    public void showEditor() {
        // Null becomes "" so length is 0. A clip with zero top or bottom keeps the previous
        // cachedBounds, which stays null until a paint records a clip with both nonzero.
        if (this.text == null) {
            this.text = "";
        }
        this.length = this.text.length();
        if (this.clipBounds != null && this.clipBounds.top != 0 && this.clipBounds.bottom != 0) {
            this.cachedBounds = this.clipBounds;
        }
        GraphicsHelper.drawTextLayout(this.cachedBounds, this, null, 0, this.text, this.getScreenX(), this.getScreenY(), this.getInnerWidth(), this.getHeight(), this, true, this.isFocusableFlag(), this.length, false, ((FontSizes) this.textFont).defaultFontSize);
    }

    @Override
    public void setTag(final Object o) {
        // Goes through fixHttpScheme, so null or unchanged text is ignored; o is cast to String.
        this.fixHttpScheme((String) o);
    }

    public String getText() {
        return this.text;
    }

    @Override
    public boolean isVisibleIn(final Object o) {
        return true;
    }

    void wrapText() {
        final String text = this.text;
        // Slots = height / rowHeight, rounded down: height 66 with rowHeight 20 gives 3. Each slot
        // starts as a single space.
        final int height = ((this.getHeight()) / this.rowHeight);
        this.wrappedLines = new String[height];
        for (int i = 0; i < height; ++i) {
            this.wrappedLines[i] = " ";
        }
        if (text != null && text.length() != 0) {
            final ArrayList list = new ArrayList<>();
            // Tabs become spaces before wrapping. The wrap width is the component width minus
            // twice the style's inset, and the wrapper stops at lineCount lines.
            final String replace = text.replace('\t', ' ');
            final int outerWidth = this.getWidth();
            if (this.alignment.equals(Strings.styleTertiary)) {
                TextWrapper.create().wrapTextLimited(list, replace, outerWidth - Assets.tertiaryInset * 2, outerWidth - Assets.tertiaryInset * 2, this.textFont, 0, true, false, true, false, this.paint, this.lineCount);
            } else {
                TextWrapper.create().wrapTextLimited(list, replace, outerWidth - Assets.frameInset * 2, outerWidth - Assets.frameInset * 2, this.textFont, 0, true, false, true, false, this.paint, this.lineCount);
            }
            final int size = list.size();
            // Lines beyond the slot count are dropped; fewer lines leave the remaining slots as
            // spaces.
            if (size <= height) {
                for (int j = 0; j < size; ++j) {
                    this.wrappedLines[j] = (String) list.get(j);
                }
            } else {
                for (int k = 0; k < height; ++k) {
                    this.wrappedLines[k] = (String) list.get(k);
                }
            }
        } else {
            // Empty text gives an empty first line followed by spaces.
            this.wrappedLines[0] = "";
            for (int i = 1; i < height; ++i) {
                this.wrappedLines[i] = " ";
            }
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setLineCount(final int lineCount) {
        this.lineCount = lineCount;
    }

    @Override
    public byte parseByte(final String s) {
        // Returns -1 for null or for the spec already stored. Otherwise it applies the spec
        // through hasKey and returns 1, so the same string twice returns 1, then -1.
        if (s == null) {
            return -1;
        }
        if (s.equals(this.value)) {
            return -1;
        }
        this.hasKey(s);
        return 1;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void setFontFamily(final String s) {
        // Only non-empty names listed in AppManager.globalList are applied; any other name leaves
        // the typeface unchanged. Typefaces are cached in GraphicsHelper.cache by name, so each
        // font file is loaded once.
        if (AppManager.globalList != null && !StringUtil.isEmpty(s) && AppManager.globalList.contains(s)) {
            final String fontFile = (String) Strings.fontFiles.get(s);
            if (!GraphicsHelper.cache.containsKey(s)) {
                final Typeface loaded = GraphicsHelper.loadTypeface(fontFile);
                GraphicsHelper.cache.put(s, loaded);
                this.typeface = loaded;
                this.fontName = s;
            } else {
                this.typeface = (Typeface) GraphicsHelper.cache.get(s);
                this.fontName = s;
            }
            GraphicsHelper.setPaintTypeface(this.typeface, this.paint);
        }
    }

    @Override
    public void setIntSetting(final int n) {
    }

    @Override
    public void setStringValue(final String alignment) {
    }

    public void notifyTextChanged(final String s) {
        // Fires when the old text was null and the new text is not blank, or when the old text was
        // non-null and differs, and only if a script or payload is set. Example: null to "  "
        // fires nothing; "a" to "b" fires. A repaint is marked in every case.
        if (((s == null && this.text != null && !this.text.trim().equals("")) || (s != null && !s.equals(this.text))) && (changeScript != null || payload != null)) {
            this.fireEvent(changeScript, payload, true);
        }
        LockEventManager.markRepaint();
    }

    @Override
    public String getName2() {
        return null;
    }

    static {
        TextArea.padding = ScreenConfig.densityScale * 2;
    }

    public void wrapPlaceholder() {
        final ArrayList list = new ArrayList<>();
        // The placeholder is wrapped only when it is wider than the component; otherwise it stays
        // one line.
        if (GraphicsHelper.getTextWidth(this.textFont, this.placeholder, this.paint) > this.getWidth()) {
            if (this.alignment.equals(Strings.styleTertiary)) {
                TextWrapper.create().wrapTextLimited(list, this.placeholder, this.width - Assets.tertiaryInset * 2, this.width - Assets.tertiaryInset * 2, this.textFont, 0, true, false, true, false, this.paint, this.lineCount);
            } else {
                TextWrapper.create().wrapTextLimited(list, this.placeholder, this.width - Assets.frameInset * 2, this.width - Assets.frameInset * 2, this.textFont, 0, true, false, true, false, this.paint, this.lineCount);
            }
        } else {
            list.add(0, this.placeholder);
        }
        this.placeholderLines = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            this.placeholderLines[i] = (String) list.get(i);
        }
    }

    public void release() {
    }

    @Override
    public String getTitle() {
        return null;
    }
}

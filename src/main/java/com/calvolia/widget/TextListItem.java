/*
 * A non-focusable, non-clickable component that wraps its text to its width and paints it. Mode 1
 * paints only the first wrapped line at one itemHeight. Mode 2 paints each line itemHeight apart
 * and grows to itemHeight times the line count. itemHeight is the font size plus two unitSize.
 * fixHttpScheme does the wrapping, and text or font changes go through it.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

public class TextListItem extends AbstractComponent {

    public String text = null;
    /**
     * 当content为一行时，默认为text,当content为多行时，按分行分割之后的文本
     */
    public String[] lines = null;
    boolean bordered = false;
    int mode = 1; // 1: 单行, 2: 多行
    private int color = Constants.DEFAULT_TEXT;
    private int lineCount = 0;
    private int itemHeight;
    int offsetX = 0;
    int topPadding = 3;
    public int style = 0;

    public TextListItem(String text) {
        // The width is measured from the text with the current font before the text is wrapped.
        setWidth(GraphicsHelper.getTextWidth(font, text, paint));
        mode = 1;
        acceptValue(text);
    }

    public TextListItem(String text, int width, int mode) {
        setWidth(width);
        this.mode = mode;
        acceptValue(text);
    }

    public void acceptValue(String vp) {
        GraphicsHelper.setFontSize(this.font, 0);
        // acceptValue recomputes itemHeight and replaces the default topPadding of 3 with unitSize
        // before wrapping.
        itemHeight = GraphicsHelper.getFontSize(font) + ScreenConfig.unitSize * 2;
        topPadding = ScreenConfig.unitSize;
        setHeight(itemHeight);
        fixHttpScheme(vp);
        setFocusable(false);
        setClickable(false);
    }

    @Override
    public void paintOverlay(Object g) {

        int absx = getScreenX(), absy = getScreenY();
        GraphicsHelper.applyTextPaint(g, font, paint);
        GraphicsHelper.setPaintColor(g, color, paint);
        if (mode == 2) {
            int dy = 0;
            for (int i = 0; i < lines.length; i++) {
                dy = i * itemHeight + topPadding;

                if (dy > height) {
                    break;

                }
                GraphicsHelper.drawAlignedText(g, lines[i], offsetX
                        + absx, absy + dy, 51, paint);
            }
        }
        if (mode == 1) {
            if (lines.length > 0)
                GraphicsHelper.drawAlignedText(g, lines[0],
                        offsetX + absx, absy + topPadding, 51, paint);
        }
        if (bordered) {
            GraphicsHelper.drawRectBorder(g, absx, absy, getWidth(), getHeight() - 2, paint);
        }
    }

    public void fixHttpScheme(String vp) {
        this.text = vp;
        ArrayList linesList = new ArrayList();
        // Wraps vp into linesList to the current width with the current font.
        TextWrapper.create().wrapTextLimited(linesList, vp, width, width, font,
                0, false, false, true, false, paint, -1);
        lines = new String[linesList.size()];

        // An empty wrap result becomes one empty line, so lines is never empty and mode 1 always
        // has a first line.
        if (linesList.size() == 0) {
            lines = new String[1];
            lines[0] = "";
        } else
            lines = (String[]) linesList.toArray(lines);

        // Only mode 2 grows the height to fit every line; mode 1 keeps the single itemHeight.
        if (mode == 2) {
            setHeight(itemHeight * lines.length);
        }

    }

    public void reloadText() {
        this.fixHttpScheme(this.text);
    }

    public void setTextIfChanged(String text) {
        // Re-wrapping is skipped when the new text equals the current one.
        if (!StringUtil.isEqual(text, this.text)) {
            this.fixHttpScheme(text);
        }
    }

    public void setFont(Object font) {
        // A null font is ignored. A new font recomputes itemHeight and the height, then re-wraps,
        // and in mode 2 the re-wrap sets the height again for the line count.
        if (font != null) {
            this.font = font;
            itemHeight = GraphicsHelper.getFontSize(this.font) + ScreenConfig.unitSize * 2;
            setHeight(itemHeight);
            fixHttpScheme(text);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
}

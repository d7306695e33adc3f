/*
 * A panel stacks a fixed-height header row (body) above a TreeView content, and forwards the
 * Bindable value, name and refresh calls to that content when it is set. The constructor adds body
 * before content and seeds the caption from the title of the first tree child; drawLabel later
 * replaces the caption with the active MenuNode leaf's path. layout and relayout size the content
 * to the panel width and place it just below the header. Both then switch wrapping on or off from
 * the content's focus or press state.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

/**
 * List item panel
 */
public class ListItemPanel extends WidgetContainer implements Bindable {

    public WidgetContainer body;

    private String caption = null;

    private TreeView content;
    private final int padding;
    private final int gap;

    /**
     * Spacing scales with densityScale: at scale 2, padding is 12 and gap is 3 (2*3/2). The
     * content must be non-null here, because updateTailRange is called on it directly, while the
     * later accessors check for null.
     */
    public ListItemPanel(int w, int h, TreeView content) {
        super(w, h);
        this.padding = ScreenConfig.densityScale * 6;
        this.gap = ScreenConfig.densityScale * 3 / 2;
        this.createBody(w);
        this.appendChild(this.body);
        this.setContent(content);
        this.appendChild(this.getContent());
        // The caption stays null when the tail range is empty or has no children. The first child
        // is cast to MenuNode.
        if (!StringUtil.isEmpty(content.updateTailRange())) {
            ArrayList keySet = this.getContent().updateTailRange().getTreeChildren();
            if (!StringUtil.isEmpty(keySet) && keySet.size() > 0) {
                this.caption = ((MenuNode) keySet.get(0)).getTitle();
            }
        }
    }

    /**
     * Anchors the item icon at the centre of an h-by-h square at (x, y), for example x 10, y 20, h
     * 40 give (30, 40). The paint argument is not used.
     */
    public static void drawIcon(Object g, int x, int y, int h, Object paint) {
        GraphicsHelper.drawImage(g, Assets.itemIcon().getImage(), x + (h >> 1), y + (h >> 1), 17);
    }

    /**
     * Text starts padding plus icon width plus gap right of the body's screen x. For example,
     * padding 12, icon 24 and gap 3 put it 39 pixels in, and the same 39 is subtracted from the
     * inner width when truncating the path.
     */
    void drawLabel(Object g) {
        GraphicsHelper.applyTextPaint(g, this.getContent().defaultHeight, this.paint);
        Object font = GraphicsHelper.createTextStyle(0, 0, 4);
        GraphicsHelper.applyTextPaint(g, font, this.paint);
        AbstractComponent item = this.getContent().getActiveLeaf();
        RemoteImage icon = Assets.itemIcon();

        int x0 = this.padding + icon.getWidth();
        int x1 = this.gap + x0;
        int x = this.body.getScreenX() + x1;
        if (item instanceof MenuNode) {
            // A MenuNode leaf replaces the caption with its path, truncated to the remaining
            // width. Otherwise the previous caption stays.
            this.caption = TextWrapper.create().truncate(((MenuNode) item).getPath(), this.body.getInnerWidth() - x1, font, this.paint);
        }
        if (!StringUtil.isEmpty(this.caption)) {
            String text = this.caption;
            int y = this.body.getScreenY();
            // The text is offset by half the difference between background and icon heights, for
            // example 48 and 24 give 12.
            int textHeight = (Assets.itemBackground().getHeight() - icon.getHeight()) / 2;
            GraphicsHelper.drawAlignedText(g, text, x, y + textHeight, 51, this.paint);
        }
    }

    /** Builds a fresh header row at the current width, for a panel whose children were taken out. */
    public void initLayout() {
        createBody(getWidth());
    }

    private void createBody(int w) {
        // The header height follows the item background image's height.
        this.body = new ItemPainter(this, w, Assets.itemBackground().getHeight());
    }

    /**
     * The content wraps only while it is focused or pressed.
     */
    private void updateScrollState() {
        if (this.getContent().isFocused() || this.getContent().isPressed()) {
            this.getContent().setWrapped(true);
        } else {
            this.getContent().setWrapped(false);
        }
    }

    @Override
    public String getName() {
        // Returns an empty string without content, whereas getDisplayText returns null in that
        // case.
        String name = "";
        if (this.content != null) {
            name = this.content.getDisplayText();
        }
        return name;
    }

    public void setContent(TreeView content) {
        this.content = content;
    }

    @Override
    public Object getValue() {
        Object value = null;
        if (this.content != null) {
            value = this.content.getValue();
        }
        return value;
    }

    @Override
    public void setValue(Object value) {
        if (this.content != null) {
            this.content.setValue(value);
        }
    }

    @Override
    public void refresh() {
        if (this.content != null) {
            this.content.refresh();
        }
    }

    @Override
    public void setName(String name) {
        if (this.content != null) {
            this.content.setName(name);
        }
    }

    @Override
    public void setWidthValue(int w) {
        this.relayout(w);
    }

    public TreeView getContent() {
        return this.content;
    }

    /**
     * The content gets the height left below the header, for example h 300 with a 48 header leaves
     * 252. That height is stored as its spec height and marked as percent-based before it lays
     * out.
     */
    public void layout(int w, int h) {
        this.setOuterWidth(w);
        this.setOuterHeight(h);
        this.body.setWidth(w);
        this.body.setX(0);
        this.body.setY(0);
        this.getContent().setInnerWidth(w);
        this.getContent().setInnerHeight(h - this.body.getOuterHeight());
        this.getContent().specHeight = this.getContent().getInnerHeight();
        this.getContent().heightIsPercent = true;
        this.getContent().layout(w);
        this.getContent().setY(this.body.getOuterHeight());
        this.updateScrollState();
    }

    /**
     * Unlike layout, the panel's own outer height comes from the content: after the content lays
     * out at the panel width, the outer height becomes the content's outer height plus the header.
     */
    public void relayout(int w) {
        // A percent of -1 keeps the previous specHeight. With getPercentBaseHeight at 400 and 50%, the
        // height becomes 200. Priority 4 skips percent sizing.
        if (this.heightIsPercent && this.priority != 4) {
            if (this.heightPercent != -1.0f) {
                this.setHeight((int) ((float) HtmlBuilder.getPercentBaseHeight(this) * this.heightPercent / 100.0f));
                this.specHeight = this.getHeight();
            }
            this.setHeight(this.specHeight);
            // The content's spec height excludes the header, for example 200 minus 48 gives 152.
            this.getContent().specHeight = this.specHeight - this.body.getOuterHeight();
            this.getContent().heightIsPercent = true;
            this.getContent().setHeight(this.specHeight - this.body.getOuterHeight());
        }
        if (this.widthIsPercent && this.priority != 4) {
            if (this.widthPercent != -1.0f) {
                // For example, w 480 at 50% gives 240, which is saved as specWidth for later
                // calls.
                this.setWidth((int) ((float) w * this.widthPercent / 100.0f));
                this.specWidth = this.getWidth();
            }
            this.setWidth(this.specWidth);
            this.getContent().specWidth = this.specWidth;
            this.getContent().widthIsPercent = true;
            this.getContent().setWidth(this.specWidth);
        } else {
            // Without percent width, the passed width becomes the inner width directly.
            this.setInnerWidth(w);
        }
        this.body.setInnerWidth(this.getWidth());
        this.body.setX(0);
        this.body.setY(0);
        this.getContent().setWidth(this.getWidth());
        this.getContent().layout(this.getContent().getWidth());
        // For example, content 152 plus header 48 makes the panel 200 tall.
        this.setOuterHeight(this.getContent().getOuterHeight() + this.body.getOuterHeight());
        this.getContent().setX(0);
        this.getContent().setY(this.body.getOuterHeight());
        this.updateScrollState();
    }

    @Override
    public String getDataType() {
        return "txt";
    }

    public String getDisplayText() {
        return this.content != null ? this.content.getDisplayText() : null;
    }
}

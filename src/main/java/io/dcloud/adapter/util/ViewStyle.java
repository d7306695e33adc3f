/*
 * Holds a view's position, size and look, parsed from JSON style objects into pixels measured
 * against NetworkUtils' screen size. The constructor starts at full screen with a base style of
 * 100% width and height. update reads each edge and size, fills a missing size from opposite edges
 * or centres on margin "auto", then reads colour, opacity and animation data. copy makes a new
 * style with the source's scale and runs update on the source's baseStyle.
 */
package io.dcloud.adapter.util;

import io.dcloud.util.JSONUtil;
import io.dcloud.common.StringUtils;
import org.json.JSONObject;

public class ViewStyle {
    private boolean forceAll;
    public int bottom;
    public boolean scalable;
    public float scale;
    public int top;
    public JSONObject transform;
    public JSONObject transition;
    public String tag;
    public int left;
    public int width;
    public int right;
    public float opacity;
    public int background;
    private boolean backgroundParsed;
    public String margin;
    public int height;
    public JSONObject baseStyle;

    /**
     * Returns null for null input. Only scale is copied field by field; the rest comes from the
     * source's baseStyle JSON, not from its current field values.
     */
    public static ViewStyle copy(ViewStyle source) {
        ViewStyle style = null;
        if (source != null) {
            style = new ViewStyle();
            style.scale = source.scale;
            style.update(source.baseStyle);
        }
        return style;
    }

    public boolean hasBackground() {
        // -1 is the constructor's "no background set" value, but opaque white also parses to -1.
        return this.background != -1 || this.backgroundParsed;
    }

    /**
     * Returns true only when left, top, width or height changed; right, bottom, colour and opacity
     * can change without it. A null object changes nothing and returns false.
     */
    public boolean update(JSONObject jsonobj) {
        boolean changed = false;
        if (jsonobj != null) {
            if (this.baseStyle != null) {
                JSONUtil.combineJSONObject(this.baseStyle, jsonobj);
            }
            float currentScale = this.scale;
            int oldLeft = this.left;
            int oldTop = this.top;
            int oldWidth = this.width;
            int oldHeight = this.height;
            // A key counts as given only if present and not JSON null; forceAll, false from the
            // constructor, would mark all six as given.
            boolean hasLeft = this.forceAll || !jsonobj.isNull("left");
            boolean hasRight = this.forceAll || !jsonobj.isNull("right");
            boolean hasTop = this.forceAll || !jsonobj.isNull("top");
            boolean hasWidth = this.forceAll || !jsonobj.isNull("width");
            boolean hasHeight = this.forceAll || !jsonobj.isNull("height");
            boolean hasBottom = this.forceAll || !jsonobj.isNull("bottom");
            // Horizontal values scale against screenWidth and vertical ones against screenHeight,
            // with each field's current value passed as the default.
            this.left = StringUtils.convertToScreenInt(JSONUtil.getString(jsonobj, "left"), NetworkUtils.screenWidth, this.left, currentScale);
            this.top = StringUtils.convertToScreenInt(JSONUtil.getString(jsonobj, "top"), NetworkUtils.screenHeight, this.top, currentScale);
            this.width = StringUtils.convertToScreenInt(JSONUtil.getString(jsonobj, "width"), NetworkUtils.screenWidth, this.width, currentScale);
            this.height = StringUtils.convertToScreenInt(JSONUtil.getString(jsonobj, "height"), NetworkUtils.screenHeight, this.height, currentScale);
            this.right = StringUtils.convertToScreenInt(JSONUtil.getString(jsonobj, "right"), NetworkUtils.screenWidth, this.right, currentScale);
            this.bottom = StringUtils.convertToScreenInt(JSONUtil.getString(jsonobj, "bottom"), NetworkUtils.screenHeight, this.bottom, currentScale);
            boolean autoMargin = false;
            if (!jsonobj.isNull("margin")) {
                this.margin = JSONUtil.getString(jsonobj, "margin");
                autoMargin = StringUtils.isEqual("auto", this.margin);
            }
            // Derive a missing size from the opposite edge, or centre the view when margin is "auto"
            if (!hasLeft) {
                // No left or width but right 100 on a 1080-wide screen gives width 980; left keeps
                // its old value.
                if (!hasWidth && hasRight) {
                    this.width = NetworkUtils.screenWidth - this.right;
                } else if (hasWidth && !hasRight && autoMargin) {
                    // Width 600 on a 1080-wide screen gives left (1080 - 600) / 2 = 240.
                    this.left = (NetworkUtils.screenWidth - this.width) / 2;
                }
            } else if (!hasWidth && hasRight) {
                // Left 100 and right 200 on a 1080-wide screen leave width 780.
                this.width = NetworkUtils.screenWidth - this.left - this.right;
            }
            // The same rules apply vertically, using screenHeight, top, height and bottom.
            if (!hasTop) {
                if (!hasHeight && hasBottom) {
                    this.height = NetworkUtils.screenHeight - this.bottom;
                } else if (hasHeight && !hasBottom && autoMargin) {
                    this.top = (NetworkUtils.screenHeight - this.height) / 2;
                }
            } else if (!hasHeight && hasBottom) {
                this.height = NetworkUtils.screenHeight - this.top - this.bottom;
            }
            // Compared after derivation, so a size filled in from an edge also counts as a change.
            changed = oldLeft != this.left || oldTop != this.top || oldHeight != this.height || oldWidth != this.width;
            // A colour that fails to parse is logged, and both background and backgroundParsed
            // keep their earlier values.
            if (!jsonobj.isNull("background")) {
                try {
                    this.background = StringUtils.stringToColor(JSONUtil.getString(jsonobj, "background").toLowerCase());
                    this.backgroundParsed = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Opacity and scalable keep their values when the key is absent; opacity starts at -1
            // from the constructor.
            this.opacity = StringUtils.parseFloat(JSONUtil.getString(jsonobj, "opacity"), this.opacity);
            this.scalable = StringUtils.parseBoolean(JSONUtil.getString(jsonobj, "scalable"), this.scalable, false);
            // Unlike the other fields, transition and transform are reassigned on every non-null
            // update.
            this.transition = JSONUtil.getJSONObject(jsonobj, "transition");
            this.transform = JSONUtil.getJSONObject(jsonobj, "transform");
        }
        return changed;
    }

    /**
     * Screen size is read from NetworkUtils at construction, so a later change in screen size does
     * not reach existing instances; left, top, right and bottom start at 0.
     */
    public ViewStyle() {
        this.scale = 1.0F;
        this.width = NetworkUtils.screenWidth;
        this.height = NetworkUtils.screenHeight;
        this.opacity = -1.0F;
        this.background = -1;
        this.margin = String.valueOf(0);
        this.scalable = true;
        // This base style is passed to update by copy, so a copy starts from full width and
        // height.
        this.baseStyle = JSONUtil.createJSONObject("{width:'100%',height:'100%'}");
        this.forceAll = false;
    }
}

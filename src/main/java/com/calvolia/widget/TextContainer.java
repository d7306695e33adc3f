/*
 * Holds a tree of styled text: a child list of views such as nested containers, links, input
 * elements, line breaks and other text sinks, plus a text handle and a paint object. Setters for
 * size code, alignment code, int and string settings, colour and font family store the value here
 * and push it to the children, nested containers by field or recursive call and other sinks
 * through their interface. navigate rebuilds the children from a text using the current settings,
 * and getText, getBounds, dispatchEvent and filterEvent walk them in list order. dispose disposes
 * the children and drops the list, so it must be the last call.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.Strings;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

public class TextContainer extends StyledView implements PlatformTextSink, Disposable {
    /**
     * Children in reading order; several walks cast entries to StyledView, so only views may be
     * added.
     */
    public ArrayList children = new ArrayList();
    /**
     * Size code, "m" by default; a child container whose size is null takes its parent's code in
     * hasKey.
     */
    public String size;
    /**
     * Last alignment code accepted; null in a child container lets acceptValue pass the parent's
     * value down.
     */
    public String alignment;
    public Object styleData;
    /** Text style of the runs, their colour, line offset, font family and colour text. */
    public Object textHandle;
    /**
     * Numeric setting pushed to children, set from the parsed alignment, by setIntSetting
     * directly, or from the parsed colour in setColor.
     */
    public int intSetting;
    public String stringSetting;
    public String fontName;
    public String colorName;

    /**
     * Builds its own text handle with font size 0 and a default paint; the size code starts at
     * "m".
     */
    public TextContainer() {
        size = null;
        alignment = null;
        textHandle = GraphicsHelper.createDefaultImage();
        GraphicsHelper.setFontSize(textHandle, 0);
        styleData = GraphicsHelper.createDefaultPaint();
        size = "m";
        intSetting = Constants.DEFAULT_ALIGNMENT;
    }

    /**
     * Uses the given text handle and paint as passed instead of creating them.
     */
    public TextContainer(Object textImage, Object paintInstance) {
        size = null;
        alignment = null;
        textHandle = textImage;
        styleData = paintInstance;
        size = "m";
        intSetting = Constants.DEFAULT_ALIGNMENT;
    }

    /**
     * Empties nested container lists deepest first, then this one; a view that is not a container
     * is left alone.
     */
    private void clearChildren(StyledView view) {
        if(view instanceof TextContainer) {
            ArrayList componentList = ((TextContainer)view).children;
            for(int i = componentList.size() - 1; i >= 0; i--) {
                Object obj = componentList.get(i);
                if(!(obj instanceof TextContainer))
                    continue;
                clearChildren((TextContainer)obj);
            }

            ((TextContainer)view).children.clear();
        }
    }

    @Override
    public int getIntSetting() {
        return intSetting;
    }

    @Override
    public Object getObjectSetting() {
        return textHandle;
    }

    @Override
    public String getStringSetting() {
        return stringSetting;
    }

    /**
     * Returns -1 for null or a code equal to the current one, with nothing changed; otherwise
     * stores the code, parses it into intSetting and returns 0. Child containers with their own
     * alignment keep it, while other text sinks always get the new value.
     */
    public byte acceptValue(String c) {
        if(c == null)
            return -1;
        if(c.equals(alignment))
            return -1;
        alignment = c;
        int x = StringUtil.parseIntCode(c);
        intSetting = x;
        int size = children.size();
        for(int i = 0; i < size; i++) {
            Object obj = children.get(i);
            if(obj instanceof TextContainer) {
                TextContainer child = (TextContainer)obj;
                if(child.alignment == null)
                    child.setIntSetting(x);
            } else if(obj instanceof PlatformTextSink)
                ((PlatformTextSink)obj).setIntSetting(x);
        }

        return 0;
    }

    @Override
    public void dispatchEvent(byte v) {
        if(children != null) {
            int size = children.size();
            for(int i = 0; i < size; i++) {
                Object obj = children.get(i);
                if(obj instanceof ItemHandler)
                    ((ItemHandler)obj).dispatchEvent(v);
            }

        }
    }

    @Override
    public void setTypeface(Typeface typefaceInstance) {
    }

    @Override
    public void applyStyleSheet(BasePage page) {
        // The stylesheet's events are bound only after the superclass has applied it, and only
        // when one is set.
        super.applyStyleSheet(page);
        if(styleSheet != null)
            HtmlBuilder.bindEvents(styleSheet, this);
    }

    public void addChild(StyledView component) {
        children.add(component);
    }

    public void removeAllChildren(Object obj) {
        if(children != null && !children.isEmpty()) {
            int count = children.size();
            for(; count > 0; count = children.size())
                removeChild(obj, (StyledView)children.get(count - 1));

        }
    }

    public void moveChild(Object source, StyledView component) {
        component.parent = this;
        addChild(component);
    }

    /**
     * Children are cleared and rebuilt from target with this container's current handle, int
     * setting, size, typeface and string setting, so those must be set before navigating; the new
     * lines use the "_self" target.
     */
    public void navigate(Object source, String target) {
        if(source != null)
            detachChildren(children, this);
        children.clear();
        HtmlBuilder.addTextLines(children, target, textHandle, intSetting, size, typeface, stringSetting, null, "_self", true);
    }

    public void detachChildren(ArrayList line, TextContainer container) {
        int size = line.size();
        for(int i = 0; i < size; i++) {
            StyledView child = (StyledView)line.get(i);
            if(child instanceof TextContainer)
                detachChildren(((TextContainer)child).children, (TextContainer)child);
        }

    }

    @Override
    public boolean filterEvent(boolean joined, Page page) {
        if(children != null) {
            int size = children.size();
            for(int i = 0; i < size; i++) {
                Object child = children.get(i);
                if(child instanceof ItemHandler)
                    joined = ((ItemHandler)child).filterEvent(joined, page);
            }

        }
        return joined;
    }

    public void removeChild(Object obj, StyledView component) {
        // Nothing happens for a null argument or a view not in the list; nested contents are
        // emptied, only for a view with an id, before it is removed.
        if(component == null || obj == null)
            return;
        if(children != null && children.contains(component)) {
            if(component.id != null)
                clearChildren(component);
            children.remove(component);
        }
    }

    @Override
    public void bindPair(Object handle, Object paint) {
        textHandle = handle;
        styleData = GraphicsHelper.copyPaint(paint);
        GraphicsHelper.applyTextPaint(null, textHandle, styleData);
    }

    @Override
    public boolean hasKey(String p) {
        size = p;
        HtmlBuilder.applyTextSize(textHandle, p);
        bindPair(textHandle, styleData);
        int size = children.size();
        for(int i = 0; i < size; i++) {
            Object obj = children.get(i);
            if(obj instanceof TextContainer) {
                TextContainer child = (TextContainer)obj;
                if(child.size == null)
                    child.hasKey(p);
                GraphicsHelper.setFontSizeClamped(child.textHandle, GraphicsHelper.getFontSizeOrDefault(textHandle));
                continue;
            }
            // The code is lowercased in place, so children after the first input element receive
            // it in lower case. An input element child sets this container's own handle size: "XL"
            // becomes "xl" and 20, while an unknown code leaves it as is.
            if(obj instanceof InputElement) {
                p = p.toLowerCase();
                if(p.equals("l"))
                    GraphicsHelper.setFontSize(textHandle, 16);
                else if(p.equals("m"))
                    GraphicsHelper.setFontSize(textHandle, 0);
                else if(p.equals("s"))
                    GraphicsHelper.setFontSize(textHandle, 8);
                else if(p.equals("xl"))
                    GraphicsHelper.setFontSize(textHandle, 20);
                else if(p.equals("xxl"))
                    GraphicsHelper.setFontSize(textHandle, 32);
                else if(p.equals("xxxl"))
                    GraphicsHelper.setFontSize(textHandle, 40);
                else if(p.equals("xs"))
                    GraphicsHelper.setFontSize(textHandle, 4);
                continue;
            }
            if(obj instanceof PlatformTextSink) {
                PlatformTextSink sink = (PlatformTextSink)obj;
                sink.bindPair(textHandle, styleData);
                sink.hasKey(p);
                sink.parseByte(p);
            }
            continue;

        }

        return true;
    }

    public String getText() {
        // Joins trimmed link labels, nested container text and a newline per line break; other
        // children add nothing. Example: link " Home ", break, link "Next" gives "Home\nNext".
        StringBuffer buffer = new StringBuffer();
        int size = children.size();
        for(int i = 0; i < size; i++) {
            StyledView component = (StyledView)children.get(i);
            if(component instanceof LinkComponent) {
                buffer.append(((LinkComponent)component).label.trim());
            } else if(component instanceof TextContainer)
                buffer.append(((TextContainer)component).getText());
            else
            if(component instanceof LineBreak)
                buffer.append("\n");
        }

        return buffer.toString();
    }

    // clone
    @Override
    public StyledView clone() {
        // Copies the child list, then replaces each entry with a clone of that child and sets the
        // copy's paint from copyPaint; an exception is printed and the copy built so far is
        // returned.
        TextContainer newContainer = (TextContainer) super.clone();
        try {
            Object obj = children.clone();
            if(obj instanceof ArrayList)
                newContainer.children = (ArrayList)obj;
            newContainer.styleData = GraphicsHelper.copyPaint(styleData);
            if(children != null) {
                int size = children.size();
                for(int i = 0; i < size; i++) {
                    StyledView component = (StyledView)children.get(i);
                    if(component instanceof StyledView) {
                        StyledView copy = (StyledView)component.clone();
                        newContainer.children.set(i, copy);
                    }
                }
            }
        } catch(Exception e1){
            e1.printStackTrace();
        }
        return newContainer;
    }

    // dispose
    @Override
    public void dispose() {
        if(children != null) {
            int size = children.size();
            for(int i = 0; i < size; i++) {
                Object obj = children.get(i);
                if(obj instanceof Disposable)
                    ((Disposable)obj).dispose();
            }

            children.clear();
            children = null;
        }
    }

    // Bounding box of all children: left, top, right, bottom
    public int[] getBounds() {
        // The seeded flag lets the first child set left and top instead of taking a minimum with
        // 0; right and bottom start at 0 and only grow. No children gives {0, 0, 0, 0}. Example:
        // components at (10,20) sized 30 by 5 and at (5,40) sized 10 by 10 give left 5, top 20,
        // right 40, bottom 50.
        int[] bounds = new int[4];
        boolean seeded = false;
        int size = children.size();
        for(int i = 0; i < size; i++) {
            Object obj = children.get(i);
            if(obj instanceof TextContainer) {
                int childBounds[] = ((TextContainer)obj).getBounds();
                if(!seeded) {
                    seeded = true;
                    bounds[0] = childBounds[0];
                    bounds[1] = childBounds[1];
                } else {
                    bounds[0] = Math.min(childBounds[0], bounds[0]);
                    bounds[1] = Math.min(childBounds[1], bounds[1]);
                }
                bounds[2] = Math.max(childBounds[2], bounds[2]);
                bounds[3] = Math.max(childBounds[3], bounds[3]);
            } else if(obj instanceof LinkComponent) {
                int childBounds[] = ((LinkComponent)obj).getBounds();
                if(!seeded) {
                    seeded = true;
                    bounds[0] = childBounds[0];
                    bounds[1] = childBounds[1];
                } else {
                    bounds[0] = Math.min(childBounds[0], bounds[0]);
                    bounds[1] = Math.min(childBounds[1], bounds[1]);
                }
                bounds[2] = Math.max(childBounds[2], bounds[2]);
                bounds[3] = Math.max(childBounds[3], bounds[3]);
            } else if(obj instanceof AbstractComponent) {
                AbstractComponent component = (AbstractComponent)obj;
                if(!seeded) {
                    seeded = true;
                    bounds[0] = component.getScreenX();
                    bounds[1] = component.getScreenY();
                } else {
                    bounds[0] = Math.min(component.getScreenX(), bounds[0]);
                    bounds[1] = Math.min(component.getScreenY(), bounds[1]);
                }
                bounds[2] = Math.max(component.getOuterWidth() + component.getScreenX(), bounds[2]);
                int outerHeight = component.getOuterHeight();
                bounds[3] = Math.max(component.getScreenY()+outerHeight, bounds[3]);
            }
        }

        return bounds;
    }

    @Override
    public byte parseByte(String str) {
        if(str == null) {
            return -1;
        } else if(str.equals(size)) return -1;
        hasKey(str);
        return 1;
    }

    @Override
    public void setFontFamily(String fontFamily) {
        // Acts only for a non-empty family listed in the global list; otherwise nothing changes.
        // The typeface is loaded from its font file path once, cached under the family name, then
        // reused.
        if(AppManager.globalList != null &&
           !StringUtil.isEmpty(fontFamily) && AppManager.globalList.contains(fontFamily)) {
            String path = (String)Strings.fontFiles.get(fontFamily);
            if(!GraphicsHelper.cache.containsKey(fontFamily)){
                Typeface face = GraphicsHelper.loadTypeface(path);
                GraphicsHelper.cache.put(fontFamily, face);
                typeface = face;
                fontName = fontFamily;
            } else {
                typeface = (Typeface) GraphicsHelper.cache.get(fontFamily);
                fontName = fontFamily;
            }
            GraphicsHelper.setPaintTypeface(typeface, styleData);
            // Only direct children are updated: containers get the typeface, font name and paint
            // directly, so their own children are not reached, while other sinks go through
            // setTypeface.
            int size = children.size();
            for(int i = 0; i < size; i++) {
                Object obj = children.get(i);
                if(obj instanceof TextContainer) {
                    TextContainer child = (TextContainer)obj;
                    child.typeface = typeface;
                    child.fontName = fontName;
                    GraphicsHelper.setPaintTypeface(typeface, child.styleData);
                } else if(obj instanceof PlatformTextSink)
                    ((PlatformTextSink)obj).setTypeface(typeface);
            }

        }
    }

    @Override
    public void setIntSetting(int p) {
        intSetting = p;
        int size = children.size();
        for(int i = 0; i < size; i++) {
            Object obj = children.get(i);
            if(obj instanceof TextContainer)
                ((TextContainer)obj).intSetting = intSetting;
            else if(obj instanceof PlatformTextSink)
                ((PlatformTextSink)obj).setIntSetting(p);
        }

    }

    @Override
    public void setStringValue(String p) {
        stringSetting = p;
        int size = children.size();
        for(int i = 0; i < size; i++) {
            Object ref = children.get(i);
            if(ref instanceof TextContainer)
                ((TextContainer)ref).stringSetting = stringSetting;
            else if(ref instanceof PlatformTextSink)
                ((PlatformTextSink)ref).setStringValue(p);
        }

    }

    @Override
    public String getName2() {
        return fontName;
    }

    @Override
    public String getTitle() {
        return size;
    }

    /**
     * Colour of the text ("#rrggbb" or a colour name), passed on like setIntSetting. Returns -1
     * for null or an unchanged value, otherwise 1.
     */
    public byte setColor(String value) {
        if (value == null || value.equals(colorName)) {
            return -1;
        }
        colorName = value;
        setIntSetting(StringUtil.parseColor(value));
        return 1;
    }
}

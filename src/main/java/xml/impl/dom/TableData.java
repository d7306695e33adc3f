package xml.impl.dom;

import java.io.IOException;
import java.util.ArrayList;
import xml.impl.stream.XmlWriter;

/**
 * XML element node (the one element class behind every TableData import): a tag name, attributes
 * kept as String[]{namespace, name, value} entries and typed children (2 element, 4 text, 5 CDATA).
 */
public class TableData {

    public static final int ELEMENT = 2;
    public static final int TEXT = 4;
    public static final int CDSECT = 5;

    private String tagName;
    private final ArrayList attributes = new ArrayList();
    private final ArrayList children = new ArrayList();
    private final ArrayList types = new ArrayList();

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String name) {
        tagName = name;
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChild(int i) {
        return i >= 0 && i < children.size() ? children.get(i) : null;
    }

    public int getChildType(int i) {
        return i >= 0 && i < types.size() ? ((Integer) types.get(i)).intValue() : -1;
    }

    /** Inserts an element (type 2) or a text (type 4) child at the index. */
    public void insertChild(int index, Object child) {
        addChild(index, child instanceof TableData ? ELEMENT : TEXT, child);
    }

    /** Appends a text child of the given type (4 text, 5 CDATA). */
    public void addText(int type, String text) {
        addChild(children.size(), type, text);
    }

    public void addChild(int index, int type, Object child) {
        if (index < 0 || index > children.size()) {
            index = children.size();
        }
        children.add(index, child);
        types.add(index, Integer.valueOf(type));
    }

    public void removeChildAt(int i) {
        children.remove(i);
        types.remove(i);
    }

    /** The first child element with the given tag name, or null. */
    public TableData findChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof TableData && name != null && name.equals(((TableData) child).tagName)) {
                return (TableData) child;
            }
        }
        return null;
    }

    public ArrayList getAttributes() {
        return attributes;
    }

    public String[] getAttributeEntry(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            String[] entry = (String[]) attributes.get(i);
            if (entry[1].equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        String[] entry = getAttributeEntry(name);
        return entry == null ? null : entry[2];
    }

    /** A null value removes the attribute. */
    public void setAttribute(String name, String value) {
        String[] entry = getAttributeEntry(name);
        if (value == null) {
            if (entry != null) {
                attributes.remove(entry);
            }
        } else if (entry != null) {
            entry[2] = value;
        } else {
            attributes.add(new String[] { "", name, value });
        }
    }

    public void write(XmlWriter writer) throws IOException {
        writer.startTag(tagName);
        for (int i = 0; i < attributes.size(); i++) {
            String[] entry = (String[]) attributes.get(i);
            writer.attribute(entry[1], entry[2]);
        }
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            int type = getChildType(i);
            if (type == ELEMENT) {
                ((TableData) child).write(writer);
            } else if (type == CDSECT) {
                writer.cdsect((String) child);
            } else if (child != null) {
                writer.text(child.toString());
            }
        }
        writer.endTag(tagName);
    }
}

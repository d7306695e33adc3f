/*
 * Static helpers over the xml.impl DOM that pass every node as Object: elements are TableData,
 * text children are Strings and whole documents are XmlDocument. Documents come in through
 * parseDocument (root only) or loadDocument (validated document). Callers then navigate and edit
 * elements through the child and attribute helpers. Output goes to a file through saveDocument, to
 * bytes through toBytes, or to a string through serialize. A null node usually yields null, 0 or
 * -1, but most getters cast without a type check, so passing a non-TableData throws
 * ClassCastException.
 */
package com.calvolia.runtime;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.app.Setting;
import com.calvolia.security.Base64Coder;
import com.calvolia.service.ServiceLocator;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import xml.impl.dom.TableData;
import xml.impl.dom.XmlDocument;
import xml.impl.stream.XmlReader;
import xml.impl.stream.XmlWriter;

public class XmlUtil {

    /**
     * The default goes through the same string parse as the attribute. StringUtil.parseInt is given
     * defaultvlue as its fallback for text that does not parse.
     */
    public static int getIntAttribute(Object element, String attrName, int defaultvlue) {
        // An absent attribute makes getAttributeOrDefault return String.valueOf(defaultvlue), so
        // with default 5 the text "5" parses back to 5. A present value such as " 12 " is trimmed
        // by getAttribute to "12" first.
        return StringUtil.parseInt(getAttributeOrDefault(element, attrName, String.valueOf(defaultvlue)), defaultvlue);
    }

    public static Object newDocument() {
        return new XmlDocument();
    }

    /**
     * Parses a UTF-8 stream and returns the root element, or null on failure.
     * The stream is always closed.
     */
    public static Object parseDocument(InputStream is) {
        // root stays null if opening, loading or getRoot throws, since the catch only logs.
        Object root = null;
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(is, "UTF-8");
            XmlReader xmlreader = new XmlReader();
            xmlreader.open(in);
            XmlDocument doc = new XmlDocument();
            doc.load(xmlreader);
            root = doc.getRoot();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The caller's stream is closed on both success and failure.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return root;
    }

    public static Object getChild(Object element, int i) {
        if (element == null)
            return null;
        // A non-null element that is not a TableData throws ClassCastException here.
        return ((TableData) element).getChild(i);
    }

    public static void removeChild(Object node, Object child) {
        // Non-element parents and null children are ignored rather than raising an error.
        if (node instanceof TableData == false || child == null) {
            return;
        }
        int childCount = getChildCount(node);
        // Matching uses equals, and the loop stops after the first hit. Only one occurrence is
        // removed, and no index is read after removal shifts the later children.
        for (int index = 0; index < childCount; index++) {
            if (child.equals(getChild(node, index))) {
                removeChildAt(node, index);
                break;
            }
        }
    }

    /**
     * Appends the element after the parent's children, as a child of the given type (2 element, 4 text, 5 CDATA).
     * A null element is ignored, and a parent that is not a TableData throws ClassCastException.
     */
    public static void insertChild(Object parent, Object element, int type) {
        if (null != element) {
            ((TableData) parent).addChild(-1, type, element);
        }
    }

    /**
     * Writes the document to the given file; when {@code is} is true the
     * written text is re-encoded by the "ENCODE" service and stored as Base64.
     */
    public static void saveDocument(Object doc, Object p, boolean is) {
        try {
            // The stream is closed in the inner finally even when writing throws, before the
            // optional re-encoding reads the file back.
            OutputStream out = FileUtil.openOutputStream(p);
            try {
                XmlDocument xmldoc = (XmlDocument) doc;
                XmlWriter writer = new XmlWriter();
                writer.open(out, "utf-8");
                xmldoc.write(writer);
                out.flush();
            } finally {
                out.close();
            }
            if (is) {// Encrypted file
                String temp = FileUtil.readText(p);
                String pk = Setting.getValue(Setting.EncodePassword.fileCachePathKey);
                byte[] b = (byte[]) ServiceLocator.executeService("ENCODE", new Object[] { temp.getBytes(), pk.getBytes() });
                String content = Base64Coder.encode(b);
                // The false flag makes FileWriter overwrite the plain XML just written instead of
                // appending to it.
                FileWriter fw = new FileWriter(p.toString(), false);
                try {
                    fw.write(content);
                } finally {
                    fw.close();
                }
            }
            // Runs on both the plain and the encoded path, but is skipped if any earlier step
            // throws, because the catch only logs.
            FileUtil.removeTempFile(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 signals a null element, distinct from any real child type.
     */
    public static int getChildType(Object element, int i) {
        if (element == null)
            return -1;
        return ((TableData) element).getChildType(i);
    }

    /**
     * Loads a UTF-8 document; returns null if it cannot be parsed or is not
     * valid. The stream is always closed.
     */
    public static Object loadDocument(InputStream is) {
        // Unlike parseDocument, this returns the whole XmlDocument and lets XmlReader decode the
        // byte stream itself.
        try {
            XmlDocument xmldoc = new XmlDocument();
            XmlReader xmlreader = new XmlReader();
            xmlreader.open(is, "utf-8");
            xmldoc.load(xmlreader);
            if (!xmldoc.isValid()) {// Document parsing failed
                return null;
            }
            return xmldoc;
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    public static String getTagName(Object node) {
        String tagName = null;

        // Text children and other non-elements give a null tag name.
        if (node instanceof TableData) {
            tagName = ((TableData) node).getTagName();
        }

        return tagName;
    }

    /**
     * Replaces all children of an element with a single text child that keeps
     * the type of the first removed child (text when there was none).
     */
    public static void setText(Object node, String textContent) {
        if (node instanceof TableData) {
            TableData ele = (TableData) node;
            int l = ele.getChildCount();
            int type = 4;
            // Children are removed from the end so the remaining indices stay valid. type finishes
            // as the type of child 0, the last one removed. For example, children [CDATA, element]
            // leave type 5, while no children leave the initial 4.
            for (int i = l - 1; i >= 0; i--) {
                type = getChildType(ele, i);
                ele.removeChildAt(i);
            }
            ele.addText(type, textContent);
        } else if (node instanceof String) {
            // Setting the content of a text node is not supported.
            System.out.println("wei shi xian text.textCotent = 'value';");
        }
    }

    public static String getText(Object node) {
        if (node == null)
            return null;
        // Text is gathered recursively in document order, so <a>x<b>y</b>z</a> gives "xyz". A
        // non-null node that is not a TableData throws ClassCastException.
        TableData ele = (TableData) node;
        StringBuffer buf = new StringBuffer();
        int l = getChildCount(ele);
        Object child = null;
        for (int i = 0; i < l; i++) {
            child = getChild(ele, i);
            if (child instanceof TableData) {
                buf.append(getText(child));
            } else if (child instanceof String) {
                buf.append((String) child);
            }
        }
        return buf.toString();
    }

    public static void setAttribute(Object node, String string, String string2) {
        // Non-element nodes are ignored without error.
        if (node instanceof TableData) {
            ((TableData) node).setAttribute(string, string2);
        }
    }

    public static int getChildCount(Object node) {
        if (node == null)
            return 0;
        return ((TableData) node).getChildCount();
    }

    public static String getAttribute(Object node, String string) {
        if (node == null)
            return null;
        // A non-element yields "" rather than null. trim runs only on non-empty values, so a null
        // or empty attribute passes through unchanged.
        String attribute = "";
        if (node instanceof TableData) {
            attribute = ((TableData) node).getAttribute(string);
            if (!StringUtil.isEmpty(attribute)) {
                attribute = attribute.trim();
            }
        } else {
            MscLogger.logDebug("Element cast Error");
        }
        return attribute;
    }

    public static String getAttributeOrDefault(Object node, String string, String string2) {
        String attr = getAttribute(node, string);
        // A null or empty attribute value falls back to the caller's default.
        return StringUtil.isEmpty(attr) ? string2 : attr;
    }

    public static String getChildAttribute(Object node, String nodeName, String attributeName) {
        // Returns the named attribute of the first child with a matching tag. Text children have a
        // null tag and never match. nodeName must be non-null.
        int len = getChildCount(node);
        for (int i = 0; i < len; i++) {
            Object ele = getChild(node, i);
            if (nodeName.equals(getTagName(ele))) {
                return getAttribute(ele, attributeName);
            }
        }
        return null;
    }

    public static void removeChildAt(Object node, int i) {
        if (node instanceof TableData) {
            ((TableData) node).removeChildAt(i);
        }
    }

    /**
     * The new element belongs to no tree until it is passed to insertChild.
     */
    public static Object createElement(Object evaluator, String tagName) {
        TableData tc = new TableData();
        tc.setTagName(tagName);
        return tc;
    }

    public static boolean isElement(Object node) {
        return node instanceof TableData;
    }

    /**
     * This and the following overloads only forward to the primary helpers, so they share the same
     * null and cast behaviour.
     */
    public static TableData getChild(Object ele, String name) {
        return getChildElement(ele, name);
    }

    public static Object child(Object element, int i) {
        return getChild(element, i);
    }

    public static int childCount(Object node) {
        return getChildCount(node);
    }

    public static String getContent(Object node) {
        return getText(node);
    }

    public static String getAttribute(Object node, String name, String defaultValue) {
        return getAttributeOrDefault(node, name, defaultValue);
    }

    public static TableData getChildElement(Object ele, String name) {
        if (ele == null)
            return null;
        return ((TableData) ele).findChild(name);
    }

    public static Object getDocumentRoot(Object ele) {
        Object doc = null;
        try {
            // Anything other than an XmlDocument yields null, and exceptions from getRoot are
            // swallowed.
            if (ele instanceof XmlDocument) {
                doc = ((XmlDocument) ele).getRoot();
            }
        } catch (Exception e) {
        }
        return doc;
    }

    public static void removeAttribute(Object node, String name) {
        if (node != null) {
            // Attributes are stored as String[] entries in the list from getAttributes, so removal
            // needs the entry array itself rather than the name.
            String[] entry = ((TableData) node).getAttributeEntry(name);
            if (entry != null) {
                ((TableData) node).getAttributes().remove(entry);
            }
        }
    }

    /**
     * Returns the first child whose attribute {@code name} equals the same
     * attribute of the element itself; the last child if none matches.
     */
    public static Object findChildByAttribute(Object elementNode, String name) {
        Object child = null;

        // With a non-null id but no children, child stays null and null is returned.
        String id = getAttribute(elementNode, name);
        if (id != null) {
            int count = getChildCount(elementNode);
            for (int i = 0; i < count; i++) {
                child = getChild(elementNode, i);
                if (id.equals(getAttribute(child, name))) {
                    break;
                }
            }
            return child;
        }

        return null;
    }

    public static byte[] toBytes(Object elementNode) {
        if (elementNode == null)
            return null;
        byte[] data = null;
        OutputStream os = null;
        try {
            // The bytes come out as UTF-8 through the OutputStreamWriter wrapped around os.
            os = new ByteArrayOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
            XmlWriter writer = new XmlWriter();
            writer.open(osw);// written as UTF-8
            try {
                ((TableData) elementNode).write(writer);
                // The bytes are taken only after writer.close(), so text still buffered by the
                // writers reaches os first.
                writer.close();
                data = ((ByteArrayOutputStream) os).toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // A node that is not a TableData fails its cast and ends here, so data stays null.
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static ArrayList getAttributes(Object node) {
        if (node == null)
            return null;
        // Each entry is a String[] holding the name at index 1 and the value at index 2, as
        // appendElement reads them.
        return ((TableData) node).getAttributes();
    }

    public static boolean isString(Object node) {
        return node instanceof String;
    }

    public static String asString(Object node) {
        return node instanceof String ? (String) node : null;
    }

    public static String serialize(Object node) {
        if (node == null)
            return null;
        // A document serializes through its root; any other object, such as a text String, is
        // returned through toString.
        if (node instanceof TableData) {
            StringBuffer str = new StringBuffer();
            appendElement((TableData) node, str);
            return str.toString();

        } else if (node instanceof XmlDocument) {
            return serialize(((XmlDocument) node).getRoot());

        } else {
            return node.toString();
        }
    }

    /**
     * Builds markup by hand. An element a with attribute x=1 and text child "hi" gives <a
     * x="1">hi</a>, and with no children it gives <a x="1"/>.
     */
    private static String appendElement(TableData ele, StringBuffer buffer) {
        buffer.append("<" + ele.getTagName());
        ArrayList attrs = ele.getAttributes();
        int l = attrs != null ? attrs.size() : 0;
        String[] attr = null;
        for (int i = 0; i < l; i++) {
            attr = (String[]) attrs.get(i);
            buffer.append(" ").append(attr[1]).append("=\"").append(attr[2]).append("\"");
        }
        l = ele.getChildCount();
        // The choice is based on the raw child count, so an element whose only children are null
        // still gets an open tag and a matching close tag.
        if (l == 0) {
            buffer.append("/>");
        } else {
            buffer.append(">");
        }
        Object child = null;
        int type;
        for (int i = 0; i < l; i++) {
            // Children with any type other than 2, 4 or 5 are skipped silently.
            type = ele.getChildType(i);
            child = ele.getChild(i);
            if (child == null) {
                continue;
            }
            // child types: 5 = CDATA, 2 = element, 4 = text
            if (type == 5) {
                buffer.append("<![CDATA[").append(child).append("]]>");
            } else if (type == 2) {
                appendElement((TableData) child, buffer);
            } else if (type == 4) {
                buffer.append(child);
            }
        }
        // The closing tag is emitted only when the start tag was left open above.
        if (l != 0) {
            buffer.append("</").append(ele.getTagName()).append(">");
        }
        // The return value covers everything in buffer, including text that was there before the
        // call; serialize ignores it and reads buffer directly.
        return buffer.toString();
    }
}

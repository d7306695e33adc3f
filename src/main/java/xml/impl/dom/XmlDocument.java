package xml.impl.dom;

import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import xml.impl.stream.XmlReader;
import xml.impl.stream.XmlWriter;

/**
 * XML document: builds the TableData tree from the pull parser and writes it back through XmlWriter.
 * Adjacent text and entity events become one text child; comments and processing instructions are
 * skipped.
 */
public class XmlDocument {

    private TableData root;

    public TableData getRoot() {
        return root;
    }

    public boolean isValid() {
        return root != null;
    }

    public void load(XmlReader reader) throws IOException, XmlPullParserException {
        root = null;
        int type = reader.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && root == null) {
                root = readElement(reader);
            }
            type = reader.nextToken();
        }
    }

    private static TableData readElement(XmlReader reader) throws IOException, XmlPullParserException {
        TableData element = new TableData();
        element.setTagName(reader.getName());
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            element.getAttributes().add(new String[] { "", reader.getAttributeName(i), reader.getAttributeValue(i) });
        }
        StringBuilder text = null;
        while (true) {
            int type = reader.nextToken();
            if (type == XmlPullParser.TEXT || type == XmlPullParser.ENTITY_REF
                    || type == XmlPullParser.IGNORABLE_WHITESPACE) {
                String t = reader.getText();
                if (t != null) {
                    text = text == null ? new StringBuilder(t) : text.append(t);
                }
                continue;
            }
            if (text != null) {
                element.addText(TableData.TEXT, text.toString());
                text = null;
            }
            if (type == XmlPullParser.START_TAG) {
                element.addChild(element.getChildCount(), TableData.ELEMENT, readElement(reader));
            } else if (type == XmlPullParser.CDSECT) {
                element.addText(TableData.CDSECT, reader.getText());
            } else if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                return element;
            }
        }
    }

    public void write(XmlWriter writer) throws IOException {
        writer.startDocument();
        if (root != null) {
            root.write(writer);
        }
        writer.endDocument();
    }
}

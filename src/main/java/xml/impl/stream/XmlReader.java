package xml.impl.stream;

import android.util.Xml;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML pull parser (the one parser class behind every XmlReader/XmlSource import), over Android's
 * org.xmlpull.v1 parser. Events: 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public class XmlReader {

    private final XmlPullParser parser;

    public XmlReader() {
        parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException e) {
            // the parser keeps its defaults
        }
    }

    public void setInput(Reader reader) throws XmlPullParserException {
        parser.setInput(reader);
    }

    public void open(Reader reader) throws XmlPullParserException {
        parser.setInput(reader);
    }

    public void open(InputStream in, String encoding) throws XmlPullParserException {
        parser.setInput(in, encoding);
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public int nextToken() throws XmlPullParserException, IOException {
        return parser.nextToken();
    }

    public String getName() {
        return parser.getName();
    }

    public String getText() {
        return parser.getText();
    }

    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public String getAttributeName(int i) {
        return parser.getAttributeName(i);
    }

    public String getAttributeValue(int i) {
        return parser.getAttributeValue(i);
    }

    /** The attribute of the current start tag, or null when it has none of that name. */
    public String getAttribute(String name) {
        return parser.getAttributeValue(null, name);
    }

    /** The attribute of the current start tag, or the default when it is missing. */
    public String getAttribute(String name, String defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    public String getAttributeValue(String name) {
        return getAttribute(name);
    }

    public String getAttributeValue(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }
}

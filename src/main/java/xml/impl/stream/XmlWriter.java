package xml.impl.stream;

import android.util.Xml;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML serializer (the one writer class behind every XmlWriter import), over Android's
 * org.xmlpull.v1 serializer.
 */
public class XmlWriter {

    private final XmlSerializer serializer = Xml.newSerializer();
    private OutputStream stream;
    private Writer writer;
    private String encoding;

    public void open(OutputStream out, String enc) throws IOException {
        stream = out;
        writer = null;
        encoding = enc;
        serializer.setOutput(out, enc);
    }

    public void open(Writer out) throws IOException {
        writer = out;
        encoding = null;
        serializer.setOutput(out);
    }

    public void startDocument() throws IOException {
        serializer.startDocument(encoding, null);
    }

    public void endDocument() throws IOException {
        serializer.endDocument();
    }

    public void startTag(String name) throws IOException {
        serializer.startTag(null, name);
    }

    public void attribute(String name, String value) throws IOException {
        serializer.attribute(null, name, value);
    }

    public void text(String text) throws IOException {
        serializer.text(text);
    }

    public void cdsect(String text) throws IOException {
        serializer.cdsect(text);
    }

    public void endTag(String name) throws IOException {
        serializer.endTag(null, name);
    }

    /** Flushes what was written and closes the underlying stream or writer. */
    public void close() throws IOException {
        serializer.flush();
        if (writer != null) {
            writer.close();
        } else if (stream != null) {
            stream.close();
        }
    }
}

package com.calvolia.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XmlUtil over the XML library: a document read, changed, saved to a file and read back. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

    private static final String GLOBAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<msc appid=\"demo\" appname=\"Demo\">\n"
            + "  <home href=\"index.xml\">Home &amp; away</home>\n"
            + "  <script><![CDATA[if (a < b) go();]]></script>\n"
            + "</msc>";

    private static Object load(byte[] bytes) {
        return XmlUtil.loadDocument(new ByteArrayInputStream(bytes));
    }

    @Test
    public void readsSavesAndRereadsADocument() throws Exception {
        Object doc = load(GLOBAL.getBytes("UTF-8"));
        Object root = XmlUtil.getDocumentRoot(doc);
        assertEquals("msc", XmlUtil.getTagName(root));
        assertEquals("demo", XmlUtil.getAttribute(root, "appid"));
        assertEquals("none", XmlUtil.getAttribute(root, "appver", "none"));
        Object home = XmlUtil.getChild(root, "home");
        assertEquals("Home & away", XmlUtil.getText(home));
        Object script = XmlUtil.getChildElement(root, "script");
        assertEquals(5, XmlUtil.getChildType(script, 0));

        XmlUtil.setAttribute(root, "appver", "2.1");
        XmlUtil.setText(home, "Start");
        File file = File.createTempFile("global", ".xml");
        file.deleteOnExit();
        XmlUtil.saveDocument(doc, file.getPath(), false);

        Object again = XmlUtil.getDocumentRoot(XmlUtil.loadDocument(new FileInputStream(file)));
        assertEquals("2.1", XmlUtil.getAttribute(again, "appver"));
        assertEquals("Start", XmlUtil.getText(XmlUtil.getChild(again, "home")));
        assertEquals("if (a < b) go();", XmlUtil.getText(XmlUtil.getChild(again, "script")));
        assertEquals(5, XmlUtil.getChildType(XmlUtil.getChild(again, "script"), 0));
    }

    @Test
    public void textWithoutMarkupGivesNull() throws Exception {
        assertNull(load("no markup here".getBytes("UTF-8")));
    }
}

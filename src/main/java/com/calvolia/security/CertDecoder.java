package com.calvolia.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import xml.impl.dom.XmlDocument;
import xml.impl.stream.XmlReader;

/**
 * Reads an app certificate (msc.dat): RSA blocks signed with key keyId (RsaBlocks) holding an XML
 * document. Gives its root element, or null when the stream cannot be read or opened.
 */
public class CertDecoder {

    private final int keyId;
    private final int keyBits;

    public CertDecoder(int keyId, int keyBits) {
        this.keyId = keyId;
        this.keyBits = keyBits;
    }

    public Object decode(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                data.write(buf, 0, n);
            }
            XmlReader reader = new XmlReader();
            reader.open(new ByteArrayInputStream(new RsaBlocks(keyId, keyBits).decrypt(data.toByteArray())), "UTF-8");
            XmlDocument doc = new XmlDocument();
            doc.load(reader);
            return doc.getRoot();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

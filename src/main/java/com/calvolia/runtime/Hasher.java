package com.calvolia.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of streams and texts.
 */
public class Hasher {

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of everything the stream holds (the stream is left open). */
    public byte[] digest(InputStream in) throws IOException {
        MessageDigest md = newDigest();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            md.update(buf, 0, n);
        }
        return md.digest();
    }

    /** The digest of the text's UTF-8 bytes, in its text form. */
    public String hash(String text) {
        MessageDigest md = newDigest();
        try {
            md.update(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            md.update(text.getBytes());
        }
        return ByteEncoder.encode(md.digest());
    }
}

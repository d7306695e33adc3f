package com.calvolia.runtime;

/**
 * Text form of bytes such as digests: two lower-case hex digits per byte.
 */
public class ByteEncoder {

    public static String encode(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            out.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
        }
        return out.toString();
    }
}

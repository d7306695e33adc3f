package com.calvolia.runtime;

import java.nio.charset.StandardCharsets;

/**
 * Decodes UTF-8 bytes into text.
 */
public class Utf8Decoder {

    public static String decode(byte[] b, int offset, int length) {
        return new String(b, offset, length, StandardCharsets.UTF_8);
    }
}

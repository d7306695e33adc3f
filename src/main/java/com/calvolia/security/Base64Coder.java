package com.calvolia.security;

import android.util.Base64;
import java.io.UnsupportedEncodingException;
import javax.crypto.Cipher;

/**
 * Base64 text form of bytes, and texts sealed with a key: the text's bytes are encrypted with the
 * key (Rijndael_Algorithm) and written as Base64. A failing seal or unseal throws
 * IllegalArgumentException.
 */
public class Base64Coder {

    public static String encode(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** The text in the charset, encrypted with the key, as Base64. */
    public static String encrypt(String text, String key, String charset) throws UnsupportedEncodingException {
        byte[] data = text.getBytes(charset);
        byte[] k = key.getBytes(charset);
        try {
            return encode(Rijndael_Algorithm.crypt(Cipher.ENCRYPT_MODE, data, k));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encode(String text, String key, String charset) throws UnsupportedEncodingException {
        return encrypt(text, key, charset);
    }

    /** Base64 text bytes decrypted with the key. */
    public static byte[] decode(byte[] text, String key, String charset) {
        try {
            return Rijndael_Algorithm.crypt(Cipher.DECRYPT_MODE, decode(new String(text, charset)), key.getBytes(charset));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decode(String text, String key, String charset) throws UnsupportedEncodingException {
        return new String(decode(text.getBytes(charset), key, charset), charset);
    }
}

package com.calvolia.security;

import com.calvolia.service.RegexEngine;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Rijndael (AES) codec behind ServiceLocator.executeService: find("ENCODE" | "DECODE",
 * {data, key}) encrypts or decrypts the bytes (ECB, PKCS#5 padding). The key bytes are cut or
 * zero-filled to 16, 24 or 32 bytes.
 */
public class Rijndael_Algorithm implements RegexEngine {

    public static RegexEngine a() {
        return new Rijndael_Algorithm();
    }

    public Object find(String action, Object input) {
        Object[] args = (Object[]) input;
        try {
            if ("ENCODE".equals(action)) {
                return crypt(Cipher.ENCRYPT_MODE, (byte[]) args[0], (byte[]) args[1]);
            }
            if ("DECODE".equals(action)) {
                return crypt(Cipher.DECRYPT_MODE, (byte[]) args[0], (byte[]) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release(Object handle) {
        // the codec keeps no state between calls
    }

    static byte[] crypt(int mode, byte[] data, byte[] key) throws Exception {
        int size = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
        byte[] k = new byte[size];
        System.arraycopy(key, 0, k, 0, Math.min(size, key.length));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher.doFinal(data);
    }
}

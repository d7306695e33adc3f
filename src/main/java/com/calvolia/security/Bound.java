package com.calvolia.security;

import android.util.Base64;

/**
 * Seals a request body with RSA key keyId (RsaBlocks) and gives it as Base64 text bytes.
 */
public class Bound {

    private final int keyId;
    private final int keyBits;

    public Bound(int keyId, int keyBits) {
        this.keyId = keyId;
        this.keyBits = keyBits;
    }

    public byte[] encrypt(byte[] data, String charset) throws Exception {
        return Base64.encodeToString(new RsaBlocks(keyId, keyBits).encrypt(data), Base64.NO_WRAP).getBytes(charset);
    }
}

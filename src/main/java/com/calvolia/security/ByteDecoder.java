package com.calvolia.security;

import android.util.Base64;

/**
 * Opens a reply body given as Base64 text bytes and sealed with RSA key keyId (RsaBlocks).
 */
public class ByteDecoder {

    private final int keyId;
    private final int keyBits;

    public ByteDecoder(int keyId, int keyBits) {
        this.keyId = keyId;
        this.keyBits = keyBits;
    }

    public byte[] decode(byte[] text, String charset) throws Exception {
        return new RsaBlocks(keyId, keyBits).decrypt(Base64.decode(new String(text, charset), Base64.DEFAULT));
    }
}

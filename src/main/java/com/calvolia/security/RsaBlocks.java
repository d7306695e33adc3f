package com.calvolia.security;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/**
 * RSA (PKCS#1) over blocks with the public keys the codecs name by number: 1 signs msc.dat
 * (CertDecoder), 2 seals request and reply bodies (Bound, ByteDecoder). The code carries no key
 * material, so the moduli stay placeholders and every use fails until real keys are put here.
 */
class RsaBlocks {

    private static final String[] MODULUS = { null, "REPLACE_WITH_RSA_MODULUS_1", "REPLACE_WITH_RSA_MODULUS_2" };
    private static final BigInteger EXPONENT = BigInteger.valueOf(65537);

    private final PublicKey key;
    private final int blockBytes;

    RsaBlocks(int keyId, int keyBits) throws Exception {
        key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(MODULUS[keyId], 16), EXPONENT));
        blockBytes = keyBits / 8;
    }

    /** Encrypts in blocks of keyBits/8 - 11 bytes. */
    byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, blockBytes - 11);
    }

    /** Opens blocks of keyBits/8 bytes sealed with the matching private key. */
    byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, blockBytes);
    }

    private byte[] run(int mode, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}

package com.evtalio.ziru.util.crypto;

import com.evtalio.dafylib.util.CryptoUtils;

import java.security.MessageDigest;

import javax.crypto.SecretKey;

/**
 * Deterministic string encryption (DESede, hex text), so that an encrypted key can be looked up
 * again. The 24-byte DESede key is derived from the MD5 digests of key and secret, so both may
 * have any length. decrypt gives null for text it cannot decrypt and never throws.
 */
public class Crypto {

    private SecretKey secretKey;

    public Crypto(String key, String secret) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("utf-8"));
            byte[] s = MessageDigest.getInstance("MD5").digest(secret.getBytes("utf-8"));
            byte[] keyBytes = new byte[24];
            System.arraycopy(k, 0, keyBytes, 0, 16);
            System.arraycopy(s, 0, keyBytes, 16, 8);
            secretKey = CryptoUtils.toSecretKey(keyBytes);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String encrypt(String text) {
        try {
            return CryptoUtils.toHexString(CryptoUtils.desEncrypt(secretKey, text.getBytes("utf-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String text) {
        try {
            return new String(CryptoUtils.desDecrypt(secretKey, CryptoUtils.hexToBytes(text)), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}

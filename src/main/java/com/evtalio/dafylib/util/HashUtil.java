/*
 * Computes MD5 digests, either of a string's UTF-8 bytes or of a file read in fixed-size chunks,
 * and hex-encodes both results through CryptoUtils.toHexString.
 */
package com.evtalio.dafylib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as upper-case hex (CryptoUtils.toHexString).
 */
public class HashUtil {

    public static String md5(String text) {
        try {
            return CryptoUtils.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
        } catch (Exception e) {
            // Any failure, including a NullPointerException for null text, surfaces as an
            // unchecked IllegalStateException rather than a null result.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the file cannot be read.
     */
    public static String md5File(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                // A fixed 8 KB buffer keeps memory use constant whatever the file's size.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                // Closes the stream even when a read throws; that exception then reaches the outer
                // catch, and the method returns null.
                in.close();
            }
            return CryptoUtils.toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

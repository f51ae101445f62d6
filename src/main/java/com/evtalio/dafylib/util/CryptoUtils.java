/*
 * Provides a hand-written Base64 encoder and decoder, DESede encryption and decryption, and hex
 * conversion. encryptWithKey encrypts a string with a key made from the key string's bytes and
 * Base64-encodes the ciphertext. decryptWithKey Base64-decodes, decrypts and reads the bytes as
 * UTF-8. Both print any exception and return null. The encode and decode tables are built once
 * when the class initializes.
 */
package com.evtalio.dafylib.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 *
 */
@SuppressLint("DefaultLocale")
public class CryptoUtils {

    /**
     * Key string used by encryptWithDefaultKey and decryptWithDefaultKey; its bytes become the
     * DESede key.
     */
    private final static String defaultKey = "PLACEHOLDER_KEY_24_BYTES";

    private static final char[] encodeTable = buildEncodeTable();

    protected static char encodeChar(int i) {
        // Masking with 0x3F keeps the low six bits, so sign-extended values from shifting negative
        // bytes still fall in 0..63.
        return encodeTable[i & 0x3F];
    }

    /**
     * Fills the standard Base64 alphabet: 0-25 map to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to '0'-'9',
     * 62 to '+' and 63 to '/'.
     */
    private static char[] buildEncodeTable() {
        char[] encodeTable = new char[64];
        for (int i = 0; i < 26; i++) {
            encodeTable[i] = (char) ('A'+i);
        }
        for (int i = 26; i < 52; i++) {
            encodeTable[i] = (char) ('a'+i-26);
        }
        for (int i = 52; i < 62; i++) {
            encodeTable[i] = (char) ('0'+i-52);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
        return encodeTable;
    }

    /**
     * Returns the decoded byte count, or -1 if the input is invalid. Before the first '=',
     * alphabet characters are counted and other characters below 256 are skipped. After it, only
     * '=' or non-alphabet characters are allowed. For example, three alphabet characters plus one
     * '=' give (4/4)*3 - 1 = 2 bytes.
     */
    private static int validateBase64(char[] data) {
        int countValid = 0, countPads=0;
        int i = 0;

        while (i<data.length && data[i] != '=') {
            if (data[i] >= 256) {
                return -1;
            }
            if (decodeTable[data[i]] != -1) {
                countValid++;
            }
            i++;
        }
        while (i < data.length) {
            if (data[i] == '=') {
                countPads++;
            } else {
                if (data[i] >= 256)
                    return -1;
                if (decodeTable[data[i]] != -1)
                    return -1;
            }
            i++;
        }

        // More than two pads, or a total of alphabet characters plus pads that is not a multiple
        // of four, makes the input invalid.
        if (countPads > 2) {
            return -1;
        }
        if ((countValid + countPads)%4 != 0) {
            return -1;
        }
        return ((countValid + countPads)/4) * 3 - countPads;
    }

    private static final byte[] decodeTable = buildDecodeTable();

    private static byte[] buildDecodeTable() {
        // Every character below 256 starts at -1, meaning outside the alphabet; the loops then set
        // the 64 alphabet characters.
        byte[] decodeTable = new byte[256];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        //Capital letters: A..Z
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i-'A');
        }
        //Small letters: a..z
        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (i-'a'+26);
        }
        //Digits: 0..9
        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        //Plus sign: +
        decodeTable['+'] =62;
        //Slash: /
        decodeTable['/'] =63;
        //Equal sign: =
        decodeTable['='] = 0x7F;

        return decodeTable;
    }

    /**
     * Base64编码
     */
    public static String base64Encode(byte[] data) {
        // The output needs 4 characters per 3 input bytes, rounded up; the given capacity is only
        // a starting size.
        StringBuffer encodedData = new StringBuffer(data.length * 4 /3);
        for (int i = 0; i < data.length; i += 3) {
            // The count of remaining bytes picks the group. One byte gives two characters plus
            // "==", two bytes give three characters plus "=", and three or more give a full group
            // of four characters.
            switch (data.length-i) {
                case 2:
                    encodedData.append(encodeChar(data[i] >> 2));
                    encodedData.append(encodeChar(((data[i])&3)<<4 | (data[i+1] >> 4)&0xF));
                    encodedData.append(encodeChar((data[i+1]&0xF)<<2));
                    encodedData.append("=");
                    break;
                case 1:
                    encodedData.append(encodeChar(data[i] >> 2));
                    encodedData.append(encodeChar(((data[i])&3)<<4));
                    encodedData.append("==");
                    break;
                default:
                    encodedData.append(encodeChar(data[i] >> 2));
                    encodedData.append(encodeChar((data[i]&3)<<4 | (data[i+1]>>4)&0xF));
                    encodedData.append(encodeChar(((data[i+1]&0xF)<<2 | (data[i+2]>>6)&3)));
                    encodedData.append(encodeChar(data[i+2]&0x3F));
                    break;
            }
        }
        return encodedData.toString();
    }

    /**
     * Base64解码
     */
    public static byte[] base64Decode(String src) {
        char[] ct = src.toCharArray();
        // Invalid input returns null instead of throwing; a null src throws NullPointerException
        // at toCharArray.
        int count = validateBase64(ct);
        if (count == -1) {
            return null;
        }
        byte[] decodedData;
        decodedData = new byte[count];
        int keep = ct.length;
        byte[] b = new byte[4];
        int out=0, trip =0;
        // Skips characters that map to -1 and collects six-bit values four at a time. '=' is
        // collected as 0x7F, so a padded position adds no output byte.
        for (int i = 0; i < keep; i++) {
            byte sixbit = decodeTable[ct[i]];
            if (sixbit != -1) {
                b[trip] =sixbit;
                trip++;
            }
            if (trip == 4) {
                // Four six-bit values give up to three bytes: 6+2 bits, then 4+4 bits, then 2+6
                // bits.
                decodedData[out] = (byte) (b[0]<<2 | b[1]>>4);
                out++;
                if (b[2] != 0x7F) {
                    decodedData[out] = (byte) (b[1]<<4 | b[2]>>2);
                    out++;
                }
                if (b[3] != 0x7F) {
                    decodedData[out] = (byte) (b[2]<<6 | b[3]);
                    out++;
                }
                trip = 0;
            }
        }
        // Validation already requires whole groups of four; if a partial group is left, an
        // IllegalStateException is thrown.
        if (trip != 0) {
            throw new IllegalStateException();
        }
        return decodedData;
    }

    /**
     * 解密数据
     *
     * @param key  解密密钥
     * @param src  被解密的数据Data
     * @throws Exception
     */
    public static byte[] desDecrypt(SecretKey key, byte[] src)
            throws Exception {
        // The transformation names only the algorithm, so mode and padding are the provider's
        // defaults; desEncrypt uses the same string, so the two match.
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * 加密数据
     *
     * @param key 加密密钥
     * @param src 被加密的数据Data
     * @throws Exception
     */
    public static byte[] desEncrypt(SecretKey key, byte[] src)
            throws Exception {
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * 生成密钥
     *
     * @param keystr 密钥字符串
     */
    public static SecretKey toSecretKey(byte[] keystr) {
        // The key bytes are used exactly as given; if the provider does not accept the length for
        // DESede, Cipher.init throws and the string helpers catch it.
        return new SecretKeySpec(keystr, "DESEDE");
    }

    /**
     * 返回加密之后的数据
     */
    public static String encryptWithKey(String secretdata, String key) {
        String data = null;
        try {
            // Both getBytes calls use the platform default charset, which is UTF-8 on Android, and
            // decryptWithKey decodes the plaintext as UTF-8 to match.
            byte[] encryptedData = desEncrypt(toSecretKey(key.getBytes()),
                    secretdata.getBytes());
             data = base64Encode(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 返回解密之后的数据
     */
    public static String decryptWithKey(String encrypteddata, String key) {
        String data = null;
        // Null or empty input returns null without trying to decrypt.
        if (!TextUtils.isEmpty(encrypteddata)) {
            try {
                // Invalid Base64 gives null here, so doFinal throws IllegalArgumentException,
                // which is caught, and the method returns null.
                byte[] encryptedBytes = base64Decode(encrypteddata);
                byte[] decryptedData = desDecrypt(toSecretKey(key.getBytes()),
                        encryptedBytes);
                data = new String(decryptedData, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

        /**
     * 返回字节数组bytes的HEX格式字符串
     */
    public static String toHexString(byte[] bytes) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, and single digits get a leading
            // zero, so each byte becomes exactly two uppercase characters: -1 gives "FF" and 10
            // gives "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String str) {
        byte[] bytes;
        // An empty string returns null. With an odd length the last character is left unread, and
        // any non-hex digit throws NumberFormatException.
        if (str.length() < 1)
            return null;
        bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            // Each byte is the high nibble times 16 plus the low nibble: "C3" gives 12*16 + 3 =
            // 195, which the byte cast stores as -61.
            byte hight = (byte) (Integer.parseInt(
                    str.substring(i * 2, i * 2 + 1), 16) * 16);
            byte low = (byte) Integer.parseInt(
                    str.substring(i * 2 + 1, i * 2 + 2), 16);
            bytes[i] = (byte) (hight + low);
        }
        return bytes;
    }

    /**
     * Both default-key helpers use defaultKey, so their outputs round-trip only through each other
     * or through the same key string.
     */
    public static String encryptWithDefaultKey(String secretdata) {
        return encryptWithKey(secretdata, defaultKey);
    }

    public static String decryptWithDefaultKey(String encrypteddata) {
        return decryptWithKey(encrypteddata, defaultKey);
    }
}

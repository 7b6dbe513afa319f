/*
 * Turns strings into MD5 digests written as hex through two encoders: toHex backs md5(), and
 * toHexString backs md5Hex(), which also lets the caller choose letter case.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * Writes two characters per byte, high nibble first. The unsigned shift and the 0xf mask keep
     * negative bytes in 0..15, so byte 0xA5 yields "a5".
     */
    private static String toHex(byte[] data) {
        char[] hex = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            hex[i++] = HEX_DIGITS[(b >>> 4) & 0xf];
            hex[i++] = HEX_DIGITS[b & 0xf];
        }
        return new String(hex);
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Computes and returns the md5 of an input string in hexadecimal.
     */
    public static String md5(String s) {
        // A null input gives null. The catch also ends in null, though MD5 is an algorithm every
        // Java platform must provide.
        if (s == null) return null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes(StandardCharsets.UTF_8));
            byte[] digest = m.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * byte到16进制转换
     *
     * @return String
     */
    public static String toHexString(byte[] b, boolean isUpperCase) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {

            // Java bytes are signed, so -1 becomes 255 here and prints "ff". Values below 16 get a
            // leading "0", so 10 prints "0a".
            int v = b[i];
            if (v < 0) {
                v += 256;
            }

            if (v < 16) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(v));
        }

        return isUpperCase ? sb.toString().toUpperCase() : sb.toString()
                .toLowerCase();
    }

    public static String md5Hex(String plain, boolean isUpperCase) {
        String md5 = "";
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, where md5() uses UTF-8. Any exception,
            // including a null plain, leaves the result as "".
            messageDigest.update(plain.getBytes());
            md5 = toHexString(messageDigest.digest(), isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5;
    }
}

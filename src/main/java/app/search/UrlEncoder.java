/*
 * Percent-encodes a string. Characters outside the letters, digits and -_.!~*'() are turned into
 * their UTF-8 bytes, and each byte is written as % followed by two uppercase hex digits.
 */
package app.search;

import java.io.UnsupportedEncodingException;

public class UrlEncoder {
    public static String encode(String url) {
        // Null, empty or whitespace-only input is returned unchanged.
        if(url == null || "".equals(url.trim())){
            return url;
        }
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()";
        int stringLen = url.length();
        StringBuilder resultStrBuilder = new StringBuilder(stringLen * 3);

        try {

            for (int i = 0; i < stringLen; i++) {

                String c = url.substring(i, i + 1);

                // For example, a space becomes %20 and "é" becomes %C3%A9.
                if (chars.indexOf(c) == -1) {

                    byte[] b = c.getBytes("utf-8");
                    String resultStr = bytesToPercent(b);
                    resultStrBuilder.append(resultStr);

                } else {

                    resultStrBuilder.append(c);

                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
        return resultStrBuilder.toString();
    }
    private static String bytesToPercent(byte[] bytes) {

        StringBuilder strBuilder = new StringBuilder(bytes.length * 3);

        for (int i = 0; i < bytes.length; i++) {

            int bt = bytes[i] & 0xff;

            strBuilder.append("%");
            // Single hex digits are zero-padded, so byte 0x0A becomes %0A.
            if (bt < 0x10) {
                strBuilder.append("0");
            }
            strBuilder.append(Long.toString(bt, 16).toUpperCase());
        }

        return strBuilder.toString();
    }
}

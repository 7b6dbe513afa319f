package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) under a text key for values sent to the server. The key is the first
 * 16 bytes of its UTF-8 form, padded with zero bytes when shorter; the cipher text is Base64
 * without line breaks.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Returns "" when the text cannot be encrypted. */
    public static String encrypt(String plain, String key) {
        try {
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            byte[] bytes = new byte[16];
            System.arraycopy(raw, 0, bytes, 0, Math.min(16, raw.length));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) under a text key. The key is the first 8 bytes of its UTF-8 form,
 * padded with zero bytes when shorter, so "" is a valid key. encrypt/decrypt carry the cipher
 * text as Base64, encryptToHex/decryptHex as lower-case hex.
 */
public class DesCipher {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKeySpec key;

    public DesCipher(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[8];
        System.arraycopy(raw, 0, bytes, 0, Math.min(8, raw.length));
        this.key = new SecretKeySpec(bytes, "DES");
    }

    private byte[] run(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    public String encrypt(String plain) throws Exception {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String base64) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public String encryptToHex(String plain) throws Exception {
        byte[] out = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public String decryptHex(String hex) throws Exception {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(run(Cipher.DECRYPT_MODE, in), StandardCharsets.UTF_8);
    }
}

package app.background;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util.UuidUtils;

/**
 * The ".bg" background format: the picture's bytes behind a short header. Uploaded backgrounds are
 * written in this form, and a ".bg" URL is read back through decodeBackground.
 */
public class BackgroundCodec {

    private static final byte[] HEADER = "RAINBG1".getBytes(StandardCharsets.US_ASCII);

    public static class DecodedBackground {
        private final byte[] bytes;

        public DecodedBackground(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The picture's own bytes (PNG/JPEG/...), ready for BitmapFactory. */
        public byte[] getBytes2() {
            return bytes;
        }
    }

    /** A background URL or path ending in ".bg" (query ignored) is in the encoded form. */
    public static boolean isBackgroundPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        int query = path.indexOf('?');
        String plain = query >= 0 ? path.substring(0, query) : path;
        return plain.toLowerCase().endsWith(".bg");
    }

    /** The local file behind a picked uri ("file://" dropped, as HomeRemote.uploadImage does). */
    public static File resolveFile(Uri uri) {
        if (uri == null) return null;
        return new File(uri.toString().replace("file://", ""));
    }

    public static String firstNonEmpty(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : second;
    }

    /** Strips the header of an encoded background; bytes without the header are a plain picture. */
    public static DecodedBackground decodeBackground(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            throw new IOException("Empty background data");
        }
        if (!hasHeader(data)) {
            return new DecodedBackground(data);
        }
        byte[] image = new byte[data.length - HEADER.length];
        System.arraycopy(data, HEADER.length, image, 0, image.length);
        return new DecodedBackground(image);
    }

    /** Writes the picture behind the uri in the ".bg" form to a new file in the cache folder. */
    public static File encodeBackground(Context context, Uri imageUri) throws IOException {
        File input = resolveFile(imageUri);
        if (input == null || !input.exists()) {
            throw new IOException("Background file not found: " + imageUri);
        }
        File out = new File(context.getCacheDir(), UuidUtils.randomId() + ".bg");
        try (InputStream in = new FileInputStream(input); FileOutputStream os = new FileOutputStream(out)) {
            os.write(HEADER);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
        return out;
    }

    private static boolean hasHeader(byte[] data) {
        if (data.length < HEADER.length) return false;
        for (int i = 0; i < HEADER.length; i++) {
            if (data[i] != HEADER[i]) return false;
        }
        return true;
    }
}

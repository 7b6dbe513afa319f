/*
 * Classifies media by URL extension or by MIME substring. The is*Url predicates report whether any
 * extension from a fixed list appears anywhere in the URL text. detectFormat tries the video MIME
 * table, then the image table, and finally builds a format from the URL's extension with no MIME
 * list. All tables are static and fixed, and list order decides which entry wins when several
 * match.
 */
package app.util;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.VideoFormat;

import java.util.Arrays;
import java.util.List;

public class VideoFormatUtils {
    private static final List<String> mediaExtensions = Arrays.asList("m3u8", "mp4", "flv", "mpeg", "mp3", "m3u", "aac", "m4a", "wma", "ogg", "mpegurl");
    /**
     * Same as mediaExtensions without the audio-only extensions.
     */
    private static final List<String> streamExtensions = Arrays.asList("m3u8", "mp4", "flv", "mpeg", "m3u", "mpegurl");
    private static final List<String> playableExtensions = Arrays.asList("m3u8", "mp4", "flv", "mpeg", "mp3", "m3u", "aac", "m4a", "wma", "ogg", "bmp", "png", "jpg", "gif", "jpeg", "webp");
    private static final List<String> videoStreamExtensions = Arrays.asList("m3u8", "mp4", "flv", "mpeg");
    private static final List<String> imageExtensions = Arrays.asList("bmp", "png", "jpg", "gif", "jpeg", "webp");
    private static final List<String> staticImageExtensions = Arrays.asList("bmp", "png", "jpg", "jpeg", "webp");
    private static final List<String> audioExtensions = Arrays.asList("mp3", "aac", "m4a", "wma", "ogg");

    /**
     * The first format whose MIME entry is contained in the given type wins. For example,
     * "audio/x-mpegurl" resolves to m3u8, not m3u, because m3u8 comes first and lists it, and
     * "application/octet-stream" also maps to m3u8.
     */
    private static final List<VideoFormat> videoFormats = Arrays.asList(
            new VideoFormat("m3u8", Arrays.asList("application/octet-stream", "application/vnd.apple.mpegurl", "application/mpegurl", "application/x-mpegurl", "audio/mpegurl", "audio/x-mpegurl")),
            new VideoFormat("mp4", Arrays.asList("video/mp4", "application/mp4", "video/h264")),
            new VideoFormat("flv", Arrays.asList("video/x-flv")),
            new VideoFormat("f4v", Arrays.asList("video/x-f4v")),
            new VideoFormat("mpeg", Arrays.asList("video/vnd.mpegurl")),
            new VideoFormat("mpg", Arrays.asList("video/mpeg")),
            new VideoFormat("mp3", Arrays.asList("audio/x-mpeg", "audio/mp3")),
            new VideoFormat("m3u", Arrays.asList("audio/x-mpegurl")),
            new VideoFormat("aac", Arrays.asList("audio/aac")),
            new VideoFormat("m4a", Arrays.asList("audio/m4a")),
            new VideoFormat("wma", Arrays.asList("audio/wma")),
            new VideoFormat("ogg", Arrays.asList("audio/ogg"))
    );

    private static final List<VideoFormat> imageFormats = Arrays.asList(
            new VideoFormat("bmp", Arrays.asList("image/bmp")),
            new VideoFormat("png", Arrays.asList("image/png")),
            new VideoFormat("jpg", Arrays.asList("image/jpeg")),
            new VideoFormat("gif", Arrays.asList("image/gif")),
            new VideoFormat("jpeg", Arrays.asList("image/jpeg")),
            new VideoFormat("webp", Arrays.asList("image/webp"))
    );

    /**
     * Has no gif entry. Both jpg and jpeg map to image/jpeg, so their order only affects which row
     * matches first.
     */
    private static final String[][] imageMimeTypes = {
            {"bmp", "image/bmp"},
            {"png", "image/png"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"webp", "image/webp"},
    };

    public static boolean isImageUrl(String url) {
        for (String ext : imageExtensions) {
            if (!TextUtils.isEmpty(url) && url.contains(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStaticImageUrl(String url) {
        for (String ext : staticImageExtensions) {
            if (!TextUtils.isEmpty(url) && url.contains(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioUrl(String url) {
        for (String ext : audioExtensions) {
            if (!TextUtils.isEmpty(url) && url.contains(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStreamUrl(String url) {
        if(TextUtils.isEmpty(url))
            return false;
        // Custom ROMs use the list without audio extensions, so an mp3 url is a stream elsewhere
        // but not there.
        if (DeviceUtils.isCustomRom()) {
            for (String ext : streamExtensions) {
                if (url.contains(ext)) {
                    return true;
                }
            }
        } else {
            for (String ext : mediaExtensions) {
                if (url.contains(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static VideoFormat detectFormat(String url, String mimeType) {
        // Video matches take priority over image matches, and the extension fallback only runs
        // when neither MIME table matches.
        VideoFormat format = matchVideoFormat(url, mimeType);
        if (format != null) return format;
        format = matchImageFormat(url, mimeType);
        if (format != null) return format;
        return buildFormatFromUrl(url);
    }

    public static VideoFormat matchImageFormat(String url, String mimeType) {
        // A null mimeType matches nothing; the empty check below runs after lowercasing.
        mimeType = mimeType == null ? null : mimeType.toLowerCase();
        for (VideoFormat format : imageFormats) {
            // The given MIME type must contain a listed entry, so "image/png; charset=x" still
            // matches png. A null or empty type matches nothing.
            if (!TextUtils.isEmpty(mimeType) && format.getMimeList().stream().anyMatch(mimeType::contains)) {
                return format;
            }
        }
        return null;
    }

    public static VideoFormat buildFormatFromUrl(String url) {
        String format = FileUtils.getExtension(url);
        // The result carries no MIME list, only the extension.
        return new VideoFormat(format, null);
    }

    public static VideoFormat matchVideoFormat(String url, String mimeType) {
        try {
            String type = FileUtils.getExtension(url);
            // An mp4 extension overrides whatever MIME type was supplied. If extension lookup
            // throws, no video format is returned.
            if ("mp4".equals(type)) {
                mimeType = "video/mp4";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Lowercasing lets "Video/MP4" match "video/mp4".
        mimeType = mimeType == null ? null : mimeType.toLowerCase();
        for (VideoFormat format : videoFormats) {
            if (!TextUtils.isEmpty(mimeType) && format.getMimeList().stream().anyMatch(mimeType::contains)) {
                return format;
            }
        }
        return null;
    }

    public static String getImageMimeType(String url) {
        for (int i = 0; i < imageMimeTypes.length; i++) {
            // The first row whose extension appears in the url wins. With none found, the result
            // is null.
            if (url.contains(imageMimeTypes[i][0])) {
                return imageMimeTypes[i][1];
            }
        }
        return null;
    }
}

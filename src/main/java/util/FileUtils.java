package util;

import android.text.TextUtils;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.Closeable;
import java.io.File;
import java.net.URL;

/**
 * Settings and file helpers of the video downloader: the request timeout and the folder tasks are
 * saved in.
 */
public class FileUtils {
    private static FileUtils instance;

    private int timeout = 60 * 1000;
    private String downloadDir;

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /** Connect and read timeout in ms. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The download folder; by default "video_download" in the app's files folder, created on first use. */
    public String getDownloadDir() {
        if (downloadDir == null) {
            File dir = new File(BaseApplication.getAppContext().getFilesDir(), "video_download");
            dir.mkdirs();
            downloadDir = dir.getAbsolutePath();
        }
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Playlist content types: application/vnd.apple.mpegurl, application/x-mpegurl, audio/mpegurl... */
    public static boolean isM3u8Type(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return false;
        }
        String type = contentType.toLowerCase();
        return type.contains("mpegurl");
    }

    /** The last part of the address's path without its extension, e.g. "index" for ".../hls/index.m3u8". */
    public static String getFileNameFromUrl(String url) {
        String path;
        try {
            path = new URL(url).getPath();
        } catch (Exception e) {
            path = url;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name;
    }
}

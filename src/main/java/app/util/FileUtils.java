package app.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The app's storage layout, text and stream I/O, and file naming.
 *
 * Layout: the shared storage root (getStorageRoot), the app's own external folder
 * ".../Android/data/<package>/files" (getRootDir, under which every app folder lives), and the
 * public Download folder.
 */
public class FileUtils {

    private static Context context() {
        return BaseApplication.getAppContext();
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---- roots ----

    /** The shared storage root, e.g. /storage/emulated/0. */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStorageRootPath() {
        return getStorageRoot();
    }

    public static String getExternalStorageRoot() {
        return getStorageRoot();
    }

    public static String getExternalStoragePath() {
        return getStorageRoot();
    }

    public static String getExternalRoot() {
        return getStorageRoot();
    }

    /** The app's own external files folder; the internal files folder when there is none. */
    public static String getRootDir() {
        File dir = context().getExternalFilesDir(null);
        if (dir == null) {
            dir = context().getFilesDir();
        }
        return ensureDir(dir);
    }

    public static String getRootPath() {
        return getRootDir();
    }

    public static String getBaseDir() {
        return getRootDir();
    }

    public static String getAppDir() {
        return getRootDir();
    }

    public static String getDataPath() {
        return getRootDir();
    }

    private static String sub(String name) {
        return ensureDir(new File(getRootDir(), name));
    }

    // ---- app folders ----

    public static File getTempDir() {
        return new File(sub("temp"));
    }

    public static String getTempDirPath() {
        return sub("temp");
    }

    public static String getBackupRoot() {
        return sub("backup");
    }

    public static String getIconDir() {
        return sub("icon");
    }

    public static String getIconDirPath() {
        return getIconDir();
    }

    public static String getIconCacheDir() {
        return sub("iconcache");
    }

    public static String getImageDirPath() {
        return sub("image");
    }

    public static String getImageCacheDir() {
        return sub("imagecache");
    }

    public static String getSnapshotDir() {
        return sub("snapshot");
    }

    public static String getTabImageDir() {
        return getSnapshotDir();
    }

    public static String getStaticDir() {
        return sub("static");
    }

    public static String getCrxDir() {
        return sub("crx");
    }

    public static String getBackgroundDir() {
        return sub("background");
    }

    public static String getRuleDir() {
        return sub("rule");
    }

    public static String ruleDir() {
        return getRuleDir();
    }

    public static String getImportDir() {
        return sub("import");
    }

    public static String getDirPath() {
        return sub("bookmark");
    }

    public static String getFontFilePath() {
        return sub("font") + "/font.ttf";
    }

    public static String getCustomFontPath() {
        return sub("font") + "/custom.ttf";
    }

    public static String getWebCachePath() {
        return context().getCacheDir().getAbsolutePath() + "/webcache";
    }

    public static String getWebViewCacheDirPath() {
        return context().getCacheDir().getAbsolutePath() + "/WebView";
    }

    public static String getSharedCacheDirPath() {
        File dir = context().getExternalCacheDir();
        return dir == null ? context().getCacheDir().getAbsolutePath() : dir.getAbsolutePath();
    }

    public static File getCacheDir() {
        return context().getCacheDir();
    }

    // ---- download folders ----

    /** The app's private download folder, kept when no public folder is chosen. */
    public static String getPrivateDownloadDir() {
        return sub("Download");
    }

    public static String getDefaultSavePath() {
        return getPrivateDownloadDir();
    }

    public static String getDefaultPath() {
        return getPrivateDownloadDir();
    }

    public static String getDownloadDirectory() {
        return getPrivateDownloadDir();
    }

    public static String getDownloadPath() {
        return getPrivateDownloadDir();
    }

    public static File getDownloadDir() {
        return new File(getPrivateDownloadDir());
    }

    /** The shared Download folder. */
    public static String getPublicDownloadDir() {
        return ensureDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public static String getExportDirectory() {
        return getPublicDownloadDir();
    }

    /**
     * A path as the user sees it: the shared storage root is left out, so
     * "/storage/emulated/0/Download" shows as "/Download".
     */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return "";
        }
        String root = getStorageRoot();
        if (path.startsWith(root)) {
            return path.substring(root.length());
        }
        return path;
    }

    public static String formatDisplayPath(String path) {
        return getDisplayPath(path);
    }

    // ---- names ----

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static String resolveFileName(String url, String contentDisposition, String mimeType) {
        return guessFileName(url, contentDisposition, mimeType);
    }

    public static String buildFileName(String url, String contentDisposition, String mimeType) {
        return guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * The last path segment of the url, without query or fragment; "" when the path ends in "/".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromUrl(String url) {
        return getFileName(url);
    }

    /**
     * The lower-case extension of the url's file name without the dot, e.g. "m3u8"; "" when the
     * name has none.
     */
    public static String getExtension(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileExtension(String url) {
        return getExtension(url);
    }

    public static String getUrlExtension(String url) {
        return getExtension(url);
    }

    public static String getMimeTypeFromExtension(String extension) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime == null ? "" : mime;
    }

    /** The mime type for a file path or a bare extension. */
    public static String getMimeType(String path) {
        String ext = path.contains(".") || path.contains("/") ? getExtension(path) : path.toLowerCase(Locale.ROOT);
        return getMimeTypeFromExtension(ext);
    }

    public static String getExtensionFromMime(String mimeType) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : ext;
    }

    /**
     * host + path of the url, the form history keys use; "" when it does not parse.
     */
    public static String normalizeUrl(String url) {
        try {
            URL u = new URL(url);
            return u.getHost() + u.getPath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 1023 -> "1023B", 1536 -> "1.50KB", 5 * 1024 * 1024 -> "5.00MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    // ---- streams and text ----

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies everything and closes both streams. A failed read or write is thrown on as a
     * RuntimeException.
     */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copyFile(InputStream in, OutputStream out) {
        copyStream(in, out);
    }

    /** Reads the stream as UTF-8 and closes it; "" when it cannot be read. */
    public static String readStreamText(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String readStream(InputStream in) {
        return readStreamText(in);
    }

    public static String readString(InputStream in) {
        return readStreamText(in);
    }

    /** The file's text as UTF-8; "" when it cannot be read. */
    public static String readFileText(File file) {
        try {
            return readStreamText(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    public static String readFile(File file) {
        return readFileText(file);
    }

    public static String readFile(String path) {
        return readFileText(new File(path));
    }

    public static String readFileToString(File file) {
        return readFileText(file);
    }

    public static String readText(File file) {
        return readFileText(file);
    }

    public static String readAsText(String path) {
        return readFileText(new File(path));
    }

    /**
     * Writes the text as UTF-8, replacing the file and creating its folder. A failed write is
     * thrown on as a RuntimeException.
     */
    public static void writeFileText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(out);
        }
    }

    public static void writeText(File file, String text) {
        writeFileText(file, text);
    }

    public static void writeToFile(File file, String text) {
        writeFileText(file, text);
    }

    public static void writeFile(File file, String text) {
        writeFileText(file, text);
    }

    /** Deletes the named file inside dir, when it is there. */
    public static boolean deleteFile(File dir, String name) {
        File file = new File(dir, name);
        return file.exists() && file.delete();
    }

    /** Empties the app's internal cache folder. */
    public static void clearInternalCache() {
        deleteChildren(context().getCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteChildren(f);
            }
            f.delete();
        }
    }
}

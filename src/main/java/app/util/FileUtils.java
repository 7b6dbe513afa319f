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
    /** A file: uri gives its path; other uris are returned as they are. */ public static String getFilePathFromUri(Context context, android.net.Uri uri) { return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString(); }
    /** Whether storage can be read; on Android 13 and later apps need no permission for that. */ public static boolean hasStoragePermission(Context context, int requestCode) { return android.os.Build.VERSION.SDK_INT >= 33 || context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED; }

    // ---- storage access framework, pickers, caches (used by the web, share and download code) ----

    /** Turns a path under the shared storage root into the matching externalstorage tree uri. */
    public static String toTreeUri(String path) {
        String rel = path.startsWith(getStorageRoot()) ? path.substring(getStorageRoot().length()) : path;
        if (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        return "content://com.android.externalstorage.documents/tree/" + android.net.Uri.encode("primary:" + rel);
    }

    /** The externalstorage document uri of a path under the shared storage root; null for other paths. */ public static String getDocumentUri(String path) { if (!path.startsWith(getStorageRoot())) return null; String rel = path.substring(getStorageRoot().length()); if (rel.startsWith("/")) rel = rel.substring(1); return "content://com.android.externalstorage.documents/document/" + android.net.Uri.encode("primary:" + rel); }
    /** Lets the user pick an app that handles mimeType. */ public static void openWithOtherApp(String mimeType, android.app.Activity activity) { android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW); intent.setType(mimeType); activity.startActivity(android.content.Intent.createChooser(intent, null)); }
    /** Whether the uri belongs to the Downloads documents provider. */
    public static boolean isDownloadsDocument(android.net.Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /** Whether storage can be written; without the permission it shows message and asks for it, and returns false. */ public static boolean checkStoragePermission(Context context, String message) { if (hasStoragePermission(context, 0) && (android.os.Build.VERSION.SDK_INT >= 30 || context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED)) return true; android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show(); requestStoragePermission(848461, context); return false; }
    /** Asks for the storage permissions; the answer comes back to the activity under requestCode. */ public static void requestStoragePermission(int requestCode, Context context) { ((android.app.Activity) context).requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode); }
    /** Opens the system folder picker; the chosen tree comes back to the activity under requestCode. */
    public static void requestFolderPermission(int requestCode, Context context) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        ((android.app.Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the image picker for requestCode; without storage permission it asks for it first and
     * shows message, and the caller picks again after granting.
     */
    public static void requestPermission(Context context, int requestCode, String message) {
        android.app.Activity activity = (android.app.Activity) context;
        if (!hasStoragePermission(context, requestCode)) {
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
            activity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The result code the file chooser below answers under. */
    public static final int REQUEST_PICK_FILE = 848462;

    /**
     * Opens the system file chooser for mimeType (null means any type); the chosen uri comes back
     * to the activity under REQUEST_PICK_FILE. Without storage permission it shows message, asks
     * for the permission and returns false, and nothing is opened.
     */
    public static boolean openFileChooser(android.app.Activity activity, String mimeType, String message) {
        return launchFallback(activity, mimeType, message, false);
    }

    /** The file chooser above; allowMultiple lets the user pick several files (they come back as clip data). */
    public static boolean launchFallback(android.app.Activity activity, String mimeType, String message, boolean allowMultiple) {
        if (!hasStoragePermission(activity, REQUEST_PICK_FILE)) {
            android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
            activity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PICK_FILE);
            return false;
        }
        return startContentChooser(activity, mimeType == null ? "*/*" : mimeType, allowMultiple);
    }

    /** The system image picker (mimeType null means any image), answering under REQUEST_PICK_FILE. */
    public static boolean launchImageChooser(android.app.Activity activity, String mimeType, boolean allowMultiple) {
        return startContentChooser(activity, mimeType == null ? "image/*" : mimeType, allowMultiple);
    }

    /** Opens the camera app, answering under REQUEST_PICK_FILE; false when no camera app is there. */
    public static boolean launchCamera(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
        return true;
    }

    private static boolean startContentChooser(android.app.Activity activity, String mimeType, boolean allowMultiple) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
        return true;
    }

    /** Keeps read and write access to a picked folder tree across restarts. */
    public static void persistUriPermission(android.net.Uri treeUri, Context context) {
        context.getContentResolver().takePersistableUriPermission(treeUri,
                android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Whether a picked folder may not hold downloads: the storage root itself, or anything under
     * its Android folder (other apps' data).
     */
    public static boolean isRestrictedPath(android.net.Uri documentUri) {
        String docId = android.provider.DocumentsContract.getDocumentId(documentUri);
        String rel = docId.substring(docId.indexOf(':') + 1);
        return rel.isEmpty() || rel.equals("Android") || rel.startsWith("Android/");
    }

    /** Opens the file at path with the app the system picks for its type. */
    public static void openFile(String path, Context context) {
        File file = new File(path);
        new FileOpener(context).openFileDirect(file.getName(), path);
    }

    /** The display name a content provider gives the uri; null when it has none. */
    public static String resolveDisplayName(Context context, android.net.Uri uri) {
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The cached icon file of a plugin icon url (icon cache folder, named by the url's md5). */
    public static File getIconFile(android.app.Activity activity, String url) {
        return new File(getIconCacheDir(), HashUtils.md5(url));
    }

    /**
     * The local path of the file a picker returned: a file: uri gives its path, a content: uri is
     * copied into the cache folder first. null when there is nothing to read.
     */
    public static String getPathFromIntent(Context context, android.content.Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        android.net.Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File out = new File(getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            copyStream(in, os);
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    /** Copies file into a new document named name inside the tree treeUri. */
    public static boolean copyToTreeUri(android.net.Uri treeUri, File file, Context context, String name) {
        androidx.documentfile.provider.DocumentFile dir = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
        if (dir == null) {
            return false;
        }
        String mime = getMimeType(file.getName());
        androidx.documentfile.provider.DocumentFile target = dir.createFile(mime == null ? "application/octet-stream" : mime, name);
        if (target == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream os = context.getContentResolver().openOutputStream(target.getUri())) {
            copyStream(in, os);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes a "data:image/...;base64," url into dir/name and returns the file's path; "" when it
     * cannot be decoded or written.
     */
    public static String saveBase64Image(String dataUrl, String dir, String name) {
        try {
            String data = dataUrl.substring(dataUrl.indexOf(",") + 1);
            byte[] bytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
            File out = new File(ensureDir(new File(dir)), name);
            try (OutputStream os = new FileOutputStream(out)) {
                os.write(bytes);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    /** The text cached for key in the cache folder (file named by the key's md5); "" when none. */
    public static String readCache(String key) {
        File f = new File(getCacheDir(), HashUtils.md5(key));
        return f.exists() ? readFileText(f) : "";
    }

    /** Decodes a cached Base64 value back to its UTF-8 text. */
    public static String decodeCache(String cache) {
        return new String(android.util.Base64.decode(cache, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Download rows saved to this folder (the temp folder) are left out of the download list. */
    public static String getExcludedPath() {
        return getTempDirPath();
    }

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

    /** Copy progress, 0..100. */ public interface ProgressListener { void onProgress(float progress); }
    /** Copies everything, reporting progress against the bytes available at the start (listener may be null), and closes both streams; false when a read or write fails. */ public static boolean copyStream(InputStream in, OutputStream out, ProgressListener listener) { try { long total = in.available(); long done = 0; byte[] buffer = new byte[8192]; int n; while ((n = in.read(buffer)) != -1) { out.write(buffer, 0, n); done += n; if (listener != null && total > 0) listener.onProgress(done * 100f / total); } out.flush(); return true; } catch (IOException e) { return false; } finally { closeQuietly(in); closeQuietly(out); } }
    /** Copies file into the folder uri as fileName: a content tree uri through the storage access framework, any other uri as a folder path; an empty one writes nothing. */ public static boolean copyUriToFile(android.net.Uri uri, File file, Context context, String fileName, ProgressListener listener) { try { OutputStream out; if ("content".equals(uri.getScheme())) { androidx.documentfile.provider.DocumentFile dir = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, uri); androidx.documentfile.provider.DocumentFile target = dir.createFile(getMimeType(fileName), fileName); out = context.getContentResolver().openOutputStream(target.getUri()); } else { if (android.text.TextUtils.isEmpty(uri.getPath())) return false; File target = new File(uri.getPath(), fileName); if (target.getCanonicalPath().equals(file.getCanonicalPath())) return true; out = new FileOutputStream(target); } return copyStream(new FileInputStream(file), out, listener); } catch (Exception e) { return false; } }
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

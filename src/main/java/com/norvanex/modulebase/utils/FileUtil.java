package com.norvanex.modulebase.utils;

import java.io.File;

import app.util.FileUtils;

/**
 * The modules' file helper; the same helper as app.util.FileUtils, whose members it carries, plus
 * the folder and write names the modules call.
 */
public class FileUtil extends FileUtils {

    /** The cache folder emptied by "clear cache"; temporary downloads and icons go here. */
    public static String getClearCache() {
        File dir = getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The folder holding the last synced tabs and bookmarks; kept when the cache is cleared. */
    public static String getSyncCache() {
        File dir = new File(getRootDir(), "sync");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void saveText(File file, String text) {
        writeFileText(file, text);
    }

    /** Told the local folder to write the file into. */
    public interface safTrueDownload {
        void done(String dir);
    }

    /**
     * Lets callback write name into dir; when dir is a folder picked through the storage access
     * framework (a content uri), the file is written into the temp folder first and then copied
     * into that folder.
     */
    public static void withSafDownload(String url, String name, safTrueDownload callback, String dir) {
        if (dir == null || !dir.startsWith("content://")) {
            callback.done(dir);
            return;
        }
        File temp = new File(getTempDir(), name);
        callback.done(temp.getParent());
        copyToTreeUri(android.net.Uri.parse(dir), temp, com.norvanex.modulefunc.activitys.BaseApplication.getAppContext(), name);
        temp.delete();
    }

    /** Tells the media store about a saved picture or video so that the gallery shows it. */
    public static void imgorvideoOutput(String path, android.content.Context context) {
        android.media.MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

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
}

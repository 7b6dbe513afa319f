package com.norvanex.modulebase.utils;

import java.io.File;

import app.util.FileUtils;

/**
 * Storage places of the music page: the folder that downloaded songs go to and that is scanned
 * for local songs.
 */
public class StorageUtil {

    /** "music" in the app's files folder; created when missing. */
    public static String getMusicDir() {
        File dir = new File(FileUtils.getRootDir(), "music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}

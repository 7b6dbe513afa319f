/*
 * Deletes unneeded tab images from the tab image directory at most about once a day. The caller
 * passes the full paths to keep. The check against the last clean time runs on the calling thread.
 * The directory scan, the deletions and the saving of the new clean time run on a GeekThreadPools
 * worker.
 */
package com.norvanex.modulefunc.utils;

import android.text.TextUtils;

import com.geek.thread.GeekThreadPools;

import java.io.File;
import java.util.HashSet;

import app.prefs.BookmarkPrefs;
import app.util.FileUtils;
import app.util.WebUtils;

public class CacheCleaner {
    
    /**
     * 清理标签页图片缓存
     * @param keptTabImages 需要保留的标签页图片路径集合
     */
    public static void cleanTabImages(HashSet<String> keptTabImages) {
        // 判断是否距离上次清理超过一天
        long lastCleanTime = BookmarkPrefs.getLong("last_tab_image_clean_time", 0L);
        // Captured before the task is queued, so the saved time is when cleaning was requested,
        // not when it finished.
        long currentTime = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms; on first run the stored default of 0 makes the
        // difference huge, so cleaning proceeds.
        if (currentTime - lastCleanTime < 24 * 60 * 60 * 1000) {
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取首页图标名称
                    String iconName = BookmarkPrefs.getString("HOMEICONNAME", "");
                    if (TextUtils.isEmpty(iconName)) {
                        iconName = "default";
                    }
                    
                    // 遍历标签页图片目录，清理不需要的图片
                    String directory = FileUtils.getTabImageDir();
                    String[] filenames = new File(directory).list();
                    if (filenames != null) {
                        for (String name : filenames) {
                            // Kept paths must be built the same way, directory plus slash plus
                            // name. Any file whose name contains the saved home icon name, or
                            // default when none is saved, is also kept.
                            String currentFileName = directory + "/" + name;
                            // 跳过需要保留的文件和首页图标文件
                            if (!keptTabImages.contains(currentFileName) && !name.contains(iconName)) {
                                WebUtils.deleteFileIfExists(currentFileName);
                            }
                        }
                    }
                    
                    // 更新上次清理时间
                    BookmarkPrefs.setLong("last_tab_image_clean_time", currentTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

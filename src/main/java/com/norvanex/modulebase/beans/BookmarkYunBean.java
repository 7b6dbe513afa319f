package com.norvanex.modulebase.beans;

/**
 * One cloud backup of the bookmarks as listed in the sync dialog.
 */
public class BookmarkYunBean {
    private String date;
    private int revision;
    private String fileUrl;
    private String deviceName;
    private int bookmarkCount;
    private String backupTime;

    public BookmarkYunBean(String date, String deviceName, String backupTime, String fileUrl, int bookmarkCount) {
        this.date = date;
        this.deviceName = deviceName;
        this.backupTime = backupTime;
        this.fileUrl = fileUrl;
        this.bookmarkCount = bookmarkCount;
    }

    public int getRevision() {
        return revision;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public String getBackupTime() {
        return backupTime;
    }
}

/*
 * Defines an event object that wraps one DownloadInfo and hands it back through getInfo.
 */
package com.norvanex.modulebase.events;

import app.download.task.DownloadInfo;

public class ResSniffEvent {
    private DownloadInfo info;

    public ResSniffEvent(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getInfo() {
        return info;
    }
}

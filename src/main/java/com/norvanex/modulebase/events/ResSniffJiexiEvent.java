/*
 * Defines an event object that wraps a DownloadInfo passed in at construction.
 */
package com.norvanex.modulebase.events;

import app.download.task.DownloadInfo;

public class ResSniffJiexiEvent {
    private DownloadInfo info;

    public ResSniffJiexiEvent(DownloadInfo info){
        this.info = info;
    }

}

/*
 * Path callback that saves the tab's page as an MHT web archive in the resolved directory.
 */
package com.norvanex.modulefunc.safe;

import com.norvanex.modulefunc.utils.DownloadUtils;

import browser.api.WebTab;

class SaveArchiveListener implements DownloadUtils.PathCallback {
    final ActionHandler handler;
    final WebTab tab;
    final String fileName;
    
    SaveArchiveListener(ActionHandler handler, WebTab tab, String fileName) {
        this.handler = handler;
        this.tab = tab;
        this.fileName = fileName;
    }

    @Override
    public void onPathResolved(String path) {
        // For path "/storage/Download" and fileName "page", the archive is written to
        // "/storage/Download/page.mht".
        tab.saveWebArchive(path + "/" + fileName + ".mht");
    }
}

// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): what a TxtReaderView holds.
package com.bifan.txtreaderlib.main;

import com.bifan.txtreaderlib.bean.TxtFileMsg;

public class TxtReaderContext {
    private final TxtConfig txtConfig;
    private final ParagraphData paragraphData = new ParagraphData();
    private final PageData pageData = new PageData();
    private TxtFileMsg fileMsg;

    TxtReaderContext(TxtConfig txtConfig) {
        this.txtConfig = txtConfig;
    }

    public TxtConfig getTxtConfig() {
        return txtConfig;
    }

    public ParagraphData getParagraphData() {
        return paragraphData;
    }

    public PageData getPageData() {
        return pageData;
    }

    /** Null while the text came from a string rather than a file. */
    public TxtFileMsg getFileMsg() {
        return fileMsg;
    }

    public void clear() {
        paragraphData.clear();
        pageData.setCurrentPage(0, 0);
        fileMsg = null;
    }
}

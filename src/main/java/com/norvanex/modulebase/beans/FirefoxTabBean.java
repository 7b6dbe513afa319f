package com.norvanex.modulebase.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One remote Firefox tab: its history entries (newest first) and when it was last used.
 */
public class FirefoxTabBean {
    private List<FirefoxTabHistoryBean> firefoxTabBean = new ArrayList<>();
    private long latsUsed;

    public List<FirefoxTabHistoryBean> getFirefoxTabBean() {
        return firefoxTabBean;
    }

    public long getLastUsed() {
        return latsUsed;
    }

    public void setLatsUsed(long latsUsed) {
        this.latsUsed = latsUsed;
    }
}

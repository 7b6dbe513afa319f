/*
 * Holds an Activity and builds one shared instance on demand; the constructor calls setGuideView
 * right after storing the Activity.
 */
package com.baidu.aip.asrwakeup3.core.util;

import android.app.Activity;

public class GuideViewUtil {

    private static GuideViewUtil mInstance = null;
    private Activity mActivity;

    public GuideViewUtil(Activity context) {
        this.mActivity = context;
        setGuideView();
    }

    /**
     * Synchronized on the class, so only one instance is made; later callers get that instance
     * back with the first caller's Activity, whatever they pass.
     */
    public synchronized static GuideViewUtil getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new GuideViewUtil(context);
        }
        return mInstance;
    }

    public void setGuideView() {

    }

    public void dismiss() {
    }

}

/*
 * Bottom sheet whose show() closes the BrowserActivity's top activity if one exists and builds the
 * dialog on first use. It uses the night background in night mode or whenever the incognito value
 * is nonzero.
 */
package com.norvanex.modulecommon;

import com.norvanex.modulefunc.activitys.BaseApplication;

import browser.api.BrowserActivity;

public abstract class AddPageBottomSheet extends BaseBottomSheet {


    @Override
    public void show() {
        // The unchecked cast throws for other contexts; the empty catch lets showing continue.
        try {
            if (((BrowserActivity) mContext).getTopActivity() != null) {
                ((BrowserActivity) mContext).getTopActivity().finish();
            }
        } catch (Exception e) {
        }
        if (mBuild == null) {
            initDialog();
        }
        mMDrawercontentView.setBackgroundResource((BaseApplication.getAppContext().isNightMode() || BaseApplication.getAppContext().isOpenIncognitog() != 0) ? R.drawable.ignore_addpage_night : R.drawable.ignore_addpage);
        mBuild.show();
    }


}

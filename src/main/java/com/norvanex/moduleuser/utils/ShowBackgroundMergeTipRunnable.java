/*
 * Last step of the background merge, posted through the application handler. It reaches the
 * original context through CountMergeResultRunnable and MergeAndNotifyRunnable and casts it to
 * BrowserActivity to report the added bookmarks. It then dismisses any TipDialog and shows a
 * snackbar with the title, the count tip and an open action.
 */
package com.norvanex.moduleuser.utils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

import browser.api.BrowserActivity;

class ShowBackgroundMergeTipRunnable implements java.lang.Runnable {

    final CountMergeResultRunnable countRunnable;

    final String tip;

    ShowBackgroundMergeTipRunnable(CountMergeResultRunnable cm, String s) {
        countRunnable = cm;
        tip = s;

    }

    public void run() {
        ((BrowserActivity) countRunnable.notifyRunnable.mergeRunnable.context).onBookmarkAdded();
        TipDialog.dismiss();
        SnackBarManager.getInstance().show(countRunnable.notifyRunnable.mergeRunnable.context, countRunnable.notifyRunnable.mergeRunnable.title, tip,
                countRunnable.notifyRunnable.mergeRunnable.context.getResources().getString(R.string.open), new OpenBackgroundMergeClickListener(this));
    }
}

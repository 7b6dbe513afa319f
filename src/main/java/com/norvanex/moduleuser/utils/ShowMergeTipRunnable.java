/*
 * Runs through the application handler once MergeWithTipTask has counted the change. It casts the
 * task's context to BrowserActivity to report added bookmarks, dismisses any TipDialog, and shows
 * a snackbar with the task's title, the count tip and an open action.
 */
package com.norvanex.moduleuser.utils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

import browser.api.BrowserActivity;

class ShowMergeTipRunnable implements java.lang.Runnable {

    final MergeWithTipTask mergeTask;

    final String tip;

    ShowMergeTipRunnable(MergeWithTipTask mw, String s) {
        mergeTask = mw;
        tip = s;
    }

    public void run() {
        ((BrowserActivity) mergeTask.context).onBookmarkAdded();
        TipDialog.dismiss();
        SnackBarManager.getInstance().show(mergeTask.context, mergeTask.title, tip,
                mergeTask.context.getResources().getString(R.string.open), new OpenBookmarksClickListener(this));
    }
}

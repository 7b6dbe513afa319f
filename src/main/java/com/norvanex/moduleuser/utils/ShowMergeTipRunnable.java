package com.norvanex.moduleuser.utils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

import browser.api.BrowserActivity;

/**
 * Runs on the main handler. It refreshes bookmarks, closes the tip dialog and shows the merge
 * counts with an Open action.
 */
class ShowMergeTipRunnable implements java.lang.Runnable {

    final MergeWithTipTask this$0;

    final String val$tip;

    ShowMergeTipRunnable(MergeWithTipTask mw, String s) {
        this$0 = mw;
        val$tip = s;
    }

    public void run() {
        ((BrowserActivity) this$0.val$context).onBookmarkAdded();
        TipDialog.dismiss();
        SnackBarManager.getInstance().show(this$0.val$context, this$0.val$title, val$tip,
                this$0.val$context.getResources().getString(R.string.open), new OpenBookmarksClickListener(this));
    }
}

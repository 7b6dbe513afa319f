package com.norvanex.moduleuser.utils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

import browser.api.BrowserActivity;

/**
 * Main-thread end of the background merge. It refreshes bookmarks, closes the tip dialog and shows
 * the counts.
 */
class ShowBackgroundMergeTipRunnable implements java.lang.Runnable {

    final CountMergeResultRunnable this$3;

    final String val$tip;

    ShowBackgroundMergeTipRunnable(CountMergeResultRunnable cm, String s) {
        this$3 = cm;
        val$tip = s;

    }

    public void run() {
        ((BrowserActivity) this$3.this$2.this$0.val$context).onBookmarkAdded();
        TipDialog.dismiss();
        SnackBarManager.getInstance().show(this$3.this$2.this$0.val$context, this$3.this$2.this$0.val$title, val$tip,
                this$3.this$2.this$0.val$context.getResources().getString(R.string.open), new OpenBackgroundMergeClickListener(this));
    }
}

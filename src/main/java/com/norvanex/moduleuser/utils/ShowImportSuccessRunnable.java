package com.norvanex.moduleuser.utils;

import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

/**
 * Shows an import-success snackbar using the context and title reached through
 * MergeOkClickListener, without running any import itself.
 */
class ShowImportSuccessRunnable implements java.lang.Runnable {

    final MergeOkClickListener this$1;

    ShowImportSuccessRunnable(MergeOkClickListener mo) {
        this$1 = mo;

    }

    public void run() {
        SnackBarManager.getInstance().show(this$1.runnable.hostContext, this$1.runnable.accountKey,
                this$1.runnable.hostContext.getString(R.string.import_success),
                this$1.runnable.hostContext.getResources().getString(R.string.open), new OpenImportedClickListener(this));
    }
}

/*
 * Posted after ImportInBackgroundRunnable succeeds. It shows a snackbar on the host context with
 * accountKey as title, the import_success text and an open action, taking both values through the
 * listener's runnable.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

class ShowImportSuccessAfterSaveRunnable implements java.lang.Runnable {

    final ImportInBackgroundRunnable importRunnable;

    ShowImportSuccessAfterSaveRunnable(ImportInBackgroundRunnable ii) {
        importRunnable = ii;

    }

    public void run() {
        SnackBarManager.getInstance().show(importRunnable.okListener.runnable.hostContext, importRunnable.okListener.runnable.accountKey,
                importRunnable.okListener.runnable.hostContext.getString(R.string.import_success),
                importRunnable.okListener.runnable.hostContext.getResources().getString(R.string.open), new OpenAfterSaveClickListener(this));
    }
}

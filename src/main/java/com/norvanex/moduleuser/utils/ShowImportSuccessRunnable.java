/*
 * Shows the import-success snackbar with an OpenImportedClickListener action, using the host
 * context and accountKey from the runnable behind MergeOkClickListener.
 */
package com.norvanex.moduleuser.utils;

import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

class ShowImportSuccessRunnable implements java.lang.Runnable {

    final MergeOkClickListener okListener;

    ShowImportSuccessRunnable(MergeOkClickListener mo) {
        okListener = mo;

    }

    public void run() {
        SnackBarManager.getInstance().show(okListener.runnable.hostContext, okListener.runnable.accountKey,
                okListener.runnable.hostContext.getString(R.string.import_success),
                okListener.runnable.hostContext.getResources().getString(R.string.open), new OpenImportedClickListener(this));
    }
}

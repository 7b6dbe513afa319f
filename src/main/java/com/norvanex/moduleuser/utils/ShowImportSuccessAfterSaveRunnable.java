package com.norvanex.moduleuser.utils;

import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.moduleuser.R;

/**
 * Shows import success on the main handler after ImportInBackgroundRunnable's import has
 * completed.
 */
class ShowImportSuccessAfterSaveRunnable implements java.lang.Runnable {

    final ImportInBackgroundRunnable this$2;

    ShowImportSuccessAfterSaveRunnable(ImportInBackgroundRunnable ii) {
        this$2 = ii;

    }

    public void run() {
        SnackBarManager.getInstance().show(this$2.this$1.runnable.hostContext, this$2.this$1.runnable.accountKey,
                this$2.this$1.runnable.hostContext.getString(R.string.import_success),
                this$2.this$1.runnable.hostContext.getResources().getString(R.string.open), new OpenAfterSaveClickListener(this));
    }
}

package com.norvanex.modulefunc.activitys;

import android.content.DialogInterface;

/**
 * Cancel of the rename dialog: closes it without changes.
 */
class MusicNameCancelListener implements DialogInterface.OnClickListener {

    final MusicMenuClickListener menuListener;

    MusicNameCancelListener(MusicMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

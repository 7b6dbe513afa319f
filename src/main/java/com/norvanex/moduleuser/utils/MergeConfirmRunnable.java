/*
 * Asks the user what to do with bookmarks found for an account, showing the count in the message.
 * The merge button shows a wait dialog and merges the bookmark list through BookmarkUtils,
 * choosing the background or the tip variant from DeviceUtils.isEnabled(). The OK button is
 * handled by MergeOkClickListener, which reads this object's bookmarks and context. Cancel does
 * nothing further.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

import app.util.DeviceUtils;

/**
 * A Runnable, so the dialog can be posted for later display rather than shown inline.
 */
class MergeConfirmRunnable implements Runnable {
    /**
     * Must be an AppCompatActivity, because both dialogs cast it to one.
     */
    final Context hostContext;
    final int count;
    /**
     * Raw list, handed unchanged to the merge and import calls.
     */
    final ArrayList bookmarks;
    final String accountKey;

    MergeConfirmRunnable(Context context, int merge_count, ArrayList bookmarks, String accountKey) {
        hostContext = context;
        count = merge_count;
        this.bookmarks = bookmarks;
        this.accountKey = accountKey;
    }

    @Override
    public void run() {
        MessageDialog.show(
                (AppCompatActivity) this.hostContext,
                hostContext.getResources().getString(R.string.hint),
                hostContext.getString(R.string.bky_0) + this.count + hostContext.getString(R.string.bky_1)
        ).setOtherButton(hostContext.getString(R.string.conbine)).
                setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // The wait dialog opens before either merge path runs. Nothing in this
                        // class closes it.
                        WaitDialog.show((AppCompatActivity) hostContext, "loading...");
                        if (DeviceUtils.isEnabled()) {
                            BookmarkUtils.mergeBookmarksInBackground(bookmarks, hostContext, accountKey);
                        } else {
                            BookmarkUtils.mergeBookmarksWithTip(bookmarks, hostContext, accountKey);
                        }
                        return false;

                    }
                }).setOnOkButtonClickListener(new MergeOkClickListener(this)
        ).setCancelButton(R.string.cancel);
    }
}

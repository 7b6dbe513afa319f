/*
 * Starts the duplicate-cleanup flow from a dialog button. It shows a wait dialog, then counts
 * folders and URL bookmarks on a pool thread through SyncBackupTask.
 */
package bookmarks;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.WaitDialog;

class SyncBackupClickListener implements OnDialogButtonClickListener {
        final BookmarkMenuListener menuListener;

        SyncBackupClickListener(BookmarkMenuListener menuListener) {
            this.menuListener = menuListener;
        }

        @Override
        public boolean onClick(BaseDialog dialog, View v) {
            // The context is cast to AppCompatActivity for WaitDialog, so it must be one.
            WaitDialog.show(
                    (AppCompatActivity) menuListener.fragment.context, "wait...");
            GeekThreadPools.executeWithGeekThreadPool(
                    new SyncBackupTask(this));
            return false;
        }
    }

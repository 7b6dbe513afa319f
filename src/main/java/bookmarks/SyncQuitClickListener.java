/*
 * OK-button handler for the notice shown after all bookmarks are deleted; it quits the app through
 * the application context.
 */
package bookmarks;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

class SyncQuitClickListener implements OnDialogButtonClickListener {
        final SyncRestartDelayedTask restartTask;

        SyncQuitClickListener(SyncRestartDelayedTask restartTask) {
            this.restartTask = restartTask;
        }

        @Override
        public boolean onClick(BaseDialog dialog, View v) {
            BaseApplication.getAppContext().quit();
            return false;
        }
    }

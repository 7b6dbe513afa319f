/*
 * Dialog button handler that shows a loading dialog and deletes every bookmark. After 2000 ms on
 * the application handler, it shows the quit notice.
 */
package bookmarks;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

import dao.BookmarkDao;

class SyncStartClickListener implements OnDialogButtonClickListener {
        final BookmarkMenuListener menuListener;

        SyncStartClickListener(BookmarkMenuListener menuListener) {
            this.menuListener = menuListener;
        }

        @Override
        public boolean onClick(BaseDialog dialog, View v) {
            WaitDialog.show(
                    (AppCompatActivity) menuListener.fragment.context, "loading...");
            // deleteAll runs in the click handler itself, before the delayed notice is scheduled.
            BookmarkDao.deleteAll();
            BaseApplication.getAppContext().getHandler()
                    .postDelayed(new SyncRestartDelayedTask(this), 2000);
            return false;
        }
    }

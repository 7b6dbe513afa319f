/*
 * Show listener that acts only on InputDialog instances. For those, it schedules the keyboard task
 * on the application handler 500 ms after the dialog appears; other dialog types are ignored.
 */
package bookmarks;

import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

class InputDialogShowListener implements OnShowListener {
        final BookmarkMenuListener menuListener;

        InputDialogShowListener(BookmarkMenuListener menuListener) {
            this.menuListener = menuListener;
        }

        @Override
        public void onShow(BaseDialog dialog) {
            if (dialog instanceof InputDialog) {
                InputDialog inputDialog = (InputDialog) dialog;
                BaseApplication.getAppContext().getHandler()
                        .postDelayed(new InputDialogKeyboardTask(this, inputDialog), 500);
            }
        }
    }

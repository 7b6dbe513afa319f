/*
 * Makes a dialog's confirm button quit the whole app through the application context.
 */
package app.bookmark;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

class QuitListener implements OnDialogButtonClickListener {
    private final BookmarkLayer layer;
    QuitListener(BookmarkLayer layer) { this.layer = layer; }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // The stored layer plays no part here. Quitting goes through the application object.
        BaseApplication.getAppContext().quit(); return false;
    }
}

/*
 * Makes the dialog's confirm button wipe the app data through the bookmark layer that the shared
 * MenuListener holds.
 */
package app.bookmark;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

class ClearErrorListener implements OnDialogButtonClickListener {
    private final MenuListener menuListener;
    ClearErrorListener(MenuListener menuListener) { this.menuListener = menuListener; }
    @Override public boolean onClick(BaseDialog baseDialog, View v) {
        // False is returned unconditionally, after resetAppData has run.
        menuListener.layer.resetAppData(); return false;
    }

}

/*
 * Makes a confirm button remove duplicate bookmarks. MenuListener.onSmartAction attaches it to its
 * confirmation prompt.
 */
package app.bookmark;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

class ConfirmClearListener implements OnDialogButtonClickListener {
    private final MenuListener menuListener;
    ConfirmClearListener(MenuListener menuListener) { this.menuListener = menuListener; }
    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // cleanupDuplicateBookmarks runs only when the user confirms the prompt, never when the
        // menu item is tapped.
        menuListener.layer.cleanupDuplicateBookmarks(); return false;
    }

}

/*
 * Makes a dialog's confirm button clear all bookmark stars. It then turns off the layer's
 * star-only filter, shows a toast and refreshes the list.
 */
package app.bookmark;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.moduleuser.R;

import app.prefs.BookmarkPrefs;
import app.util.ToastUtils;

class ClearMarksListener implements OnDialogButtonClickListener {
    private final MenuListener menuListener;
    ClearMarksListener(MenuListener menuListener) { this.menuListener = menuListener; }
    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        BookmarkPrefs.clearBookmarkStars();
        // The star-only flag is reset here. With every star cleared, a starred-only view would
        // otherwise show nothing.
        menuListener.layer.starOnly = false;
        ToastUtils.showGlobalToast(menuListener.layer.getActivity().
                getString(R.string.bookmark_star_cleared));
        // This refresh runs after the prefs and the flag have changed, so the redrawn list
        // reflects both.
        menuListener.layer.refreshAfterDataChange();
        return false;
    }

}

/*
 * Handles a dialog button press by showing the fragment's root folder at once, then posting a task
 * on the fragment's root view that toggles search with the stored enable flag 300 ms later.
 */
package bookmarks;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

class BookmarkConfirmClickListener implements OnDialogButtonClickListener {
        final BookmarkListFragment fragment;
        final boolean enable;

        BookmarkConfirmClickListener(BookmarkListFragment fragment, boolean enable) {
            this.fragment = fragment;
            this.enable = enable;
        }

        @Override
        public boolean onClick(BaseDialog dialog, View v) {
            fragment.showRootFolder();
            // The delayed task reads fragment and enable back from this listener, so both must be
            // set here.
            fragment.rootView.postDelayed(new BookmarkConfirmDelayedTask(this), 300);
            return false;
        }
    }

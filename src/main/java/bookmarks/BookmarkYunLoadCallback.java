/*
 * Receives the list of cloud backups and moves to the UI thread. On failure it dismisses the tip
 * dialog; on success it shows a selection dialog for the list.
 */
package bookmarks;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

class BookmarkYunLoadCallback implements CloudApiClient.ApiCallback {
        final BookmarkListFragment fragment;

        BookmarkYunLoadCallback( BookmarkListFragment fragment ) {
            this.fragment = fragment;
        }

        @Override
        public void onFailure2 ( ) {
            // getActivity() returns null once the fragment is detached, and the catch turns that
            // into a silent no-op.
            try {
                fragment.getActivity().runOnUiThread(
                        new BookmarkYunDismissTask(this));
            } catch (Exception e) {
            }
        }
        @Override
        public void onSuccess ( Object result ) {
            try {
                // A result that is not an ArrayList throws ClassCastException here; the error is
                // only printed and no dialog is shown.
                ArrayList list = (ArrayList) result;
                fragment.getActivity().runOnUiThread(
                        new BookmarkYunSelectTask(this, list));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailureMessage ( String message ) {
            ViewHelper.apply(this, message);
        }
    }

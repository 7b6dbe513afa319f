/*
 * Handles the OK button of the add-bookmark URL dialog. For non-empty input, it shows a loading
 * tip and fetches the page title on a background pool. It then returns to the UI thread to open a
 * pre-filled BookmarkEditDialog, with SaveResultListener attached for when that dialog closes.
 * Empty input does nothing.
 */
package app.bookmark;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.BookmarkEditDialog;

class UrlInputListener implements OnInputDialogButtonClickListener {
    /**
     * Package-visible so SaveResultListener can walk back to the layer.
     */
    final MenuListener menuListener;
    UrlInputListener(MenuListener menuListener) { this.menuListener = menuListener; }
    @Override
    public boolean onClick(BaseDialog dialog, View v, String inputtext) {
        // A null or empty URL skips the fetch and the edit dialog entirely.
        if (!TextUtils.isEmpty(inputtext)) {
            TipDialog tipDialog = TipDialog.build((AppCompatActivity) menuListener.layer.getActivity());
            // showNoAutoDismiss keeps the tip up until doDismiss is called after the title fetch,
            // however long the fetch takes.
            tipDialog.setMessage(menuListener.layer.getActivity().
                    getString(R.string.loading)).showNoAutoDismiss();

            GeekThreadPools.executeWithGeekThreadPool(() -> {
                // The network fetch stays off the main thread. Only its result is handed back
                // through runOnUiThread.
                String title = CloudApiClient.getInstance().fetchPageTitle(inputtext);
                menuListener.layer.getActivity().runOnUiThread(() -> {
                    tipDialog.doDismiss();
                    // The dialog receives the raw input as the URL and the fetched title, along
                    // with the string "0".
                    BookmarkEditDialog editDialog = new BookmarkEditDialog(
                            menuListener.layer.getActivity(),
                            inputtext,
                            title,
                            "0");
                    editDialog.show();
                    // The listener is attached after show(). Inside the lambda, this still refers
                    // to this UrlInputListener, which SaveResultListener needs.
                    editDialog.mBuild.onDismissListener(
                            new SaveResultListener(this));
                });
            });
        }
        return false;
    }

}

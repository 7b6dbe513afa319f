/*
 * Handles a downloaded, encrypted bookmark backup. It decrypts the hex reply with a DES key built
 * from the user's primary key plus the fragment salt, retrying with the fallback key, then parses
 * the JSON into BookGeckoBean items. A non-empty list is merged into the root folder, either
 * inline with progress updates or, when DeviceUtils.isEnabled(), through a task posted to the
 * fragment handler. total and dialog feed the progress text, and every path except
 * onFailureMessage ends by dismissing the tip dialog on the UI thread.
 */
package bookmarks;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import java.util.ArrayList;

import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.DeviceUtils;

class BookmarkSyncCallback implements CloudApiClient.ApiCallback {
    final BookmarkListFragment fragment;
    final int total;
    final TipDialog dialog;

    BookmarkSyncCallback(BookmarkListFragment fragment, int total, TipDialog dialog) {
        this.fragment = fragment;
        this.total = total;
        this.dialog = dialog;
    }

    @Override
    public void onFailure2 ( ) {
        fragment.getActivity().runOnUiThread(new SyncDismissDialogTask(this));
    }

    @Override
    public void onSuccess ( Object response ) {
        String encrypted = (String) response;
        String plainText;
        try {
            plainText = new DesCipher(fragment.userMsg.getPrimaryKey() + fragment.encryptSalt).decryptHex(encrypted);
        } catch (Exception e1) {
            try {
                // Reached only when the primary key fails; the first exception is printed only if
                // the fallback key succeeds.
                plainText = new DesCipher(fragment.userMsg.getFallbackKey() + fragment.encryptSalt).decryptHex(encrypted);
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                fragment.getActivity().runOnUiThread(new DownloadFailureToast(this));
                return;
            }
        }
        try {
            Gson gson = BrowserConfig.getInstance().getGson();
            // A JSON null makes beans null, so size() throws into the catch below.
            ArrayList<BookGeckoBean> beans = gson.fromJson(plainText, new BookGeckoListToken(this).getType());
            if (beans.size() != 0) {
                if (!DeviceUtils.isEnabled()) {
                    // The shared counter is reset, so the progress text for this download starts
                    // counting at 1.
                    fragment.pendingScroll = 0;
                    // This branch merges on the current callback thread and reloads before the
                    // toast task is posted.
                    BookmarkUtils.mergeBookmarks(beans, "0", null, null,
                            new DownloadProgressCallback(this));
                    fragment.reloadBookmarks();
                    fragment.getActivity().runOnUiThread(new DownloadFailureToast(this));
                } else {
                    // Here the merge runs wherever the fragment handler delivers, not on this
                    // callback thread.
                    fragment.handler.post(new BookmarkDownloadTask(this, beans));
                }
            } else {
                // An empty backup only dismisses the dialog; nothing is merged.
                fragment.getActivity().runOnUiThread(new SyncDismissDialogTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.getActivity().runOnUiThread(new DownloadFailureToast(this));
        }
    }

    @Override
    public void onFailureMessage ( String message ) {
        ViewHelper.apply(this, message);
    }
}

/*
 * Pulls history rows for the signed-in user from HistorySyncClient, starting from the last sync
 * time stored in BookmarkPrefs, and then updates the panel. The pull happens only when a user
 * exists and history sync is enabled. Whatever the outcome, it clears panel.syncInProgress and, if
 * the panel still has an activity, refreshes the sync status on the UI thread.
 */
package app.bookmark;

import android.text.TextUtils;

import app.menu.UserSession;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.utils.HistorySyncClient;

import app.prefs.BookmarkPrefs;

class SyncHistoryRunnable implements Runnable {
    final HistoryPanel panel;
    final boolean showResult;

    SyncHistoryRunnable(final HistoryPanel panel, final boolean showResult) {
        this.panel = panel;
        this.showResult = showResult;
    }

    @Override
    public void run() {
        boolean result = false;
        try {
            UserMsgBean user = UserSession.getUserMsg();
            if (user != null && BookmarkPrefs.isHistorySyncEnabled()) {
                HistorySyncClient client = new HistorySyncClient(panel.getActivity());
                long last = BookmarkPrefs.getLong("SYNCHISTORYTIMEv2", 0L);
                // The uid is parsed as an int, so a non-numeric uid throws. That exception is
                // caught below, and the stored time is not advanced. The result is true only when
                // more than 0 rows come back.
                result = client.pullHistory(Integer.parseInt(user.getUid()), "" + last) > 0;
                // The new sync time is saved only after the pull returns without an exception.
                BookmarkPrefs.setLong("SYNCHISTORYTIMEv2", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean pulledRows = result;
        // Cleared on every path, including failure, so a later sync can start.
        panel.syncInProgress = false;
        if (panel.getActivity() != null) {
            panel.getActivity().runOnUiThread(() -> {
                panel.updateSyncStatus();
                // The list is reloaded only when rows arrived, the caller asked for a visible
                // result, the web tab is shown and no search is active. This keeps a search result
                // list from being replaced.
                if (pulledRows && showResult && panel.webTab && TextUtils.isEmpty(panel.searchQuery)) panel.loadHistory(false);
            });
        }
    }
}

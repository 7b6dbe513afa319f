package custom;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;

import android.text.TextUtils;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import dao.BookmarkDao;
import app.callback.GeckoBookmarkSource;

public class BookmarkManager extends BookmarkDao {

    public static void mergeGeckoBookmarks(ArrayList<BookGeckoBean> beans,
                                            String userToken,
                                            ArrayList<NewBookmarkBean> addBookmarks,
                                            ArrayList<NewBookmarkBean> removeBookmarks,
                                            GeckoBookmarkSource source,
                                            int[] result,
                                            int direction) {
    }

    public static void refresh() {
    }

    public static void notifyChange(String userToken, String geckoId, Object message) {
    }

    public static boolean isSyncEnabled() {
        return true;
    }

    public static boolean isReloadDisabled() {
        return false;
    }

    public static void removeBookmarks(ArrayList<NewBookmarkBean> bookmarks) {
        if (bookmarks != null) {
            for (NewBookmarkBean bean : bookmarks) {
                deleteRecursive(bean.getId());
            }
        }
    }

    public static ArrayList<NewBookmarkBean> loadBookmarks() {
        return null;
    }

    public static void sortBookmarks(ArrayList<NewBookmarkBean> bookmarks) {
    }

    public static void saveGeckoBeans(ArrayList<BookGeckoBean> beans) {
    }

    public static void deleteFolder(String userToken) {
    }

    public static void updateFolder(ArrayList<NewBookmarkBean> beans, String geckoId) {
    }

    /**
     * Stores the list order as the sort value of each bookmark. The encrypted folder "-2" has no
     * row; only its place in the list is kept, under PWIDPOS.
     */
    public static void updatePositions(ArrayList<NewBookmarkBean> bookmarks) {
        int position = 0;
        for (NewBookmarkBean bean : bookmarks) {
            if (TextUtils.equals(bean.getId(), "-2")) {
                BookmarkPrefs.setInt("PWIDPOS", bookmarks.indexOf(bean));
                continue;
            }
            updateSort(bean.getId(), null, null, null, position);
            position++;
        }
    }

    /**
     * Called after bookmark encryption was switched on or off; the bookmark views reload.
     */
    public static void onEncryptionChanged() {
        refresh();
    }
}

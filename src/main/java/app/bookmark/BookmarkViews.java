package app.bookmark;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;

import java.util.ArrayList;

import custom.BookmarkManager;

/**
 * Shared pieces of the bookmark list views: the row callbacks of the main list (BookmarkAdapter2)
 * and the direct removal of one bookmark.
 */
public class BookmarkViews {

    /**
     * Row callbacks of the main bookmark list.
     */
    public interface BookmarkListener {
        void onItemClick(NewBookmarkBean bookmark);

        void onFolderClick(NewBookmarkBean folder);

        /** The row's menu, opened by its menu button or a long press. */
        void onItemMenu(View view, NewBookmarkBean bookmark);

        void onItemDelete(NewBookmarkBean bookmark);

        void onSelectionChanged(int selectionCount);

        void onDragStart(RecyclerView.ViewHolder viewHolder);

        void onDragEnd(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Removes the bookmark (a folder with its contents) on the calling thread; the caller
     * refreshes its list afterwards.
     */
    public static void removeBookmark(Activity activity, NewBookmarkBean bookmark) {
        ArrayList<NewBookmarkBean> list = new ArrayList<>();
        list.add(bookmark);
        BookmarkManager.removeBookmarks(list);
    }
}

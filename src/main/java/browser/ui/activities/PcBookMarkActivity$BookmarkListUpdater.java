package browser.ui.activities;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.BookmarkAdapter;

import java.util.ArrayList;
import java.util.List;

class PcBookMarkActivity$BookmarkListUpdater implements Runnable {
    final PcBookMarkActivity activity;
    final ArrayList bookmarks;

    PcBookMarkActivity$BookmarkListUpdater(final PcBookMarkActivity activity, final ArrayList bookmarks) {
        this.activity = activity;
        this.bookmarks = bookmarks;
    }

    @Override
    public void run() {
        try {
            TipDialog.dismiss();
            // Orientation 1 is vertical, and the layout is not reversed.
            WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(activity.context, 1, false);
            activity.recyclerView.setLayoutManager(manager);
            PcBookMarkActivity activity = this.activity;
            BookmarkAdapter adapter = activity.adapter2;
            if (adapter == null) {
                // The adapter gets its own copy of the list, so later changes to bookmarks do not
                // reach it.
                activity.adapter2 = new BookmarkAdapter(activity, activity, new ArrayList(bookmarks));
                activity.recyclerView.setAdapter(activity.adapter2);
            } else {
                List list = adapter.getBookmarks();
                list.clear();
                list.addAll(bookmarks);
                // The list is hidden (4 is INVISIBLE) while the data is swapped; the task posted
                // 10 ms later is expected to show it again.
                activity.recyclerView.setVisibility(4);
                activity.adapter2.notifyDataSetChanged();
            }
            // The scroll position is not recorded during this refresh.
            activity.skipScrollRecord = true;
            BaseApplication.getAppContext().getHandler().postDelayed(new PcBookMarkActivity$BookmarkListUpdater$ShowListTask(this), 10L);
        } catch (Exception e) {
        }
    }
}

package com.norvanex.moduleuser.ui.activitys;

import android.os.Bundle;

import com.norvanex.modulefunc.activitys.BaseActivity;

import app.bookmark.BookmarkLayer;
import app.bookmark.HistoryPanel;
import per.goweii.anylayer.Layer;

/**
 * The bookmarks-and-history screen used when the page component is chosen instead of the panel
 * (BOOKMARK_HISTORY_COMPONENTv2). The intent extra "index" picks the page: 1 opens the history,
 * anything else the bookmarks. The page is shown over this activity, which finishes when the page
 * is closed.
 */
public class BookmarksHistoryActivity extends BaseActivity {

    /** Preview of a bookmark link, asked for by the bookmark list. */
    public interface CallBack {
        void yulan(String url);
    }

    private BookmarkLayer bookmarkLayer;
    private HistoryPanel historyPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Layer.OnDismissListener finishOnDismiss = new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {
            }

            @Override
            public void onDismissed(Layer layer) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        if (getIntent().getIntExtra("index", 0) == 1) {
            historyPanel = new HistoryPanel(this, false);
            historyPanel.dialog.onDismissListener(finishOnDismiss);
            historyPanel.show();
        } else {
            bookmarkLayer = new BookmarkLayer(this, false);
            bookmarkLayer.layer.onDismissListener(finishOnDismiss);
            bookmarkLayer.updateLayer();
        }
    }

    @Override
    public void onBackPressed() {
        // The bookmark page first leaves a search, edit mode or a subfolder.
        if (bookmarkLayer != null && bookmarkLayer.isShowing() && bookmarkLayer.handleBack2()) {
            return;
        }
        super.onBackPressed();
    }
}

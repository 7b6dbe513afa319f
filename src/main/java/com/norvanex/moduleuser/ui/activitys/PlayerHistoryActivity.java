/*
 * Shows the player history stored through PlayerHistoryDao in an expandable list, with search by
 * title, a clear-all action behind a confirmation dialog, a long-press menu per entry, and
 * full-screen playback when a child row is tapped. onCreate stores the activity as context, wires
 * views in initViews and then calls loadHistoryList, which queries on a pool thread and attaches
 * the adapter on the UI thread. Each search, reload or delete builds a new adapter from a fresh
 * cursor instead of changing the existing one, and the first group is expanded each time.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.views.WebPreviewPopup;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.PlayerHistoryExpandableListAdapter;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;
import com.norvanex.moduleuser.utils.ActivityNavigator;

import app.prefs.BookmarkPrefs;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.KeyboardUtils;

import app.database.dao.PlayerHistoryDao;

import org.greenrobot.eventbus.EventBus;

public class PlayerHistoryActivity extends BaseActivity {

    private ExpandableListView historyList;

    private EditText searchInput;

    private ImageView searchButton;

    private ImageView clearButton;

    private ImageView sortButton;

    private PlayerHistoryExpandableListAdapter adapter;

    private CompoundButton.OnCheckedChangeListener checkedListener;

    private WebPreviewPopup dialog;

    private Context context;

    /**
     * Asks for confirmation before anything is deleted; clearHistory runs only from the dialog's
     * button callback.
     */
    private void showClearHistoryDialog() {
        AppUtils.showMessage(getSafeContext(), R.mipmap.icon_app,
                R.string.ClearHistory, R.string.NoUndoMessage,
                new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        clearHistory();
                        return false;
                    }
                });
    }

    /**
     * Constructing the task is enough, because its constructor starts the worker thread itself.
     */
    private void clearHistory() {
        new ClearHistoryTask();
    }

    /**
     * The HISTORYOPENTYPE preference, which defaults to true, chooses the event: true posts
     * TOURLADDTAB, false posts TOURL. The event is posted before the main activity is started with
     * an empty URL, and then this screen finishes, so the main activity gets the URL only through
     * the event.
     */
    private void openHistoryItem(String aUrl, boolean newTab) {

        if (BookmarkPrefs.getBoolean("HISTORYOPENTYPE", true)) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, aUrl));
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, aUrl));
        }
        ActivityLauncher.startMainActivityWithUrl(context, "");
        ((Activity) getSafeContext()).finish();
    }

    /**
     * The DAO query and the adapter construction run on a GeekThreadPools thread. Only setAdapter
     * and expandGroup go back to the UI thread. Any exception, including a null cursor, is printed
     * and leaves the list as it was.
     */
    private void loadHistoryList() {

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor historyCursor = PlayerHistoryDao.queryAll();
                    adapter = new PlayerHistoryExpandableListAdapter(getSafeContext(),
                            checkedListener, historyCursor,
                            historyCursor.getColumnIndex("DATE"),
                            AppUtils.getDensityScale((Activity) getSafeContext()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyList.setAdapter(adapter);
                            // Expand the first group by default
                            if (adapter.getGroupCount() > 0) {
                                historyList.expandGroup(0);
                            }
                        }
                    });
                }catch (Exception ignored){
                    ignored.printStackTrace();
                }
            }
        });
    }

    private void initViews() {

        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyList = findViewById(R.id.BookmarksList);

        searchInput = findViewById(R.id.et_search);

        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchTerm = searchInput.getText().toString();

                searchHistory(searchTerm);
            }
        });

        // Empties the search box and reloads the full, unfiltered list.
        clearButton = findViewById(R.id.iv_back);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchInput.setText("");
                searchInput.clearFocus();

                loadHistoryList();
            }
        });

        // In night mode the title text is forced to white.
        if (BaseApplication.getAppContext().isNightMode()) {
            TextView mTitle = findViewById(R.id.tv_title);
            mTitle.setTextColor(Color.WHITE);
        }
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String terms = searchInput.getText().toString();
                    KeyboardUtils.hideKeyboard(searchInput);
                    searchHistory(terms);

                    return true;
                }

                return false;
            }
        });

        sortButton = findViewById(R.id.sorbIb);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearHistoryDialog();
            }
        });

        // Passing null removes the default expand/collapse arrow from group rows.
        historyList.setGroupIndicator(null);

        // This no-op listener is handed to every adapter. It must exist before loadHistoryList or
        // searchHistory creates an adapter, which onCreate ensures by calling initViews first.
        checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }

        };

        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is a flat row index. Converting it to a packed position yields
                    // the group and child indexes, and the child index is -1 when a group header
                    // was long-pressed.
                    long expandableListPosition = historyList.getExpandableListPosition(position);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(expandableListPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(expandableListPosition);
                    final HistoryPlayerItem item = (HistoryPlayerItem) adapter.getChild(groupPosition,
                            childPosition);
                    // Only child rows get the menu
                    if (childPosition != -1) {
                        String[] options = {context.getResources().getString(R.string.origin),
                                context.getResources().getString(R.string.deletehistory)};
                        BottomMenu.show((AppCompatActivity) context, options,
                                new OnMenuItemClickListener() {
                                    @Override
                                    public void onClick(String text, int index) {
                                        // Menu index 0 opens the entry's origin URL. Index 1
                                        // deletes the row by id and rebuilds the list from a new
                                        // query. Any other index does nothing.
                                        if (index != 0) {
                                            if (index != 1) {
                                                return;
                                            }
                                            PlayerHistoryDao.deleteById(item.getId());
                                            loadHistoryList();
                                            return;
                                        }
                                        openHistoryItem(item.getOriginUrl(), true);
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the long press as handled even for group rows, so the
                // ListView does not go on to show the context menu registered below.
                return true;
            }

        };
        historyList.setOnItemLongClickListener(longClickListener);
        historyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A tapped child row starts full-screen playback with its play URL and title.
                // Returning false leaves the default child-click handling in place.
                HistoryPlayerItem hpi = (HistoryPlayerItem) adapter.getChild(groupPosition, childPosition);
                ActivityNavigator.playVideoFull(context, hpi.getPlayUrl(), hpi.getTitle());
                return false;
            }
        });

        registerForContextMenu(historyList);

        // The WebPreviewPopup is created three seconds after the views are set up, not during
        // onCreate.
        historyList.postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureDialog();

            }
        }, 3000);
    }

    /**
     * Creates the popup only on the first call. Later calls keep the existing instance.
     */
    private void ensureDialog(){
        if (dialog == null){
            dialog = new WebPreviewPopup((Activity) context);
        }
    }

    /**
     *
     * @param searchTerm the user's input, what the adapter uses to query
     *                   records that match it
     */
    public void searchHistory(String searchTerm) {

        // This query and the adapter build run on the calling thread, which is the UI thread when
        // triggered from the search button or Enter key. The result is shown at once. The search
        // icon is then hidden and the clear icon shown, so the user can return to the full list.
        Cursor historyCursor = PlayerHistoryDao.searchByTitle(searchTerm);

        adapter = new PlayerHistoryExpandableListAdapter(getSafeContext(),
                checkedListener, historyCursor,
                historyCursor.getColumnIndex("DATE"),
                AppUtils.getDensityScale((Activity) getSafeContext()));
        historyList.setAdapter(adapter);

        if (adapter.getGroupCount() > 0) {
            historyList.expandGroup(0);
        }

        searchButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

    }

    /**
     * @return the activity context, or the application context when it is not set yet.
     */
    public Context getSafeContext() {
        // Falls back to the application context before onCreate has assigned context. Callers that
        // cast the result to Activity need the activity context to be set already.
        return context != null ? context : BaseApplication.getAppContext();
    }

    /**
     * Deletes all history on a new thread and then reloads the list through a Handler. Field
     * initializers run before the constructor body, so refreshHandler exists before the thread
     * starts. The no-argument Handler binds to the Looper of the thread that constructs the task,
     * which is the UI thread when it comes from the dialog callback, so loadHistoryList is called
     * from there.
     */
    private class ClearHistoryTask implements Runnable {
        ClearHistoryTask() {
            new Thread(this).start();
        }

        /**
         * Refresh handler, used for refreshing the UI after this runs
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadHistoryList();
            }
        };

        @Override
        public void run() {
            PlayerHistoryDao.clearAll();
            // The message only signals that clearing has finished; its what value is not read.
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanellistview_player);
        // context must be set before initViews and loadHistoryList, because the listeners and
        // getSafeContext cast it to Activity or AppCompatActivity.
        this.context = this;
        initViews();

        loadHistoryList();
    }
}

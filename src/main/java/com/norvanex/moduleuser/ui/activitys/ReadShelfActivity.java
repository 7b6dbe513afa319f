/*
 * Shows the reading shelf as a grid that can be searched, opened, pruned and cleared. The shelf is
 * stored in BookmarkPrefs under "bookshelf" as a JSON array of BookShelf. loadBooks parses that
 * string on the calling thread into bookList, then on the UI thread either builds the adapter from
 * a copy or refills it. filterBooks and item removal work on both bookList and the adapter's own
 * list. Removal writes the remaining shelf back to the same key as JSON, and clearing writes an
 * empty string. A load is scheduled in onCreate and again on every resume after the first.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.KeyboardUtils;

import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.beans.BookShelf;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleuser.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ReadShelfActivity extends BaseActivity {
        private GridView bookGrid;

    /**
     * The whole shelf as last parsed, reassigned by each loadBooks call; the adapter keeps a
     * separate list, so a filter only shrinks what is shown while this one stays whole for later
     * searches and removals.
     */
    ArrayList<BookShelf> bookList;
    BookShelfAdapter adapter;

    /**
     * onCreate already schedules a load, so the first onResume returns early instead of reading
     * and parsing storage a second time.
     */
    boolean firstResume = true;


    private Context context;

    private EditText searchEdit;

    private ImageView searchIcon;

    private ImageView backIcon;

    private ImageView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bookshelf);

        this.context = this;

        initViews();

        // Reading prefs and parsing JSON happen on a pool thread; loadBooks posts its view updates
        // to the UI thread itself.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                loadBooks();
            }

        });
    }

    private void initViews() {

        // 设置标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.read_shelf_l);
        if(BaseApplication.getAppContext().isNightMode()){
            title.setTextColor(Color.WHITE);
        }

        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an event asking for a new tab with the club URL plus "readmode.html", then
                // starts the main activity through ActivityLauncher with an empty URL.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, ApiUrls.getClubUrl()+"readmode.html"));
                ActivityLauncher.startMainActivityWithUrl(context, "");
            }
        });

        bookGrid = (GridView) findViewById(R.id.BookmarksList);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the search icon filters without hiding the keyboard, unlike the Enter
                // path below.
                String searchQuery = searchEdit.getText().toString();
                filterBooks(searchQuery);
            }
        });
        backIcon = (ImageView) findViewById(R.id.iv_back);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes a filter by clearing the query and rereading the shelf from storage,
                // called here directly on the UI thread.
                searchEdit.setText("");
                searchEdit.clearFocus();
                loadBooks();
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is handled, so one press filters once; returning
                // true consumes it, while false lets every other key reach the EditText as normal
                // typing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String searchQuery = searchEdit.getText().toString();
                    KeyboardUtils.hideKeyboard(searchEdit);
                    filterBooks(searchQuery);
                    return true;
                }
                return false;
            }
        });

        clearButton = (ImageView) findViewById(R.id.sorbIb);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearHistoryDialog();
            }
        });

        bookGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Index 0 of this menu opens the book's URL as a tab and closes this screen; index
                // 1 removes the book from the shelf.
                String[] items = new String[]{ReadShelfActivity.this.context.getResources().getString(R.string.origin), ReadShelfActivity.this.context.getResources().getString(R.string.deletehistory)};
                // Position indexes the adapter's list, which may be filtered, so the book is taken
                // from there rather than from bookList.
                ArrayList<BookShelf> list = adapter.getList();
                BookShelf url = list.get(position);
                if(url == null){
                    return true;
                }
                BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        switch (index) {
                            case 0:
                                openUrlAndFinish(url.getUrl(), true);
                                break;
                            case 1:
                                //移出
                                list.remove(position);
                                // The adapter's entries are the same BookShelf objects that
                                // bookList holds, so removing by object finds the tapped book in
                                // the full shelf as well.
                                bookList.remove(url);
                                // A snapshot is serialized so the background write does not read
                                // bookList while it is replaced or changed afterwards.
                                final ArrayList<BookShelf> fullList = new ArrayList<>(bookList);
                                // Removal updates the grid at once. The full shelf is then
                                // written back as JSON off the UI thread.
                                adapter.notifyDataSetChanged();
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookmarkPrefs.setString("bookshelf", BrowserConfig.getInstance().getGson().toJson(fullList));
                                    }
                                });
                                break;
                        }
                    }
                });
                return true;
            }
        });
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Tapping opens the book's URL in the fullscreen reader; as with long press,
                // position maps into the possibly filtered adapter list.
                ArrayList<BookShelf> list = adapter.getList();
                ActivityLauncher.startReadFullscreenActivity(context, list.get(position).getUrl(),
                        "", false);
            }
        });
        registerForContextMenu(bookGrid);
    }

    /**
     * Case-sensitive substring match on each book's getTitle() field, so an empty query keeps every book.
     * The search icon is swapped for the back icon so the filter can be undone.
     */
    public void filterBooks(String searchQuery) {
        ArrayList<BookShelf> filteredList = new ArrayList<>();

        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getTitle().contains(searchQuery)) {
                filteredList.add(bookList.get(i));
            }
        }

        // updateList copies the matches into the adapter's own list, so bookList keeps every book.
        // For example, with titles "Alpha" and "Beta", the query "lph" shows only "Alpha" while
        // both remain in bookList.
        adapter.updateList(filteredList);
        // 切换图标显示
        searchIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
    }

    private void showClearHistoryDialog() {
        // On confirm, the stored shelf is emptied and then reloaded off the UI thread, which shows
        // an empty grid and the empty-shelf tip.
        AppUtils.showMessage(getSafeContext(), R.mipmap.icon_app,
                R.string.ClearHistory,
                R.string.NoUndoMessage,
                new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                //清除历史
                BookmarkPrefs.setString("bookshelf", "");
                // An empty stored string makes loadBooks take its empty-list branch instead of
                // parsing JSON.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        loadBooks();
                    }
                });
                return false;
            }
        });
    }

    /**
     * context is set in onCreate; before that, the application context is returned instead.
     */
    public Context getSafeContext() {
        return context == null ? BaseApplication.getAppContext() : context;
    }

    private void openUrlAndFinish(String url, boolean isHome) {
        // The URL goes to the home screen as a tab-opening event, and then this screen finishes.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
        ((Activity) getSafeContext()).finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(firstResume){
            firstResume = false;
            return;
        }
        //重新加载
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                loadBooks();
            }
        });
    }

    /**
     * A missing or empty stored string gives an empty list instead of a parse. A reload also drops
     * any active filter, because the adapter is refilled with the full shelf. The tip depends on
     * size: with 3 books it shows read_tip_0, and with 0 books it shows read_tip_1.
     */
    private void loadBooks() {
        Gson gson = BrowserConfig.getInstance().getGson();
        String bookshelf = BookmarkPrefs.getString("bookshelf", "");
        if (!TextUtils.isEmpty(bookshelf)) {
            bookList = gson.fromJson(bookshelf, new TypeToken<ArrayList<BookShelf>>(){}.getType());
        } else {
            bookList = new ArrayList<>();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    // The adapter gets a copy because updateList clears its own list first; if
                    // that list were bookList itself, the clear would empty the shelf before the
                    // refill copied it.
                    adapter = new BookShelfAdapter(context,new ArrayList<>(bookList));
                    bookGrid.setAdapter(adapter);
                } else {
                    adapter.updateList(bookList);
                }
                TextView tip = findViewById(R.id.tv_tip);
                if(bookList.size()>0){
                    tip.setText(R.string.read_tip_0);
                   }else{
                    tip.setText(R.string.read_tip_1);
                }

            }
        });
    }

    /**
     * Grid adapter over its own ArrayList of books. getList exposes that list directly so the
     * click handlers and removal can index and edit what is shown.
     */
    public class BookShelfAdapter extends BaseAdapter {
        private ArrayList<BookShelf> list;
        private Context mContext;
        private LayoutInflater mInflater;

        public BookShelfAdapter(Context ctx,ArrayList<BookShelf> list) {
            this.mContext = ctx;
            this.list = list;
            mInflater = LayoutInflater.from(ctx);
        }

        public ArrayList<BookShelf> getList() {
            return list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The row id is just the position, so ids shift when items are filtered or removed.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {

            // Each data change, whether from updateList or a removal, first sets
            // setHideWebsiteSuggest to false in SettingsCache and then refreshes the grid.
            SettingsCache.getInstance().setHideWebsiteSuggest(false);

            super.notifyDataSetChanged();

        }

        /**
         * Reuses the holder stored in a recycled view's tag, but still looks both views up on
         * every call. Only the title is bound; the cover view is never set here.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder bookViewHolder;
            if (convertView != null) {
                bookViewHolder = (BookViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mContext, R.layout.grid_book_item, null);
                bookViewHolder = new BookViewHolder();
                convertView.setTag(bookViewHolder);
            }
            bookViewHolder.titleView = convertView.findViewById(R.id.tv_simple);
            bookViewHolder.coverView = convertView.findViewById(R.id.civ_img);
            bookViewHolder.titleView.setText(list.get(position).getTitle());
            return convertView;
        }

        /**
         * Clears and refills the existing list in place, so any reference previously returned by
         * getList keeps pointing at what the grid shows.
         */
        public void updateList(ArrayList<BookShelf> filteredList) {
            // 清空旧数据
            list.clear();

            // 添加新数据
            list.addAll(new ArrayList<>(filteredList));

            // 通知适配器数据已更改
            notifyDataSetChanged();
        }
    }

    /**
     * Fields are filled in getView each time a cell is bound.
     */
    static class BookViewHolder {
        TextView titleView;
        ImageView coverView;
    }
}

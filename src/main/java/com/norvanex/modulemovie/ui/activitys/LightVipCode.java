/*
 * Provides a screen that searches titles by keyword and shows a search history with one entry per
 * title. A keyword comes either from the text box or from a sticky SearchVipEvent. Input starting
 * with "http" opens SeeVipActivity with that url. Other text first goes through
 * ApiClient.sendKeyQuery and, only when that answers "1", through MovieSearcher, whose results
 * fill movies and then searchResults, which MoviesAdapter displays. The shared position field
 * carries a history entry's stored position into SeePreActivity and, when nonzero, lets a single
 * exact title match open the details screen directly; both details launches also pass msgBean,
 * parsed once in loadConfig.
 */
package com.norvanex.modulemovie.ui.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.dao.HistoryDao;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchVipEvent;
import com.norvanex.modulebase.views.FloatMenu;
import com.norvanex.modulecommon.ApiClient;
import com.norvanex.modulecommon.activitys.LightAppBaseActivity;
import com.norvanex.modulefunc.beans.M360msgBean;
import com.norvanex.modulemovie.R;
import com.norvanex.modulemovie.data.bean.MovieBean;
import com.norvanex.modulemovie.data.search.MovieSearcher;
import com.norvanex.modulemovie.ui.adapter.SPSimpleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.AppUtils;
import app.util.ClipboardHelper;

/**
 * moreButton, setTitle's title bar and the base lifecycle come from LightAppBaseActivity, so
 * onCreate must call super before touching them.
 */
public class LightVipCode extends LightAppBaseActivity {
    /**
     * Always this activity; it is set before super.onCreate so that callbacks fired during base
     * setup already see it.
     */
    private Context context;
    private ListView movieListView;
    private EditText searchEditText;
    private ImageView clearButton;
    private M360msgBean msgBean;
    private String keyword;
    /**
     * Rows shown in historyListView, replaced only on the UI thread by loadHistory; the history
     * click handlers index into it, so it stays null until the first load finishes.
     */
    List<SPSimpleAdapter.LocalSPBean> historyList;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN, used to place the FloatMenu at the
     * finger on a history long press.
     */
    private Point touchPoint = new Point();

    /**
     * Zero for a typed search; set to a history entry's stored position when that entry is tapped,
     * and sent as the "position" extra to SeePreActivity.
     */
    private int position = 0;

    /**
     * Records the down point before normal dispatch and always passes the event on to super, so
     * touches still reach the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = (int) ev.getRawX();
            touchPoint.y = (int) ev.getRawY();

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Every finish() call, including the one in the no-results dialog, closes the whole task
     * instead of only this activity.
     */
    @Override
    public void finish() {
        finishAndRemoveTask();
    }

    /**
     * Setup failures inside the try are printed and leave a partly built screen instead of a
     * crash. EventBus is registered last, so a sticky event delivered at registration finds the
     * views and lists already created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        try {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip), getString(R.string.gongjutip));
                    dialog.setOkButton(R.string.sure);
                }
            });
            // The layout must be set before initViews, because every findViewById there depends on
            // it.
            setContentView(R.layout.activity_light_vip_main);
            setTitle(R.string.video_fun);
            loadConfig();
            // Created before initViews so the result click handler and searchMovies always have a
            // list.
            movies = new ArrayList<>();
            initViews();
            loadHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A sticky SearchVipEvent that was posted earlier is delivered right away on registration;
        // the isRegistered check avoids the exception EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Builds msgBean from inline JSON of CSS selectors: bodys, title, url and detail pick result
     * items, attr names the attribute read for links, and the sitcom, film and zongyi blocks each
     * give index, list, title, url and attr for their page type, with film adding list2 and
     * leaving title and url empty. A parse failure propagates to the catch in onCreate.
     */
    public void loadConfig() {
        String cfg360 = "{\n" +
                "        \"msg\":\"loadok\",\n" +
                "\t\t\"bodys\": \"div.search-item\",\n" +
                "        \"title\":\"div.search-item-info h3>a\",\n" +
                "        \"url\":\"div.search-item-info h3>a\",\n" +
                "        \"murl\":\"http://m.360kan.com\",\n" +
                "        \"detail\":\" div.search-item-info a>p\",\n" +
                "        \"attr\":\"href\",\n" +
                "        \"sitcom\": {\n" +
                "        \t\t\"index\":\"div.cp-dsseries\",\n" +
                "                \"list\":\"div.cp-dsseries li\",\n" +
                "                \"title\":\"a\",\n" +
                "                \"url\":\"a\",\n" +
                "                \"attr\":\"href\"\n" +
                "                      },\n" +
                "        \"film\": {\n" +
                "                      \"index\":\"div.p-dianying-wrap\",\n" +
                "                      \"list\":\"select.list>option\",\n" +
                "                      \"title\":\"\",\n" +
                "                      \"url\":\"\",\n" +
                "                      \"attr\":\"data-url\",\n" +
                "                       \"list2\":\"div.p-dianying-wrap a\"\n" +
                "                      },\n" +
                "        \"zongyi\": {\n" +
                "            \t\t  \"index\":\"div.cp-zyseries\",\n" +
                "                      \"list\":\"div.sel a\",\n" +
                "                      \"title\":\"a:nth-child(1)\",\n" +
                "                      \"url\":\"a:nth-child(1)\",\n" +
                "                      \"attr\":\"href\"\n" +
                "                      }\n" +
                "\t}";
        // The text is parsed into a JsonObject first, and Gson then maps its keys onto M360msgBean
        // fields by name.
        JsonParser parser = new JsonParser();
        JsonObject jsonArray = parser.parse(cfg360).getAsJsonObject();
        Gson gson = new Gson();
        msgBean = gson.fromJson(jsonArray, M360msgBean.class);

    }

    /**
     * Mirrors startSearch but takes the keyword from the event; it neither writes the keyword into
     * the text box nor resets position, so searchMovies' auto-open check still compares against
     * whatever the box holds.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchVipEvent updateInputEvent) {
        keyword = updateInputEvent.getKeyword();
        if (TextUtils.isEmpty(keyword)) {
            android.widget.Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.LightVipCode_tip2), android.widget.Toast.LENGTH_LONG).show();
        } else {
            // Only the trimmed text is tested, while the untrimmed keyword is passed on, so
            // leading spaces stay in the url extra.
            if (keyword.trim().startsWith("http") == true) {
                Intent intent = new Intent(LightVipCode.this, SeeVipActivity.class);
                intent.putExtra("url", keyword);
                startActivity(intent);
            } else {
                searchMovies(1);
            }
        }
    }

    /**
     * Reads the history table on a GeekThreadPools worker. Columns are read by index: 0 id (stored
     * as a string), 1 title, 2 url, 3 detail, 4 type, 5 position. It is called again after every
     * delete so that the list reflects the table.
     */
    private void loadHistory() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The rows are read into a new list, and historyList is only replaced on the UI
                // thread together with the adapter, so the click handlers match the shown list.
                final List<SPSimpleAdapter.LocalSPBean> loaded = new ArrayList<>();
                Cursor cursor360 = HistoryDao.queryAll();
                // A null or empty cursor leaves loaded empty, and the screen then gets an empty
                // adapter.
                if (cursor360 != null && cursor360.moveToFirst()) {
                    do {
                        SPSimpleAdapter.LocalSPBean bookMaekBean = new SPSimpleAdapter.LocalSPBean();
                        bookMaekBean.setId(cursor360.getInt(0) + "");
                        bookMaekBean.setTitle(cursor360.getString(1));
                        bookMaekBean.setUrl(cursor360.getString(2));
                        bookMaekBean.setDetail(cursor360.getString(3));
                        bookMaekBean.setType(cursor360.getString(4));
                        bookMaekBean.setPosition(cursor360.getInt(5));
                        loaded.add(bookMaekBean);
                    } while (cursor360.moveToNext());
                }
                // The empty case skips the dedupe and installs the empty list directly.
                if (loaded.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyList = loaded;
                            historyListView.setAdapter(new SPSimpleAdapter(context, historyList));
                        }
                    });
                } else {
                    // keep only the first entry for each title
                    final List<SPSimpleAdapter.LocalSPBean> uniqueList = new ArrayList<>();
                    // Keeps the first row for each title in cursor order, for example titles A, B,
                    // A become A, B, carrying the first A's id and position. Deleting that entry
                    // removes only its id, so the later A row shows up on the next load.
                    for (int i = 0; i < loaded.size(); i++) {
                        boolean have = false;
                        for (int m = 0; m < uniqueList.size(); m++) {
                            if (TextUtils.equals(loaded.get(i).getTitle(), uniqueList.get(m).getTitle())) {
                                have = true;
                                break;
                            }
                        }
                        if (!have) {
                            uniqueList.add(loaded.get(i));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyList = uniqueList;
                            historyListView.setAdapter(new SPSimpleAdapter(context, historyList));
                        }
                    });

                }
            }
        });
    }

    private ArrayList<MovieBean> movies;
    private ListView historyListView;
    /**
     * Only looks up views and attaches listeners; searchEditText is assigned later in this method,
     * which is fine because the listeners read it only when they fire.
     */
    private void initViews() {
        movieListView = findViewById(R.id.lv_all);
        // Indexes movies, which searchMovies fills with the same results that showResults then
        // copies into searchResults, so the row index matches the shown item.
        movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LightVipCode.this, SeePreActivity.class);
                intent.putExtra("list", (Serializable) movies.get(position));
                intent.putExtra("repmsg", msgBean);
                intent.putExtra("position", LightVipCode.this.position);
                startActivity(intent);
            }
        });
        // Empties the history table and reloads, which leaves an empty adapter.
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryDao.deleteAll();
                loadHistory();
            }
        });
        historyListView = findViewById(R.id.lv_history);
        // Putting the title in the box also fires the TextWatcher. Copying the stored position
        // before startSearch makes searchMovies try to open the single exact match directly.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    searchEditText.setText(historyList.get(position).getTitle());
                    LightVipCode.this.position = historyList.get(position).getPosition();
                    startSearch();
            }
        });
        // Returning true consumes the long press so the item click does not also fire. The pressed
        // row's index is kept and looked up in historyList only when a menu item is chosen.
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FloatMenu pingbiMenu = new FloatMenu(LightVipCode.this);
                String[] lists = {"删除此条", "清空"};
                pingbiMenu.items(lists);
                pingbiMenu.show(touchPoint);
                pingbiMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                    @Override
                    public void onClick(View v, int menuIndex) {
                        // The first menu item deletes the pressed entry by its id parsed back to
                        // an int; any other item clears the whole table. Both reload afterwards.
                        if (menuIndex == 0) {
                            HistoryDao.delete(Integer.parseInt(historyList.get(position).getId()));
                        } else
                            HistoryDao.deleteAll();
                        loadHistory();
                    }
                });
                return true;
            }
        });
        // Setting empty text fires the TextWatcher, which brings back the history and hides the
        // results.
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText = findViewById(R.id.et_content);
        // Only the Enter key-down starts a search, and it resets position to 0 so a typed search
        // never auto-opens details; returning true consumes it, while the key-up falls through
        // with false.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    position = 0;
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        // Only afterTextChanged acts. Text that is empty after trimming, such as two spaces, shows
        // the history and hides the results list and the clear button; any other text only shows
        // the clear button and leaves the results as they are.
        TextWatcher mUrlTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                System.out.println("onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                System.out.println("beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                System.out.println("afterTextChanged");
                try {
                    String name = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
                        movieListView.setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        searchEditText.addTextChangedListener(mUrlTextWatcher);
        TextView tv_search = findViewById(R.id.tv_search);
        // Behaves like Enter: position is reset before searching.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = 0;
                startSearch();
            }
        });
    }

    /**
     * Reads the untrimmed box text and leaves position alone, so each caller decides beforehand
     * whether the auto-open path applies.
     */
    private void startSearch() {
        keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            android.widget.Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.LightVipCode_tip2), android.widget.Toast.LENGTH_LONG).show();
        } else {
            if (keyword.trim().startsWith("http")) {
                Intent intent = new Intent(LightVipCode.this, SeeVipActivity.class);
                intent.putExtra("url", keyword);
                startActivity(intent);
            } else {
                searchMovies(1);
            }
        }
    }

    /**
     * Unregisters before the base teardown so no event reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(LightVipCode.this);
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor, it is bound to the looper of the thread that
     * builds the activity. Message 1 registers for events if not yet registered; message 0 closes
     * the dialog and shows a tip.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!EventBus.getDefault().isRegistered(LightVipCode.this))
                        EventBus.getDefault().register(LightVipCode.this);
                    break;
                case 0:
                    TipDialog.dismiss();
                    MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip), context.getResources().getString(R.string.LightVipCode_tip1));
                    break;

            }
        }
    };


    /**
     * Shows a wait dialog, then asks ApiClient whether the keyword may be searched, and only then
     * runs MovieSearcher. The results callback uses runOnUiThread for all UI work, so it may run
     * off the main thread. Pressing back on the wait dialog schedules TipDialog.dismiss after 100
     * ms and returns false.
     */
    private void searchMovies(int page) {
        WaitDialog.show((AppCompatActivity) context, "loading...").setOnBackClickListener(new OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                TipDialog.dismiss(100);
                return false;
            }
        });
        ApiClient.getInstance().sendKeyQuery(keyword, false, new ApiClient.StringCallback() {
            @Override
            public void onResult(String url) {
                // Any other answer, including null, closes the dialog and shows the law_deny
                // message without searching.
                if (TextUtils.equals(url, "1")) {
                    MovieSearcher.getInstance().search(new MovieSearcher.SearchCallback() {
                        @Override
                        public void onResult(ArrayList<MovieBean> res) {
                            if (movies == null)
                                movies = new ArrayList<>();
                            movies.clear();
                            movies.addAll(res);
                            // opened from history: go straight to the details when exactly one title matches
                            if (position != 0) {
                                // Matches against the box text, not keyword. For titles X, Y, X
                                // with text X, samenum becomes 2 and nothing opens; for X, Y it is
                                // 1 with index 0, so X opens. index holds the last match but is
                                // used only when there is exactly one.
                                String kw = searchEditText.getText().toString();
                                int samenum = 0;
                                int index = 0;
                                for (int i = 0; i < movies.size(); i++) {
                                    if (TextUtils.equals(movies.get(i).getTitle(), kw)) {
                                        samenum++;
                                        index = i;
                                    }
                                }
                                if (samenum == 1) {
                                    // Copied into a local so that the anonymous Runnable can
                                    // capture it.
                                    int finalIndex = index;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(LightVipCode.this, SeePreActivity.class);
                                            intent.putExtra("list", (Serializable) movies.get(finalIndex));
                                            intent.putExtra("repmsg", msgBean);
                                            intent.putExtra("position", LightVipCode.this.position);
                                            startActivity(intent);
                                        }
                                    });
                                }

                            }
                            // Runs even after an auto-open, so the list is already filled when the
                            // user comes back from the details screen.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog.dismiss();
                                    showResults(movies);
                                }
                            });
                        }
                    }, keyword);
                } else {
                    TipDialog.dismiss();
                    MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.law_deny);
                }
            }
        });
    }

    /**
     * The adapter's own copy of the results, changed only on the UI thread in showResults.
     */
    private ArrayList<MovieBean> searchResults = new ArrayList<>();
    private MoviesAdapter adapter;

    /**
     * Copies the list, shows it, creates the adapter on the first call and only notifies it
     * afterwards. For an empty list it shows a dialog whose button posts a TOURL HomeActivityEvent
     * with a query built from keyword, clears the clipboard and finishes. A finishing or destroyed
     * activity returns before the dialog and before the history toggle.
     */
    private void showResults(ArrayList<MovieBean> list) {
        TipDialog.dismiss();
        searchResults.clear();
        searchResults.addAll(list);
        movieListView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new MoviesAdapter();
            movieListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (list.size() == 0) {
            if (((AppCompatActivity) context).isFinishing() || ((AppCompatActivity) context).isDestroyed())
                return;
            AppUtils.showMessage((AppCompatActivity) context, -1, R.string.tip, R.string.no_msg, new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                            "yjsearch://go?q=" + keyword + "#res"));
                    ClipboardHelper.setText(context, "");
                    finish();
                    return false;
                }
            });
        }
        // INVISIBLE hides the history while keeping its layout space; no results always show it
        // again.
        if (searchResults.size() == 0) {
            findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_history).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Backed by searchResults; getItem returns the index instead of the bean, so callers read the
     * data lists directly.
     */
    public class MoviesAdapter extends BaseAdapter {
        private static final String TAG = "SampleAdapter";
        private final LayoutInflater mLayoutInflater = LayoutInflater.from(LightVipCode.this);


        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view; its child views are kept in a
            // ViewHolder stored as the tag so that reused rows skip the lookups.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.lv_search_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.urlView = (TextView) view.findViewById(R.id.tv_url);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_name);
                viewHolder.typeView = (TextView) view.findViewById(R.id.tv_type);
                viewHolder.episodeView = (TextView) view.findViewById(R.id.tv_episode);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                viewHolder.titleView.setText(searchResults.get(i).getTitle());
                viewHolder.urlView.setText(searchResults.get(i).getIntroduction());
                // A missing image url, or one not starting with "http", falls back to the app
                // icon. Both branches set the image, so a recycled row never keeps the previous
                // item's picture.
                if (TextUtils.isEmpty(searchResults.get(i).getImgurl()) || !(searchResults.get(i).getImgurl().startsWith("http"))) {
                    viewHolder.imageView.setImageResource(R.mipmap.icon_app);
                } else {
                    Glide.with(viewHolder.imageView.getContext()).load(searchResults.get(i).getImgurl()).into(viewHolder.imageView);
                }
                viewHolder.typeView.setText(searchResults.get(i).getType());
                viewHolder.episodeView.setText(searchResults.get(i).getEpisode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView urlView;
            ImageView imageView;
            TextView typeView;
            TextView episodeView;
        }
    }
}

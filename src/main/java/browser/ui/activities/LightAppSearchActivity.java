/*
 * Shows a paged list of light apps from a server, with a search mode, and lets the user open, save
 * or pin an entry. onCreate wires the list, search box and buttons, then calls loadNext. loadNext
 * and loadSearch post a form with the page number, parse the JSON array reply with Gson on an
 * OkHttp worker thread, and hand the parsed items to the UI thread, where they join mNewBean_list.
 * notifyDate then creates or refreshes the adapter. The loaders share mPage and insearch, and a
 * loader only clears the list when mPage is 1, so callers must reset mPage before switching
 * between modes.
 */
package browser.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.sql.BookmarksProviderWrapper;
import com.example.moduledatabase.sql.LauncherProviderWrapper;
import com.example.moduledatabase.sql.MiniProgProviderWrapper;
import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ServiceApi;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import app.menu.UserSession;
import app.util.ActivityLauncher;

public class LightAppSearchActivity extends BaseActivity {
    private Context mContext;
    /**
     * One-based page number sent as "page". Scrolling to the bottom increments it, and a value of
     * 1 makes either loader clear the list first.
     */
    private int mPage = 1;
    private ListView app_settle;
    /**
     * Written by onScroll on every scroll callback and read only when scrolling stops, to decide
     * whether to fetch another page.
     */
    private boolean isBottom;
    private mAdapter mScGirdViewAdapter;
    /**
     * The single backing list for the adapter; click handlers index it directly by row position.
     * In the shown code it is changed only on the UI thread: directly in the loaders, which UI
     * callbacks call, and inside runOnUiThread for network results.
     */
    private ArrayList<MiniProgramEvent> mNewBean_list = new ArrayList<>();
    private TextView mTv_cancel;
    private EditText mEt_search;
    /**
     * Chooses which loader paging calls and whether the cancel/search button enters or leaves
     * search.
     */
    private boolean insearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_app_search);
        WaitDialog.show((AppCompatActivity) mContext, "loading...");
        app_settle = findViewById(R.id.app_settle);
        app_settle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item travels to LightApp as a Serializable extra, and is also stored
                // through MiniProgProviderWrapper.set with flag 1 before the screen opens.
                Intent intent = new Intent(mContext, LightApp.class);
                intent.putExtra("program", (Serializable) mNewBean_list.get(position));
                MiniProgProviderWrapper.set(mNewBean_list.get(position), 1);
                EventBus.getDefault().post(new HomeFragmentChange(HomeFragmentChange.Type.USERINPUTCOLOR,null));
                startActivity(intent);
            }
        });
        app_settle.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging continues in whichever mode is active: search results page through the
                // search, the general list through loadNext.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The page is incremented before loading, so each idle stop at the bottom asks
                    // for the next page in the current mode, e.g. page 1 becomes 2.
                    mPage++;
                    if (insearch) {
                        loadSearch(mEt_search.getText().toString());
                    } else {
                        loadNext();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Also true when every row fits on screen: with 5 items all visible, 0 + 5 == 5,
                // so any stop of scrolling triggers another page load.
                isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });

        app_settle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Two choices built from string resources; the chosen index selects the switch
                // case below, and position comes from the long-pressed row.
                String[] provices = {
                        mContext.getResources().getString(R.string.addscreen),
                        mContext.getResources().getString(R.string.bookemark_input_adddesk)};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialog);
                builder.setItems(provices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Pins the app as a launcher icon: the icon bean gets id -1, the app
                            // URL, and a title bean with the app's name and image, mode 1,
                            // background 0 and black title colour.
                            case 0:
                                MiniProgramEvent miniProgramEvent = mNewBean_list.get(position);
                                LauncherIconBean launcherIconBean = new LauncherIconBean();
                                launcherIconBean.setId(-1);
                                launcherIconBean.setUrl(miniProgramEvent.getUrl());
                                LauncherIconTitleBean launcherIconTitleBean = new LauncherIconTitleBean();
                                launcherIconTitleBean.setTitle(miniProgramEvent.getName());
                                launcherIconTitleBean.setMode(1);
                                launcherIconTitleBean.setImg(miniProgramEvent.getImg());
                                launcherIconTitleBean.setColorbg(0);
                                launcherIconTitleBean.setColortitle(Color.BLACK);
                                launcherIconBean.setTitle(launcherIconTitleBean);
                                UserMsgBean ub = UserSession.getUserInfo();
                                // Without a logged-in user, a sticky LOGIN event is posted and
                                // this screen closes without starting the next one.
                                if (ub == null) {
                                    EventBus.getDefault().postSticky(
                                            new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                                    finish();
                                    return;
                                }
                                // The intent carries both the new icon bean and the original app
                                // entry.
                                Intent intent = ActivityLauncher.buildVipIntent(mContext);
                                intent.putExtra("screen", launcherIconBean);
                                intent.putExtra("miniProgram", miniProgramEvent);
                                mContext.startActivity(intent);
                                break;
                            case 1:
                                // Stores the entry with flag 0, unlike the tap handler, which
                                // stores it with flag 1.
                                MiniProgProviderWrapper.set(mNewBean_list.get(position), 0);
                                break;

                        }
                    }

                });
                builder.create().show();
                // Returning true consumes the long press, so the context menu registered for the
                // list is not opened for the same press.
                return true;
            }
        });
        mTv_cancel = findViewById(R.id.tv_cancel);
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving search resets to page 1, reloads the general list and empties the box.
                // Entering search with an empty box only clears the list, because loadSearch
                // returns early on an empty key.
                if (insearch) {
                    mTv_cancel.setText(R.string.search);
                    mPage = 1;
                    insearch = false;
                    loadNext();
                    mEt_search.setText("");
                } else {
                    mTv_cancel.setText(R.string.cancelsearch);
                    mPage = 1;
                    insearch = true;
                    loadSearch(mEt_search.getText().toString());
                }
            }
        });
        mEt_search = findViewById(R.id.et_search);
        mEt_search.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter reuses the button's toggle, so pressing Enter while already in search mode
                // leaves search instead of searching again.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mTv_cancel.performClick();
                    return true;
                }
                return false;
            }
        });
        TextView tv_tongbu = findViewById(R.id.tv_tongbu);
        tv_tongbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted as sticky so that a subscriber that registers after this activity
                // finishes still receives the TOURL request.
                EventBus.getDefault().postSticky(
                        new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                                "https://api.browser.example/index.php/api/Lightapp/upload"));
                finish();
            }
        });
        // First load at page 1: locally stored apps fill the list, then the server page is merged
        // in.
        loadNext();
        // The long-click listener returns true, so this menu is not opened from the list's long
        // presses.
        registerForContextMenu(app_settle);
    }

    private void loadSearch(String key) {
        // The list is cleared before the empty-key check, so searching with an empty box leaves an
        // empty list. The adapter is notified right away.
        if (mPage == 1) {
            mNewBean_list.clear();
            notifyDate();
        }
        if(TextUtils.isEmpty(key)){
            return;
        }
        // A new client is built for every request, with 5-second connect and read timeouts.
        WaitDialog.show((AppCompatActivity) mContext, "loading...");
        RequestBody body = new FormBody.Builder().add("page", "" + mPage)
                .add("key", key).build();

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder().url(ServiceApi.getLightAppSearch()).
                post(body).
                build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread. Results are parsed here and the list
                // change and adapter refresh are posted to the UI thread.
                String res = response.body().string();
                // An empty body adds nothing, and the dialog is still dismissed below.
                if (TextUtils.isEmpty(res)) {
                } else {
                    try {
                        JsonParser parser = new JsonParser();
                        // The reply must be a top-level JSON array. Any other shape, or any
                        // element Gson can't map, throws into the empty catch and leaves the list
                        // unchanged.
                        JsonArray Jarray = parser.parse(res).getAsJsonArray();
                        Gson gson = new Gson();
                        MiniProgramEvent newBean = null;
                        final ArrayList<MiniProgramEvent> items = new ArrayList<>();
                        for (JsonElement user : Jarray) {
                            newBean = gson.fromJson(user, MiniProgramEvent.class);
                            items.add(newBean);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Search results are appended without checking ids, unlike
                                // loadNext, which skips items already in the list.
                                mNewBean_list.addAll(items);
                                notifyDate();

                                TipDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                // Runs on every successful response, including after a parse failure, so the
                // dialog never stays open after a reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.id comes from the adapter's getItemId, which returns the row position, so the
        // position is what is passed as the bookmark id string.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        long id = info.id;
        if (id != -1) {
            BookmarkItem bookmarkItem = BookmarksProviderWrapper.getStockBookmarkById(id + "");
            if (bookmarkItem != null)
                menu.setHeaderTitle(bookmarkItem.getTitle());
            // Item id 15 is the one onContextItemSelected handles.
            menu.add(0, 15, 0, R.string.deletefavorites);
        }
    }

    private void loadNext() {
        // Page 1 rebuilds the list from local storage. Each stored entry gets status 8023, which
        // getView uses to show the tv_used label.
        if (mPage == 1) {
            mNewBean_list.clear();
            ArrayList<MiniProgramLists> liste = MiniProgProviderWrapper.get();
            for (int i = 0; i < liste.size(); i++) {
                // 8023 marks apps already saved locally, shown as "used" in the list
                liste.get(i).getMiniProgramEvent().setStatus(8023);
                mNewBean_list.add(liste.get(i).getMiniProgramEvent());
            }
        }
        WaitDialog.show((AppCompatActivity) mContext, "loading...");
        // Only the page is sent here; the search key goes to a different endpoint in loadSearch.
        RequestBody body = new FormBody.Builder().add("page", "" + mPage).build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder().url(ServiceApi.getLightApp()).
                post(body).
                build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (TextUtils.isEmpty(res)) {
                } else {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(res).getAsJsonArray();
                        Gson gson = new Gson();
                        MiniProgramEvent newBean = null;
                        final ArrayList<MiniProgramEvent> items = new ArrayList<>();
                        for (JsonElement user : Jarray) {
                            newBean = gson.fromJson(user, MiniProgramEvent.class);
                            items.add(newBean);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Merges by id: a server item is added only if no entry already in
                                // the list has the same id. Locally stored entries therefore keep
                                // their status-8023 label instead of being duplicated by the
                                // server copy.
                                for (MiniProgramEvent item : items) {
                                    boolean have = false;
                                    for (int i = 0; i < mNewBean_list.size(); i++) {
                                        if (item.getId() == mNewBean_list.get(i).getId()) {
                                            have = true;
                                            break;
                                        }
                                    }
                                    if (!have) {
                                        mNewBean_list.add(item);
                                    }
                                }
                                notifyDate();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The adapter is created and attached on the first call only; later calls just notify it. The
     * list view stays empty until something calls this method.
     */
    private void notifyDate() {
        if (mScGirdViewAdapter == null) {
            mScGirdViewAdapter = new mAdapter();
            app_settle.setAdapter(mScGirdViewAdapter);
        } else {
            mScGirdViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        LauncherProviderWrapper
                .getStockLauncherById(info.id);

        // Menu item 15 is consumed here by returning true. Any other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case 15:
                return (true);
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Reads mNewBean_list live, so list changes appear only after notifyDate, and they must happen
     * on the UI thread while the list is attached.
     */
    private class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNewBean_list.size();
        }

        @Override
        public Object getItem(int position) {
            return mNewBean_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, which the context menu code receives as info.id.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder vh;
            // A recycled row reuses the holder stored in its tag, so every field in the holder
            // must be reset for each position, as the label's visibility is below.
            if (convertView != null) {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(mContext, R.layout.item_minipro, null);
                vh = new ViewHolder();
                vh.tv_name = view.findViewById(R.id.tv_name);
                vh.iv_icon = view.findViewById(R.id.iv_top);
                vh.tv_intro = view.findViewById(R.id.tv_intro);
                vh.tv_used = view.findViewById(R.id.tv_used);
                view.setTag(vh);
            }
            MiniProgramEvent m = mNewBean_list.get(position);
            vh.tv_name.setText(m.getName());
            vh.tv_intro.setText(m.getIntro());

            // The unknown-favicon drawable is shown while the image loads and when it fails to
            // load.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.fav_icn_unknown)
                    .error(R.drawable.fav_icn_unknown);
            Glide.with(vh.iv_icon.getContext())
                    .load(m.getImg())
                    .apply(options)
                    .into(vh.iv_icon);
            // Only entries marked in loadNext carry 8023; both branches set visibility, so a
            // recycled row never keeps a stale label.
            if (m.getStatus() == 8023) {
                vh.tv_used.setVisibility(View.VISIBLE);
            } else {
                vh.tv_used.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches the row's child views in the row's tag so getView looks them up only when it inflates
     * a new row.
     */
    static class ViewHolder {
        TextView tv_name;
        ImageView iv_icon;
        TextView tv_intro;

        TextView tv_used;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back posts a sticky UpdateGridFirstEvent and still returns the default result, so normal
        // back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
        }
        return super.onKeyDown(keyCode, event);
    }
}

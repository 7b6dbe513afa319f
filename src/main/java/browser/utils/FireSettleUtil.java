/*
 * Shows a bottom-sheet panel of sync-account settings and acts on taps in it. getInstance hands
 * out one shared instance until destory clears it. initDialog inflates the layout, fills a
 * horizontal search-engine bar and registers a dismiss callback. showPanel shows the sheet and
 * calls loadSettleItems, which reads the views initViews looked up, so initDialog must have run
 * first. loadSettleItems builds the rows from BookmarkPrefs on a worker thread, then binds them on
 * the UI thread with a click handler that dispatches on each row's numeric code and rebuilds the
 * whole list afterwards.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.adapters.Settlev2Adapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.CustomNewUiv2Header;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulecommon.AddPageBottomSheet;
import com.norvanex.modulecommon.beans.ComentBean;
import com.norvanex.modulecommon.views.IconEditDialog;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import custom.FirefoxCacheChecker;
import custom.SyncCallback;

import app.engine.SearchEngineAdapter;
import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.DeviceUtils;
import app.util.RelativeTimeFormatter;
import app.util.ToastUtils;

import browser.api.BrowserActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Bottom sheet built on AddPageBottomSheet; mContext and mMDrawercontentView are used here but not
 * declared, so they come from the superclass.
 */
public class FireSettleUtil extends AddPageBottomSheet {


    private ListView mLv_coment;
    public IconEditDialog mIconPopupWindow;
    /**
     * Backs CommentAdapter; the dismiss callback empties it.
     */
    ArrayList<ComentBean> commentlists = new ArrayList<>();
    private LinearLayout mLl_write;
    private TextView mSafe_title;
    private LinearLayout mLl_safe;
    private LinearLayout mLl_intro;
    private LinearLayout mLl_engine;
    private RecyclerView mRl_search;
    private SearchEngineAdapter mWebviewLeftAdapter;
    private CommentAdapter mCommentAdapter;
    /**
     * A single instance is kept per panel so that listen in loadSettleItems and removeCallback on
     * dismiss act on the same object.
     */
    private SyncCallback mMyCallback;

    /**
     * Shown as the value of the page_status row.
     */
    String status = "";


    public static interface CallBack2 {

    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls build only one.
     * Later calls ignore their context argument, so the instance keeps the first Context until
     * destory resets safeUtil.
     */
    public static synchronized FireSettleUtil getInstance(Context context) {
        if (safeUtil == null) {
            safeUtil = new FireSettleUtil(context);
        }
        return safeUtil;

    }

    private String getStringById(int id) {
        return mContext.getString(id);
    }

    /**
     * Read and written by getInstance and destory; public, so other classes can reach or reset it
     * too.
     */
    public static FireSettleUtil safeUtil = null;

    /**
     * Only stores the context and creates the callback; no views exist until initDialog runs
     * initViews.
     */
    public FireSettleUtil(Context mContext) {
        this.mContext = mContext;
        // An anonymous SyncCallback with no overrides; only its identity matters for pairing
        // listen with removeCallback.
        mMyCallback = new custom.SyncCallback() {
        };
    }

    private void initViews() {
        // Inflated without a parent view; the sheet adds it when buildDialog runs.
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.safe_layout_firefox, null);
        mRl_search = mMDrawercontentView.findViewById(R.id.rl_search);
        mLl_engine = mMDrawercontentView.findViewById(R.id.ll_engine);
        mLl_safe = mMDrawercontentView.findViewById(R.id.ll_safe);
        mLl_intro = mMDrawercontentView.findViewById(R.id.ll_intro);


        WrapContentLinearLayoutManager ms = new WrapContentLinearLayoutManager(mContext);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRl_search.setLayoutManager(ms);
        ArrayList engineBeans = SearchEngineManager.getInstance(mContext).getEngines();
        // Copied so the removal below changes only this list, not the one SearchEngineManager
        // returned.
        ArrayList realfinal = new ArrayList<>(engineBeans);
        // the last engine entry is left out of the bar
        realfinal.remove(realfinal.size() - 1);
        mWebviewLeftAdapter = new SearchEngineAdapter(realfinal, mContext);
        mRl_search.setAdapter(mWebviewLeftAdapter);


        mCommentAdapter = new CommentAdapter();

    }

    /**
     * Shows the sheet first, then fills the rows; the url argument is not read.
     */
    public void showPanel(String url) {
        super.show();
        loadSettleItems();
    }

    /**
     * Clearing the static field makes the next getInstance build a fresh panel with the context it
     * is given.
     */
    @Override
    public void destory() {
        safeUtil = null;
        super.destory();
    }


    @Override
    protected void initDialog() {
        initViews();
        buildDialog();
        // Runs on dismiss: empties commentlists and unregisters mMyCallback.
        setCallback(
                new BottomSheetCallback() {
                    @Override
                    public void onDismiss() {
                        // Any exception is swallowed here, including a ClassCastException when
                        // mContext is not an AppCompatActivity.
                        try {
                            commentlists.clear();
                            FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).removeCallback(mMyCallback);
                        } catch (Exception ex) {

                        }

                    }
                });
    }

    /**
     * Rebuilds the settings list from scratch; it is called on show and again after every row tap
     * through reloadSettleItems.
     */
    public void loadSettleItems() {
        // Only the settings section stays visible; the engine bar and intro are hidden.
        mLl_safe.setVisibility(View.VISIBLE);
        mLl_engine.setVisibility(View.GONE);

        mLl_intro.setVisibility(View.GONE);
        CustomNewUiv2Header title = mMDrawercontentView.findViewById(R.id.cnuh_header);
        title.setTitle(R.string.firefox_account);
        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mLv_coment = mMDrawercontentView.findViewById(R.id.lv_coment);


        // Registers the callback again on each rebuild, always with the same object.
        FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).listen(mMyCallback);
        // Rows are assembled off the UI thread; only adapter and listener binding is posted back
        // below.
        GeekThreadPools.executeWithGeekThreadPool(() -> {

            ArrayList<SettleActivityBean> mDetails = new ArrayList<>();
            // Headers and separators use code -1, which matches no case in the click switch, so
            // tapping them only triggers a rebuild.
            mDetails.add(new SettleActivityBean(-1, getStringById(com.norvanex.modulemain.R.string.firefox_settle), SettleAdapter.ItemType.MAINTITLE, null));
            long synctime = BookmarkPrefs.getLong("FIREFOXSYNCTIME", 0);
            String date = "";
            // A stored time of 0 means no sync has happened yet, so the no_sys text is shown
            // instead of a relative time.
            if (synctime == 0) {
                date = mContext.getString(R.string.no_sys);
            } else {
                date = RelativeTimeFormatter.format(new Date(synctime));
            }
            SettleActivityBean bean = new SettleActivityBean(415, getStringById(com.norvanex.modulemain.R.string.sync), SettleAdapter.ItemType.SELECT, date);
            bean.setSmallIntro(com.norvanex.modulemain.R.string.sync_soom);
            mDetails.add(bean);
            // Shares code 415 with the sync row, so tapping either one restarts sync.
            mDetails.add(new SettleActivityBean(415, getStringById(com.norvanex.modulemain.R.string.page_status), SettleAdapter.ItemType.SELECT, status));
            // The default device name depends on DeviceUtils.isGlobalEdition; a saved
            // FIREFOXDEVICENAME overrides it.
            String name = BookmarkPrefs.getString("FIREFOXDEVICENAME", DeviceUtils.isGlobalEdition(mContext) ? "Lumen Web on Mobile" : "Orbit Web on Mobile");
            mDetails.add(new SettleActivityBean(416, getStringById(com.norvanex.modulemain.R.string.device_name_2), SettleAdapter.ItemType.SELECT, name));
            mDetails.add(new SettleActivityBean(417, getStringById(com.norvanex.modulemain.R.string.quitlogin), SettleAdapter.ItemType.BUTTOM, ""));
            mDetails.add(new SettleActivityBean(423, mContext.getString(com.norvanex.modulemain.R.string.user_manage), SettleAdapter.ItemType.BUTTOM, ""));
            mDetails.add(new SettleActivityBean(-1, getStringById(com.norvanex.modulemain.R.string.action), SettleAdapter.ItemType.SBLIT, null));
            mDetails.add(new SettleActivityBean(424, mContext.getString(com.norvanex.modulemain.R.string.send_wp), SettleAdapter.ItemType.BUTTOM, ""));
            mDetails.add(new SettleActivityBean(-1, getStringById(com.norvanex.modulemain.R.string.select_sync), SettleAdapter.ItemType.SBLIT, null));
            // Switch rows carry "0" when the pref is true and "1" when false; an unset pref reads
            // as true, so it shows "0".
            SettleActivityBean booksItem = new SettleActivityBean(418, getStringById(com.norvanex.modulemain.R.string.bookmark), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.fireSettleBooksKey, true) ? "0" : "1");
            booksItem.setSmallIntro(com.norvanex.modulemain.R.string.book_intro);
            mDetails.add(booksItem);
            SettleActivityBean historyItem = new SettleActivityBean(419, getStringById(com.norvanex.modulemain.R.string.cl3), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("FIRESETTLE_HISTORY", true) ? "0" : "1");
            historyItem.setSmallIntro(R.string.wuhen_no_upload);
            mDetails.add(historyItem);
            SettleActivityBean tabsItem = new SettleActivityBean(420, getStringById(com.norvanex.modulemain.R.string.open_tabs), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("FIRESETTLE_TAB", true) ? "0" : "1");
            tabsItem.setSmallIntro(R.string.wuhen_no_upload);
            mDetails.add(tabsItem);

            // The password row is left out in the restricted edition; click lookup goes through
            // mDetails, so later positions still match their rows.
            if (!DeviceUtils.isRestrictedEdition(mContext))
                mDetails.add(new SettleActivityBean(421, getStringById(com.norvanex.modulemain.R.string.account_pw), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("FIRESETTLE_PW", true) ? "0" : "1"));


            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Settlev2Adapter settleAdapter = new Settlev2Adapter(mDetails, mContext, new Settlev2Adapter.SettleAdapterControl() {
                        @Override
                        public boolean isEnabled() {
                            // Passed to Settlev2Adapter: true in night mode or when
                            // isOpenIncognitog returns any non-zero value.
                            return BaseApplication.getAppContext().isNightMode() || BaseApplication.getAppContext().isOpenIncognitog() != 0;
                        }
                    });
                    mLv_coment.setAdapter(settleAdapter);
                    mLv_coment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Ignores positions beyond the built list.
                            if (mDetails != null && mDetails.size() > position) {
                                switch (mDetails.get(position).getPos()) {
                                    case 415:
                                        // Sync is restarted by stopping it first and then starting
                                        // it again.
                                        FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).stopSync();
                                        FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).startSync();
                                        break;
                                    case 416:
                                        // Prompt for a new device name, prefilled by setInputText
                                        // with the name shown in the row.
                                        InputDialog.show((androidx.appcompat.app.AppCompatActivity) mContext, mContext.getString(com.norvanex.modulemain.R.string.tip), getStringById(com.norvanex.modulemain.R.string.device_name_2))
                                                .setOkButton(getStringById(com.norvanex.modulemain.R.string.start_use), new OnInputDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                        // Empty input saves nothing and returns true;
                                                        // non-empty input is stored in prefs, sent to
                                                        // FirefoxCacheChecker, and the callback returns
                                                        // false.
                                                        if (!TextUtils.isEmpty(inputStr)) {
                                                            BookmarkPrefs.setString("FIREFOXDEVICENAME", inputStr);
                                                            FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).setDeviceName(inputStr, mContext);
                                                            reloadSettleItems();
                                                            // Sync is restarted 1000 ms after the rename, on the
                                                            // application handler, not immediately.
                                                            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).stopSync();
                                                                    FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).startSync();
                                                                }
                                                            }, 1000);

                                                            ToastUtils.show(getStringById(com.norvanex.modulemain.R.string.name_change));

                                                            return false;

                                                        }
                                                        return true;
                                                    }


                                                }).setInputText(name);
                                        break;
                                    case 417:
                                        FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).logout();
                                        break;
                                    case 418:
                                        // Toggles by negating the stored value, default true: an
                                        // unset pref becomes false, and the rebuilt row shows "1".
                                        BookmarkPrefs.setBoolean(FeatureKeys.fireSettleBooksKey, !BookmarkPrefs.getBoolean(FeatureKeys.fireSettleBooksKey, true));
                                        break;
                                    case 419:
                                        BookmarkPrefs.setBoolean("FIRESETTLE_HISTORY", !BookmarkPrefs.getBoolean("FIRESETTLE_HISTORY", true));
                                        break;
                                    case 420:
                                        BookmarkPrefs.setBoolean("FIRESETTLE_TAB", !BookmarkPrefs.getBoolean("FIRESETTLE_TAB", true));
                                        break;
                                    case 421:
                                        BookmarkPrefs.setBoolean("FIRESETTLE_PW", !BookmarkPrefs.getBoolean("FIRESETTLE_PW", true));
                                        break;
                                    case 423:
                                        dismiss();
                                        PanelUtils.getInstance((Activity) mContext).dismissLayer();
                                        // Closes this sheet and the panel layer, then posts a
                                        // sticky event to open an account settings page: the first
                                        // URL when FIREFOXLOGINSERVIC is 0 (its default), the
                                        // second otherwise.
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, BookmarkPrefs.getInt("FIREFOXLOGINSERVIC", 0) == 0 ? "https://accounts.firefox.com/settings" : "https://accounts.firefox.com.cn/settings"));
                                        break;
                                    case 424:
                                        // Sends the current page only when the context is a
                                        // BrowserActivity; otherwise this case does nothing.
                                        if (mContext instanceof BrowserActivity) {
                                            String url = ((BrowserActivity) mContext).getCurrentUrl();
                                            FirefoxCacheChecker.getInstance((androidx.appcompat.app.AppCompatActivity) mContext).sendTab(url);
                                        }
                                        break;
                                }
                                // Every tap, header rows included, rebuilds the list so switch
                                // rows show their new values; the rebuild also creates a new
                                // adapter.
                                reloadSettleItems();
                            }


                        }
                    });

                }
            });

        });

    }


    /**
     * Same as loadSettleItems; the click handlers call this name.
     */
    public void reloadSettleItems() {
        loadSettleItems();
    }


    /**
     * List adapter over commentlists that reuses row views through ViewHolder tags.
     */
    public class CommentAdapter extends BaseAdapter {
        /**
         * A single holder field, overwritten on each getView call.
         */
        private ViewHolder vh;
        private final LayoutInflater mInflater;

        public CommentAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return commentlists.size();
        }

        @Override
        public Object getItem(int i) {
            return commentlists;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // A new row is inflated only when no recycled view is passed in; its holder is stored
            // as the tag so reuse skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_item, null);
                vh = new ViewHolder();
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.tv_msg = convertView.findViewById(R.id.tv_msg);
                vh.iv_icon = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_name.setText(commentlists.get(i).getName());
            vh.tv_msg.setText(commentlists.get(i).getMsg());
            ImageLoader.getInstance().loadUrl(mContext, commentlists.get(i).getIconUrl(), vh.iv_icon, 10);
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_msg;
        ImageView iv_icon;
    }

}

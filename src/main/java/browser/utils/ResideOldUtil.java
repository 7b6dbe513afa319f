/*
 * Drives the home activity's side drawer menu: it finds or inflates the drawer content, wires its
 * buttons, history list and avatar, and repaints it for night or day theme. initDrawer must run
 * first, because it finds the FlowingDrawer and the content view that every other method reads.
 * When the drawer's state listener sees state 8 it calls refreshMenu, which calls initialize on
 * first use, rebuilds the plug menu and loads history for the current host on a pool thread,
 * posting results back to the UI thread. The init flag and mType gate the theme methods. Events
 * leave through mGlobeCb (set by setCallBack) and the constructor's mCallBack.
 */
package browser.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import browser.ui.activities.HomeActivity;
import browser.view.CustomBox;

import app.database.dao.AccountDao;
import app.database.dao.HistoryDao;
import app.image.ImageLoader;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.DeviceUtils;
import app.util.DesCipher;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.UrlUtils;

import com.example.moduledatabase.sql.model.AboutHistoryItem;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.reside.adapters.SingleTextAdapter;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.views.MutiCtrolRecycleView;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.view.flowingdrawer.ElasticDrawer;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;
import com.norvanex.moduleuser.utils.ActivityNavigator;

import java.util.ArrayList;

public class ResideOldUtil implements ResideUtilImpl {
    private final HomeActivity mContext;
    /**
     * Assigned only in initDrawer. showMenu, dismiss and isShowing check it for null, but
     * applyMenuBackground does not, so initDrawer must run before any theme change.
     */
    public FlowingDrawer mDrawer;//大菜单父类
    /**
     * Bound in initViews and null-checked at every use, so box calls are skipped silently until
     * views exist.
     */
    private CustomBox mCb_box;
    /**
     * Set through setCallBack. refreshMenu calls it without a null check, so it must be set before
     * the drawer first reaches state 8.
     */
    private ResideUtilImpl.CallBack mGlobeCb;
    /**
     * Root of the drawer content, found in initDrawer and replaced by recreateContentView; all
     * findViewById lookups go through it.
     */
    public View mMDrawercontentView;
    /**
     * Set by initialize before initViews runs, so the theme call at the end of initViews is not
     * skipped; refreshMenu calls initialize while it is false.
     */
    private boolean init = false;// data是否初始化
    /**
     * Invoked only when the avatar is clicked.
     */
    ResideUtil.CallBack mCallBack;

    /**
     * Created on the first history load and kept; recreateContentView nulls it so a fresh adapter
     * is set on the new list view.
     */
    private SingleTextAdapter mSingleTextAdapter;
    /**
     * Last user shown; refreshUserInfo compares its toString with the session's to skip redundant
     * redraws.
     */
    private UserMsgBean mUserInfo;
    /**
     * Shared with the adapter: after the first load its contents are replaced in place, so the
     * adapter and the item-click handler index the same list.
     */
    private ArrayList<AboutHistoryItem> mAboutHistory;
    private MutiCtrolRecycleView mMcrv_bottom, mMcrv_quick;
    private ListView mLv_history;
    private ImageView mCiv_title;

    /**
     * Only stores references; no view is touched until initDrawer and initialize run.
     */
    public ResideOldUtil(HomeActivity context, ResideUtil.CallBack callBack) {
        this.mContext = context;
        mCallBack = callBack;
    }


    public void onAttach() {
    }


    @Override
    public void destory() {
    }

    /**
     * Must follow initDrawer, since initViews reads mMDrawercontentView. init is set first so that
     * setNightTheme or setDayTheme, called at the end of initViews, does not return early.
     */
    public void initialize() {
        init = true;
        initViews();
        // The box and recycler menus are loaded off the UI thread; refreshRecycleViews then
        // schedules the bottom menu as a further pool task.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                refreshBox(mGlobeCb);
                refreshRecycleViews();
            }
        });
    }

    @Override
    public View getMenuView() {
        return mMDrawercontentView;
    }

    public void onPageLoad() {
    }

    /**
     * mType holds 0 for night and 1 for day; a call that matches the current value returns, so
     * repeated calls are cheap. Because mType starts at 1, a first initViews in night mode applies
     * everything here, while in day mode setDayTheme returns at once and the inflated layout keeps
     * its own styling.
     */
    @Override
    public void setNightTheme() {
        if (!init) {
            return;
        }
        if (mType == 0) {
            return;
        }
        // Updated before any repaint, so a repeat call made while this one is still running
        // returns early.
        mType = 0;
        applyMenuBackground();
        if (mCb_box != null) {
            mCb_box.applyNightTheme();
        }

        // The plug card gets a new rounded drawable with 12dp corners rather than a resource, so
        // night and day differ only in the fill colour.
        ConstraintLayout cl_plug = mMDrawercontentView.findViewById(R.id.cl_plug);
        if (cl_plug != null) {
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setColor(Color.parseColor("#1F2937"));
            cardBg.setCornerRadius(ScreenUtils.dpToPx(12f));
            cl_plug.setBackground(cardBg);
        }

        TextView cl_plug_title = mMDrawercontentView.findViewById(R.id.cl_plug_title);
        if (cl_plug_title != null) {
            cl_plug_title.setTextColor(Color.WHITE);
        }

        TextView cl_plug_more = mMDrawercontentView.findViewById(R.id.cl_plug_more);
        if (cl_plug_more != null) {
            cl_plug_more.setTextColor(Color.WHITE);
        }

        ImageView cl_plug_title_right = mMDrawercontentView.findViewById(R.id.cl_plug_title_right);
        if (cl_plug_title_right != null) {
            cl_plug_title_right.setImageResource(R.drawable.reside_right_arr_new_white);
        }

        // The history card's colours, the empty-state icon's alpha and the adapter's rows are
        // restyled together.
        applyHistoryTheme(true);

        ImageView iv_back = mMDrawercontentView.findViewById(R.id.iv_back);
        if (iv_back != null) {
            iv_back.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 20));
            iv_back.setImageResource(R.drawable.reside_close_white);
        }

        TextView tv_nickname = mMDrawercontentView.findViewById(R.id.tv_nickname);
        if (tv_nickname != null) {
            tv_nickname.setTextColor(Color.WHITE);
        }


        // Reloading the box and both recycler menus lets their items take the new theme;
        // exceptions are only logged, so the theme change itself never fails here.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCb_box != null) {
                        mCb_box.loadMenuItems(true);
                    }
                    mMcrv_quick.showQuickButtonMenu();
                    mMcrv_bottom.showResideBottomMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The plug menu is rebuilt only while the drawer is visible; otherwise refreshMenu
        // rebuilds it on the next open.
        if (isShowing()) {
            mContext.buildPlugMenu(mMDrawercontentView);
        }
    }

    /**
     * -1 is set by recreateContentView so that neither theme method returns early afterwards.
     */
    private int mType = 1;

    /**
     * Mirrors setNightTheme with day colours and mType 1; after recreateContentView sets -1, this
     * applies the full day styling.
     */
    @Override
    public void setDayTheme() {
        if (!init) {
            return;
        }
        if (mType == 1) {
            return;
        }
        mType = 1;
        applyMenuBackground();
        if (mCb_box != null) {
            mCb_box.applyLightTheme();
        }

        ConstraintLayout cl_plug = mMDrawercontentView.findViewById(R.id.cl_plug);
        if (cl_plug != null) {
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setColor(Color.parseColor("#F3F4F6"));
            cardBg.setCornerRadius(ScreenUtils.dpToPx(12f));
            cl_plug.setBackground(cardBg);
        }

        TextView cl_plug_title = mMDrawercontentView.findViewById(R.id.cl_plug_title);
        if (cl_plug_title != null) {
            cl_plug_title.setTextColor(Color.BLACK);
        }

        TextView cl_plug_more = mMDrawercontentView.findViewById(R.id.cl_plug_more);
        if (cl_plug_more != null) {
            cl_plug_more.setTextColor(Color.BLACK);
        }

        ImageView cl_plug_title_right = mMDrawercontentView.findViewById(R.id.cl_plug_title_right);
        if (cl_plug_title_right != null) {
            cl_plug_title_right.setImageResource(R.drawable.reside_right_arr_new);
        }

        applyHistoryTheme(false);

        ImageView iv_back = mMDrawercontentView.findViewById(R.id.iv_back);
        if (iv_back != null) {
            iv_back.setBackground(ThemeUtils.createRoundRect(Color.parseColor("#F3F4F6"), 20));
            iv_back.setImageResource(R.drawable.reside_close);
        }

        TextView tv_nickname = mMDrawercontentView.findViewById(R.id.tv_nickname);
        if (tv_nickname != null) {
            tv_nickname.setTextColor(Color.BLACK);
        }

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCb_box != null) {
                        mCb_box.loadMenuItems(true);
                    }
                    mMcrv_quick.showQuickButtonMenu();
                    mMcrv_bottom.showResideBottomMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (isShowing()) {
            mContext.buildPlugMenu(mMDrawercontentView);
        }
    }

    /**
     * Forwards to mGlobeCb only when a callback has been set.
     */
    public void notifyMenuOpened() {
        if (mGlobeCb != null) {
            mGlobeCb.onMenuOpened();
        }
    }

    /**
     * Acts only when the content view is attached: it is removed, a fresh layout is inflated
     * against the same parent and added back. If the menu was already initialized, the adapter,
     * the cached user and mType are reset so initialize rebinds all views and applies the theme in
     * full. Any exception is swallowed, which can leave the old view detached.
     */
    public void recreateContentView() {
        try {
            if (mMDrawercontentView != null) {
                ViewParent vp = mMDrawercontentView.getParent();
                if (vp != null) {
                    ViewGroup vvp = (ViewGroup) vp;
                    vvp.removeView(mMDrawercontentView);
                    // Passing the parent with attachToRoot false yields layout params for that
                    // parent; addView then appends the view as the parent's last child.
                    mMDrawercontentView = LayoutInflater.from(mContext)
                            .inflate(R.layout.reside_cantain_normal, vvp, false);
                    vvp.addView(mMDrawercontentView);
                    if (init) {
                        mSingleTextAdapter = null;
                        mUserInfo = null;
                        mType = -1;
                        initialize();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void showMenu() {
        // Opens with animation; does nothing before initDrawer.
        if (mDrawer != null) {
            mDrawer.openMenu(true);
        }
    }

    /**
     * Idempotent: the drawer, listener and content view are set up only on the first call.
     */
    public void initDrawer() {
        if (mDrawer == null) {
            mDrawer = (FlowingDrawer) mContext.findViewById(R.id.drawerlayout);
            //设置菜单内容之外其他触摸区域的菜单行为
            mDrawer.setTouchMode(1);
            mDrawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
                @Override
                public void onDrawerSlide(float v, int i) {
                }

                @Override
                public void onDrawerStateChange(int oldState, int newState) {
                    try {
                        if (newState == 0) {
                            mGlobeCb.onMenuClose();
                        } else if (newState == 2) {

                        } else if (oldState == 8 && newState == 1) {
                            mGlobeCb.onMenuClose();
                        } else if (oldState == 0 && newState == 6) {
                            mGlobeCb.onMenuOpening();
                        } else if (newState == 8) {
                            refreshMenu(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // If the stub is gone, having already been inflated, the content is looked up
            // directly; otherwise the stub is inflated once and sc_content is looked up
            // afterwards.
            ViewStub viewStub = (ViewStub) mContext.findViewById(R.id.id_container_menu);
            if (viewStub == null) {
                mMDrawercontentView = mContext.findViewById(R.id.sc_content);
            }
            if (mMDrawercontentView == null) {
                try {
                    viewStub.inflate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMDrawercontentView = mContext.findViewById(R.id.sc_content);
            }
        }
    }

    private void initHook() {
    }

    /**
     * Requires mMDrawercontentView. The back button, history list, history "more" button and
     * avatar are used without null checks, so the layout must contain them; tv_share is optional.
     */
    protected void initViews() {
        mMcrv_quick = mMDrawercontentView.findViewById(R.id.mcrv_quick);
        mCb_box = mMDrawercontentView.findViewById(R.id.ll_box);
        mMcrv_bottom = mMDrawercontentView.findViewById(R.id.mcrv_bottom);

        ImageView iv_back = mMDrawercontentView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View ll_history = mMDrawercontentView.findViewById(R.id.ll_history);


        mLv_history = mMDrawercontentView.findViewById(R.id.lv_history);
        mLv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mAboutHistory, the same list the adapter shows, and the page
                // opens in the activity.
                mContext.openUrl(mAboutHistory.get(position).getUrl(), null);
            }
        });
        // The history card is shown unless the user has turned it off; the preference defaults to
        // true.
        boolean  isShowHtstory = MmkvPrefs.getBoolean(BrowserSettings.showHistoryKey,true);
        ll_history.setVisibility(isShowHtstory?View.VISIBLE:View.GONE);
        ImageView tv_history_more = mMDrawercontentView.findViewById(R.id.tv_history_more);
        // Option 0 writes the preference as false and hides the card, so later refreshMenu calls
        // skip the history query; option 1 opens the bookmarks screen.
        tv_history_more.setOnClickListener(view -> {
            String[] options = {mContext.getString(R.string.close_about_his), mContext.getString(R.string.go_his)};
            BottomMenu.show(mContext, options, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    switch (index) {
                        case 0:
                            MmkvPrefs.putBoolean(BrowserSettings.showHistoryKey,false);
                            ll_history.setVisibility(View.GONE);
                            break;
                        case 1:
                            ActivityNavigator.openBookmarks(mContext);
                            break;
                    }
                }
            });
        });
        View tv_share = mMDrawercontentView.findViewById(R.id.tv_share);
        if (tv_share != null) {
            tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.shareCurrentPage();
                }
            });
        }
        //个人头像
        mCiv_title = mMDrawercontentView.findViewById(R.id.civ_title);
        // Avatar clicks go to the constructor's callback, not mGlobeCb.
        mCiv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onOpenRequested();
                }
            }
        });
        initHook();

        // The theme is applied last, once every view reference is bound; it relies on init already
        // being true.
        if (isNightMode3()) {
            setNightTheme();
        } else {
            setDayTheme();
        }
    }

    /**
     * Shared by both theme methods; each view is null-checked, so a layout without part of the
     * history card is still themed.
     */
    private void applyHistoryTheme(boolean night) {
        ConstraintLayout ll_history = mMDrawercontentView.findViewById(R.id.ll_history);
        if (ll_history != null) {
            ll_history.setBackgroundResource(night ? R.drawable.shape_extension_card_bg_night : R.drawable.shape_extension_card_bg);
        }
        TextView tv_history = mMDrawercontentView.findViewById(R.id.tv_history);
        if (tv_history != null) {
            tv_history.setTextColor(night ? ThemeUtils.colorLight : Color.parseColor("#1F2937"));
        }

        TextView tv_sub_history = mMDrawercontentView.findViewById(R.id.tv_sub_history);
        if (tv_sub_history != null) {
            tv_sub_history.setTextColor(night ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        }

        ImageView tv_history_more = mMDrawercontentView.findViewById(R.id.tv_history_more);
        if (tv_history_more != null) {
            tv_history_more.setBackground(ThemeUtils.createRoundRect(night ? ThemeUtils.colorDark30 : Color.WHITE, 12));
            tv_history_more.setColorFilter(night ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        }

        View iv_history_nodata = mMDrawercontentView.findViewById(R.id.iv_history_nodata);
        if (iv_history_nodata != null) {
            iv_history_nodata.setAlpha(night ? 0.78f : 1f);
        }

        if (mLv_history != null) {
            // A transparent cache hint avoids a solid colour showing behind the list while it
            // scrolls over the themed card.
            mLv_history.setCacheColorHint(Color.TRANSPARENT);
        }
        // Rebinds the visible history rows after the card colours change.
        if (mSingleTextAdapter != null) {
            mSingleTextAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setHandleVisible(boolean isHandActive) {
        if (mCb_box != null) {
            mCb_box.setHandActive(isHandActive);
        }
    }

    /**
     * Closes without animation, and only when the menu is visible.
     */
    @Override
    public void dismiss() {
        if (mDrawer != null && mDrawer.isMenuVisible()) {
            mDrawer.closeMenu(false);
        }
    }

    @Override
    public void setCallBack(ResideUtilImpl.CallBack callBack) {
        mGlobeCb = callBack;
    }

    /**
     * Saved field values are keyed by host and path plus the suffix "inputs". If an entry exists,
     * it is decrypted with a key built from the host and a fixed suffix, and the plaintext is
     * pasted into the script as an array literal. Otherwise, when an account is stored for the
     * host, the page's auto_fill_form function is called. Both scripts run on the UI thread, and
     * any failure is only logged.
     */
    public void autoFillForm() {
        try {
            String currentUrl = mContext.currentUrl;
            String host = UrlUtils.getHostAndPath(currentUrl);
            String key = host + "inputs";
            String def = "";
            String finalI = BookmarkPrefs.getString(key, def);
            if (!TextUtils.isEmpty(finalI)) {
                String finalJiemi = new DesCipher(host + "moujiji").decryptHex(finalI);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each input i that is empty and has a truthy arr[i] gets that value, a
                        // highlight and an input event. For example, arr of two strings against
                        // three empty inputs fills the first two and leaves the third; inputs that
                        // already have a value are skipped.
                        mContext.webTab.loadJs("javascript:try {var arr=" + finalJiemi + ";var inputs=document.querySelectorAll(\"input\");for(var i=0;i<inputs.length;i++){if(arr[i]&&inputs[i].value==''){inputs[i].value=arr[i];inputs[i].style.background = \"#F9FBBF\";inputs[i].dispatchEvent(new Event('input'));}}}catch(e){}");
                    }
                });
            } else {
                if (AccountDao.findByHost(host) != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContext.webTab.loadJs("javascript:try {auto_fill_form();}catch(e){}");
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResideUtilImpl.CallBack getResideUtil() {
        return mGlobeCb;
    }

    /**
     * True only after initDrawer and while the drawer reports its menu visible.
     */
    @Override
    public boolean isShowing() {
        return mDrawer != null && mDrawer.isMenuVisible();
    }

    /**
     * In day mode -1 is passed; in night mode the cached theme mode value is passed instead.
     */
    protected void applyMenuBackground() {
        int color = -1;
        if (isNightMode3()) {
            color = SettingsCache.getInstance().getThemeMode();
        }
        mDrawer.setMenuBackground(color);
    }

    /**
     * Read on every call, so theme decisions follow the app-wide night flag at that moment.
     */
    private boolean isNightMode3() {
        return BaseApplication.getAppContext().getNightModeParent();
    }


    /**
     * Returns before views are bound, and when the session user's toString equals the cached one.
     * refreshMenu calls this from a pool thread, so every view change is posted to the avatar's UI
     * thread 100 ms later. A logged-out state caches null, so each call reposts the placeholder
     * image.
     */
    public void refreshUserInfo() {
        if (mCiv_title == null) {
            return;
        }
        UserMsgBean userMsgBean = UserSession.getUserInfo();
        if (mUserInfo != null && userMsgBean != null && TextUtils.equals(mUserInfo.toString(), userMsgBean.toString())) {
            return;
        }
        // Stored before posting; the posted runnable reads the field when it runs, not a copy.
        mUserInfo = userMsgBean;

        try {
            if (mUserInfo != null) {
                mCiv_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv_nickname = mMDrawercontentView.findViewById(R.id.tv_nickname);
                        tv_nickname.setText(mUserInfo.getNickname());
                        ImageLoader.getInstance().loadUrl(mCiv_title.getContext(), mUserInfo.getAvatar(), mCiv_title, 100);
                    }
                }, 100);
            } else {
                mCiv_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCiv_title.setImageResource(R.drawable.reside_headimg_new);
                    }
                }, 100);
            }
        } catch (Exception e) {
            mCiv_title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCiv_title.setImageResource(R.drawable.reside_headimg_new);
                }
            }, 100);
        }
    }

    /**
     * Reloads the box items when the box is bound; the callback argument is not read here.
     */
    public void refreshBox(ResideUtilImpl.CallBack callBack) {
        if (mCb_box != null) {
            mCb_box.loadMenuItems(true);
        }
    }

    /**
     * Hands mGlobeCb and the plug "more" text to the box, which binds the tip action.
     */
    private void bindMoreView(TextView mTv_bookmark_more) {
        if (mCb_box != null) {
            mCb_box.bindTipAction(mGlobeCb, mTv_bookmark_more);
        }
    }

    /**
     * The quick menu is built on the calling thread, which is the pool thread started in
     * initialize; the bottom menu runs as a separate pool task.
     */
    private void refreshRecycleViews() {
        mMcrv_quick.showQuickButtonMenu();
        if (mMcrv_bottom != null) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    mMcrv_bottom.showResideBottomMenu();
                }
            });
        }
    }


    /**
     * Runs each time the drawer reaches state 8. It rebuilds the plug menu, ends any action mode,
     * initializes on first use and refreshes the box with the activity's URL. The web tab's live
     * URL then replaces that URL for the history lookup. The "more" binding, history query and
     * user info run on a real-time pool thread.
     */
    protected void refreshMenu(boolean isFormMenuButton) {
        mContext.buildPlugMenu(mMDrawercontentView);
        if (mContext.mActionMode != null) {
            mContext.mActionMode.finish();
        }
        if (!init) {
            initialize();
        }
        String currentUrl = mContext.currentUrl;

        if (mCb_box != null) {
            mCb_box.refreshMenuState(currentUrl);
        }
        if (mContext.webTab != null) {
            try {
                // If getUrl throws, the activity's stored URL is kept.
                currentUrl = mContext.webTab.getUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A final copy is needed for capture by the anonymous Runnable.
        String finalCurrenturl = currentUrl;

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mContext.webTab != null) {
                    try {
                        TextView cl_plug_more = mMDrawercontentView.findViewById(R.id.cl_plug_more);
                        bindMoreView(cl_plug_more);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }

                //配置历史记录
                try {
                    // History is matched by host only, so every page on the same host shares one
                    // list.
                    String host = UrlUtils.getHost2(finalCurrenturl);
                    boolean isShowHistroy = MmkvPrefs.getBoolean(BrowserSettings.showHistoryKey,
                            true);
                    if (isShowHistroy) {
                        ArrayList<AboutHistoryItem> history = HistoryDao.searchHistory(host);
                        // The query runs on the pool thread; list and adapter changes are posted
                        // to the UI thread.
                        mLv_history.post(new Runnable() {
                            @Override
                            public void run() {
                                // After the first load the existing list is cleared and refilled
                                // rather than replaced, keeping the adapter's reference valid.
                                if (mAboutHistory == null) {
                                    mAboutHistory = history;
                                } else {
                                    mAboutHistory.clear();
                                    mAboutHistory.addAll(history);
                                }

                                View iv_history_nodata;
                                iv_history_nodata = mMDrawercontentView.findViewById(R.id.iv_history_nodata);
                                // An empty result shows the no-data icon and hides the list; a
                                // non-empty result does the reverse.
                                if (mAboutHistory.size() == 0) {
                                    mLv_history.setVisibility(View.GONE);
                                    if (iv_history_nodata != null) {
                                        iv_history_nodata.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mLv_history.setVisibility(View.VISIBLE);
                                    if (iv_history_nodata != null) {
                                        iv_history_nodata.setVisibility(View.GONE);
                                    }
                                }

                                // The adapter is created once and notified on later loads.
                                if (mSingleTextAdapter == null) {
                                    mSingleTextAdapter = new SingleTextAdapter(mContext, mAboutHistory);
                                    mLv_history.setAdapter(mSingleTextAdapter);
                                } else {
                                    mSingleTextAdapter.notifyDataSetChanged();
                                }
                                mLv_history.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                } catch (Exception e) {
                    // On any failure the list is hidden on the UI thread and the error is logged.
                    mLv_history.post(new Runnable() {
                        @Override
                        public void run() {
                            mLv_history.setVisibility(View.GONE);
                        }
                    });
                    e.printStackTrace();
                }

                //刷新用户头像等信息
                try {
                    refreshUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.REAL_TIME_THREAD, ThreadPriority.REAL_TIME);


        // Only drawer-driven refreshes (false) report onMenuOpening; a refresh from the menu
        // button does not.
        if (!isFormMenuButton) {
            mGlobeCb.onMenuOpening();
        }


        try {
            // The probe runs only when both DeviceUtils checks are false. It calls the page-side
            // JSInterface.checkHaveInput only if the page has at least one input element.
            if (!DeviceUtils.isDebugMode() && !DeviceUtils.isEnabled()) {
                if (mContext.webTab != null) {
                    mContext.webTab.loadJs("javascript:var inputs=document.querySelectorAll(\"input\");if(inputs.length>0){JSInterface.checkHaveInput();}");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv_mp = mMDrawercontentView.findViewById(R.id.tv_mp);
        // A new listener is attached on every refresh, replacing the previous one.
        tv_mp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when the stored value differs from 8023 and is below the
                // current epoch seconds; otherwise a message dialog is shown. For example, a
                // stored value of 1000 when the current time is 2000 seconds means the click does
                // nothing.
                if (SettingsCache.getInstance().getPadPointModeValue() != 8023 && SettingsCache.getInstance().getPadPointModeValue() < System.currentTimeMillis() / 1000) {
                    return;
                }
                MessageDialog.show(mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.happy_see_you)).setCancelButton(R.string.cancel).setOkButton(R.string.sure);
            }
        });
        // The same test picks the text colour, so the dimmed colour marks the state in which
        // clicks are ignored.
        if (SettingsCache.getInstance().getPadPointModeValue() != 8023 && SettingsCache.getInstance().getPadPointModeValue() < System.currentTimeMillis() / 1000) {
            tv_mp.setTextColor(mContext.getResources().getColor(R.color.left_fonts_color));
        } else {
            tv_mp.setTextColor(mContext.getResources().getColor(R.color.TimeTextColor));
        }
    }


}

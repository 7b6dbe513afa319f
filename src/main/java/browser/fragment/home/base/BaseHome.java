/*
 * Base home-page fragment that the theme fragments extend. The static factory picks a fragment
 * from the URL and the stored home theme. The lifecycle runs in this order: onAttach stores the
 * host context, onViewCreated binds views from mRootview, and icon loading moves to a background
 * pool. The loader fills the grid list, the overflow list and the mini-program list, then
 * init_sc_GridView switches to the UI thread and, the first time, builds the adapter, wires
 * listeners and schedules waitInit, which registers the event subscriptions. A pull-down animation
 * value, exposed through HomePageImpl, fades, scales and shifts the logo and grid. Several methods
 * have empty bodies in this class.
 */
package browser.fragment.home.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import browser.adapter.HomePageSearchdapter;
import browser.fragment.home.ChromeTheme;
import browser.fragment.home.NeTheme;
import browser.fragment.home.OldTheme;
import browser.fragment.home.QuarkTheme;
import browser.fragment.home.ViaTheme;
import browser.fragment.home.WebTheme;
import browser.ui.activities.HomeActivity;
import browser.utils.MyUtils;
import browser.view.PadThreeScrollView;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.enums.theme.HomeTheme;
import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.LauncherProviderWrapper;
import com.example.moduledatabase.sql.MiniProgProviderWrapper;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.example.moduledatabase.utils.UserUtil;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.impls.HomePageImpl;
import app.util.BitmapUtils;
import com.norvanex.modulebase.utils.InputTools;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.Md5Util;
import com.norvanex.modulebase.utils.OsUtil;
import app.util.ToastUtils;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulecommon.views.MoreIconPopupWindow;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ServiceApi;
import com.norvanex.moduletheme.ThemeAppUtil;
import com.norvanex.moduletheme.views.HomeRootView;
import com.norvanex.moduletheme.views.NoFreshGridView;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.utils.DataListUtil;
import com.norvanex.modulewebbase.utils.EnigineMsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseHome extends Fragment implements SlideCutListView.RemoveListener, HomePageImpl {
    /**
     * Shared by every instance because it is static. It holds the sorted icons past the first
     * getHomePageMoreIconSize() entries, backs the "more" popup, and is cleared and refilled on
     * each grid load.
     */
    public static ArrayList<LauncherIconBean> dataSourceList_sc_more = new ArrayList<>();
    /**
     * Created on the first tap of the "more" tile. After that it is refreshed with the overflow
     * list whenever initGridViewdb rebuilds the icons.
     */
    private MoreIconPopupWindow mIconPopupVipWindow;
    public View mRootview;
    public ImageView v_left, v_right;
    public SlideCutListView lt1;
    public EditText mSearchTextAtHome;
    public NoFreshGridView mSc_app;
    /**
     * Icons shown in the grid. They are rebuilt by initGridViewdb, and the touch listener in
     * waitInit adds or removes the "add" tile from pool threads.
     */
    public ArrayList<LauncherIconBean> dataSourceList_sc = new ArrayList<>();
    /**
     * Null means the grid has not been set up. init_sc_GridView creates it once, and onDestroyView
     * resets it, so the next load builds a fresh adapter and re-runs the listener wiring.
     */
    public BaseAdapter mScGirdViewCardAdapter;
    public HomePageSearchdapter adapter;
    public ImageView losefocus_bt;

    /**
     * Decides what the right button does. When true, a tap searches the typed text; when false, it
     * posts a QR code event. It is not assigned in this class.
     */
    public boolean isgosurf;
    /**
     * Set true by onSearch and reset to false by resumeText.
     */
    public boolean startsurf = false;
    public Context mContext;
    /**
     * Static and shared. Holds mini-program entries whose place is not 0. Both fill loops stop
     * once the size exceeds 15 before adding, so it holds at most 16 entries.
     */
    public static ArrayList<MiniProgramEvent> mMiniLists = new ArrayList<>();//小程序列表
    /**
     * Stores the magnitude of the pull-down progress. The direction is kept separately in
     * isDownAnim.
     */
    float downAnim = 1;
    boolean isDownAnim = false;

    /**
     * Only a HomeRootView root receives this fragment through setHome. With any other root view,
     * nothing is linked.
     */
    public void bindAima() {
        if (mRootview instanceof HomeRootView) {
            ((HomeRootView) mRootview).setHome(this);
        }
    }


    @Override
    public float getDownAnim() {
        // Returns the progress with a sign for direction. Example: setDownAnim(-0.4f) stores 0.4
        // with isDownAnim false, so this returns -0.4.
        return isDownAnim ? downAnim : -downAnim;
    }

    @Override
    public boolean isDownAnim() {
        return isDownAnim;
    }

    @Override
    public void setDownAnim(float f) {
        // Returns early when the value is unchanged, so the views are not re-styled for an
        // identical value.
        if (downAnim == f) {
            return;
        }
        // A zero value keeps the previous direction. Only a nonzero value can flip isDownAnim.
        if (f != 0) {
            isDownAnim = f > 0;
        }
        downAnim = Math.abs(f);
        if (downAnim >= 0) {
            losefocus_bt.setAlpha(downAnim);//添加alph
            mSc_app.setAlpha(downAnim);
        }
        // Scale rises linearly from 0.9 at progress 0 to 1.0 at progress 1. For example, 0.5 gives
        // 0.95.
        float scale = 0.9f + 0.1f * downAnim;
        losefocus_bt.setScaleX(scale);
        losefocus_bt.setScaleY(scale);
        mSc_app.setScaleX(scale);
        mSc_app.setScaleY(scale);
        // The container moves 120 px times the remaining progress, downward for positive input and
        // upward otherwise. Example: downAnim 0.25 moving down gives translationY 90; moving up
        // gives -90.
        View t = mRootview.findViewById(R.id.ll_view);
        if (isDownAnim) {
            t.setTranslationY(120 * (1 - downAnim));
        } else {
            t.setTranslationY(-120 * (1 - downAnim));
        }
    }


    /**
     * Any URL other than the built-in homepage asset gets a WebTheme wrapping that URL. For the
     * built-in page, the stored theme picks the subclass, and any unmatched theme value falls back
     * to NeTheme.
     */
    public static BaseHome create(String url) {
        if (!TextUtils.equals("file:///android_asset/pages/homepage.html", url)) {
            return new WebTheme(url);
        }
        if (BaseApplication.getAppContext().getHomeTheme() == HomeTheme.NEWMIMICRY.getState()) {
            return new NeTheme();
        } else if (BaseApplication.getAppContext().getHomeTheme() == HomeTheme.OLD.getState()) {
            return new OldTheme();
        } else if (BaseApplication.getAppContext().getHomeTheme() == HomeTheme.QUARK.getState()) {
            return new QuarkTheme();
        } else if (BaseApplication.getAppContext().getHomeTheme() == HomeTheme.CHROME.getState()) {
            return new ChromeTheme();
        } else if (BaseApplication.getAppContext().getHomeTheme() == HomeTheme.VIA.getState()) {
            return new ViaTheme();
        }
        return new NeTheme();
    }


    /**
     * Nothing is written to the bundle here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so its lists and adapter field persist
        // while the views are recreated.
        setRetainInstance(true);
    }


    /**
     * Runs on the main thread. For the color cases the message carries a decimal color int;
     * Integer.parseInt throws NumberFormatException for non-numeric text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFragmentChange(HomeFragmentChange homeFragmentChange) {
        switch (homeFragmentChange.getType()) {
            case THINKCOLOR:
                // Applied only when the search suggestion adapter exists.
                if (adapter != null)
                    adapter.setTextColor(Integer.parseInt(homeFragmentChange.getMsg()));
                break;
            case USERINPUTCOLORSIMPLE:
                // Changes the color only and leaves the text as it is.
                mSearchTextAtHome.setTextColor(Integer.parseInt(homeFragmentChange.getMsg()));
                break;
            case USERINPUTCOLOR:
                if (mSearchTextAtHome != null) {
                    // An empty box first gets sample text and then the new color. Text that is
                    // already present is kept.
                    if (TextUtils.isEmpty(mSearchTextAtHome.getText().toString())) {
                        mSearchTextAtHome.setText("示例应用");
                    }
                    mSearchTextAtHome.setTextColor(Integer.parseInt(homeFragmentChange.getMsg()));
                }
                break;
            case LOGOSHOW:
                // Any message other than "show" makes the logo INVISIBLE, which keeps its layout
                // space.
                if (TextUtils.equals(homeFragmentChange.getMsg(), "show")) {
                    losefocus_bt.setVisibility(View.VISIBLE);
                } else {
                    losefocus_bt.setVisibility(View.INVISIBLE);
                }
                break;
            case LIGHTFONTCOLOR:
                // Recolors only entries with id -1, which are the tiles built in code
                // (mini-programs, "more", "add") rather than stock launcher rows. The cache is
                // cleared so the next load rebuilds from the database rather than restoring the
                // old colors.
                for (int i = 0; i < dataSourceList_sc.size(); i++) {
                    if (dataSourceList_sc.get(i).getId() == -1) {
                        dataSourceList_sc.get(i).getTitle().setColortitle(Integer.parseInt(homeFragmentChange.getMsg()));
                    }
                }
                //缓存掉
                DataListUtil.getInstance(mContext).clearcache();
                mScGirdViewCardAdapter.notifyDataSetChanged();
                break;
            case KUANCOLOR:
                //修改宽的色
                resetKuanColor();
                break;
            case BGTRANS:
                // The NEWMIMICRY theme ignores this event. Other themes ask the host, which must
                // be a HomeActivity, to redraw the background.
                if (BaseApplication.getAppContext().getHomeTheme() == HomeTheme.NEWMIMICRY.getState()) {

                } else {
                    HomeActivity homeActivity = (HomeActivity) mContext;
                    homeActivity.refreshHomeBackground();
                }
                break;
            case UpdateLightAppEvent:
                // Rebuilds the mini-program list with the same rules as initGridViewdb, except
                // that place-0 entries are skipped instead of becoming grid tiles. With at most 16
                // entries, the size check below takes the getNetMiniProgram branch.
                mMiniLists.clear();
                ArrayList<MiniProgramLists> result = MiniProgProviderWrapper.get();
                for (MiniProgramLists keyitem : result) {
                    MiniProgramEvent miniProgramEvent = keyitem.getMiniProgramEvent();
                    // A null event ends the whole loop, so later entries are not read.
                    if (miniProgramEvent == null) {
                        break;
                    }
                    if (keyitem.getPlace() == 0) {
                        //写成导航区
                    } else {

                        if (mMiniLists.size() > 15) {
                            break;
                        }
                        mMiniLists.add(miniProgramEvent);
                    }
                }
                if (mMiniLists.size() < 20) {
                    getNetMiniProgram();
                } else {
                    afterViewBind();
                }
                break;
            case onItemClick:
                //平板
                if (BaseApplication.getAppContext().isPad() && PadThreeScrollView.getInstance((HomeActivity) mContext).isShow()) {
                    return;
                }
                String msg = homeFragmentChange.getMsg();
                int type = homeFragmentChange.getNumber();
                Gson gson = AppAllUseUtil.getInstance().getGson();
                // The message is the clicked icon as JSON. Number 0 is a normal click routed to
                // onitemclick; any other number opens DragActivity with the icon id as "selectid".
                LauncherIconBean launcherIconBean = gson.fromJson(msg, LauncherIconBean.class);
                if (type == 0) {

                    onitemclick(launcherIconBean);
                } else {
                    int id = launcherIconBean.getId();
                    Intent intent = new Intent(mContext, DragActivity.class);
                    intent.putExtra("selectid", id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.animal_alpha_dismiss);
                }
                break;

        }
    }

    public void resetKuanColor() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView reads from mRootview, so the root view must already be set. Grid loading runs
        // on the pool, and an exception from view binding is shown as a long toast.
        if (view != null) {
            try {
                initView();
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        initGridViewdb();
                    }
                });

            } catch (Exception e) {
                ToastUtils.showLongToast(mContext, e.getMessage());
            }
        }
    }

    /**
     * Snapshots the home container on the calling thread and saves it in the background. The file
     * name is the MD5 of the homepage asset URL, plus the theme, plus "night" or "default", so
     * each theme and mode pair keeps its own image. A null or recycled bitmap is skipped.
     */
    public void capture() {

        Bitmap bitmap = MyUtils.viewToBitmap(((HomeActivity) mContext).homeContainer);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        String name = Md5Util.MD5("file:///android_asset/pages/homepage.html") + UserPreferenceDefault.getHomeTheme() + (BaseApplication.getAppContext().isNightMode() ? "night" : "default");
                        BitmapUtils.saveBitmap(name, bitmap, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Called once per adapter creation from init_sc_GridView. It wires the search-bar buttons,
     * re-fetches the logo view, then loads the logo and the version check.
     */
    public void initView2() {
        v_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnigineMsgUtil.getInstance(mContext).setEnigne(mContext, v_left, null);
            }
        });
        v_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isgosurf is true, it searches and then hides the keyboard using the search
                // box's window token. Otherwise it asks the host to start QR scanning.
                if (BaseHome.this.isgosurf) {
                    searchByEdit();
                    InputMethodManager imm = (InputMethodManager) (BaseHome.this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(BaseHome.this.mSearchTextAtHome.getWindowToken(), 0);
                } else {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
                }
            }
        });

        v_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE_LONG));
                return true;
            }
        });


        if (mRootview != null) {
            losefocus_bt = (ImageView) mRootview.findViewById(R.id.losefocus_bt);

        }
        try {
            initBgandLogo();
            // Both steps share one try block, so a failure in the logo loading skips initNotice
            // but does not stop initView2 from returning.
            if (!OsUtil.checkIsGoogleYjOrKito(mContext)) {
                initNotice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a pool thread, compares the stored "NEWVERSION" value (default -1) with the installed
     * versionCode. It saves the new code only when they differ, the root view exists and the
     * THEMEONCE flag is true (default true). Example: stored -1, installed 100 → 100 is saved, and
     * the next call finds them equal and does nothing.
     */
    private void initNotice() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                int oldversion = UserPreference.read("NEWVERSION", -1);
                boolean showYinsi = BaseMmkv.read(UserPreferenceDefault.THEMEONCE, true);

                try {
                    PackageManager pm = com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getPackageManager();
                    String packageName = com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getPackageName();
                    PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    int versionCode = pi.versionCode;
                    if (oldversion != versionCode && mRootview != null && showYinsi) {
                        UserPreference.save("NEWVERSION", versionCode);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void searchByEdit() {

    }


    protected void getNetMiniProgram() {

    }


    /**
     * Runs one second after the adapter is created. The isRegistered guard matters because the bus
     * throws when an object registers twice, and registering also delivers any pending sticky
     * UpdateGridFirstEvent.
     */
    public void waitInit() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A list of 12 or fewer mini-programs triggers a fetch. Example: 13 entries goes straight
        // to afterViewBind.
        if (mMiniLists.size() <= 12) {
            getNetMiniProgram();
        } else {
            afterViewBind();
        }

        mSc_app.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the grid still gets the touch for scrolling and item clicks.
                hideList();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Acts only on ACTION_DOWN and only when HOMEHIDEVIEW is false. Visible
                        // points are hidden and the "add" tile is removed; hidden points are shown
                        // again and the tile is restored.
                        if (!UserPreference.read("HOMEHIDEVIEW", false)) {
                            View iv_points = mRootview.findViewById(R.id.iv_points);
                            if (iv_points == null) return false;
                            if (iv_points.getVisibility() == View.VISIBLE) {
                                iv_points.setVisibility(View.INVISIBLE);
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            for (int i = 0; i < dataSourceList_sc.size(); i++) {
                                                if (TextUtils.equals(dataSourceList_sc.get(i).getUrl(), "add")) {
                                                    // Removes only the first "add" entry. The break
                                                    // stops the loop right after the removal, so the
                                                    // index shift does not matter.
                                                    dataSourceList_sc.remove(i);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mScGirdViewCardAdapter != null) {
                                                                mScGirdViewCardAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // The points reappear only while CEBIANSHUQIAN is true (default
                                // true), but the "add" tile is restored either way.
                                if (BaseMmkv.read("CEBIANSHUQIAN", true)) {
                                    iv_points.setVisibility(View.VISIBLE);
                                }
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            boolean have = false;
                                            for (int i = 0; i < dataSourceList_sc.size(); i++) {
                                                if (TextUtils.equals(dataSourceList_sc.get(i).getUrl(), "add")) {
                                                    have = true;
                                                }
                                            }
                                            if (!have) {
                                                int userpreference_ui_lightapp_fontscolor = UserPreferenceDefault.getFontsColor();
                                                // Appended at the end, after the "more" tile when
                                                // there is one, using the stored font color.
                                                dataSourceList_sc.add(createAddIcon(userpreference_ui_lightapp_fontscolor));
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mScGirdViewCardAdapter != null) {
                                                            mScGirdViewCardAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;

                    default:
                        break;

                }
                return false;
            }
        });

        // A tap on the background clears the search focus and hides the keyboard.
        if (mRootview == null) return;
        ConstraintLayout ll_bg = (ConstraintLayout) mRootview.findViewById(R.id.ll_bg);
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchTextAtHome.clearFocus();
                InputTools.HideKeyboard(mSearchTextAtHome);
            }
        });
    }

    private void hideList() {

    }

    /**
     * Detaches the root view from its old parent, since this retained instance may be reattached.
     * Nulling the adapter makes the next init_sc_GridView rebuild it and re-run initView2,
     * onlistener and waitInit, which registers again.
     */
    @Override
    public void onDestroyView() {
        if (mRootview != null && mRootview.getParent() != null) {
            ((ViewGroup) mRootview.getParent()).removeView(mRootview);
        }
        mScGirdViewCardAdapter = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mRootview = null;
        super.onDestroyView();
    }

    /**
     * Synchronized so that concurrent layout switches do not interleave. It looks up both views
     * again first. True gives 10 columns and a logo at 20% width; false gives the theme's column
     * count and 40% width. Exceptions, such as a null root, are printed.
     */
    public synchronized void setHengping(boolean isHp) {
        try {
            mSc_app = (NoFreshGridView) mRootview.findViewById(R.id.sc_app);
            losefocus_bt = (ImageView) mRootview.findViewById(R.id.losefocus_bt);
            if (isHp) {
                mSc_app.setNumColumns(10);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) losefocus_bt.getLayoutParams();
                lp.matchConstraintPercentWidth = 0.2f;
                losefocus_bt.setLayoutParams(lp);

            } else {
                mSc_app.setNumColumns(ThemeAppUtil.getInstance().getHomePageMoreIconSize2());
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) losefocus_bt.getLayoutParams();
                lp.matchConstraintPercentWidth = 0.4f;
                losefocus_bt.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The isRegistered guard lets this run even after onDestroyView has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Unregisters from the bus without touching any views or lifecycle state.
     */
    public void destory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void afterViewBind() {

    }

    /**
     * In night mode the search text uses a fixed color resource; otherwise it uses the stored user
     * input color.
     */
    public void initView() {
        v_left = (ImageView) mRootview.findViewById(R.id.fl_left);
        v_right = (ImageView) mRootview.findViewById(R.id.homepage_go);
        mSearchTextAtHome = (EditText) mRootview.findViewById(R.id.homepage_tx);
        if (BaseApplication.getAppContext().isNightMode()) {
            mSearchTextAtHome.setTextColor(mContext.getResources().getColor(R.color.left_fonts_color));
        } else {
            int readtrantag = UserPreferenceDefault.getUserInputColor();
            mSearchTextAtHome.setTextColor(readtrantag);
        }


        mSc_app = (NoFreshGridView) mRootview.findViewById(R.id.sc_app);

    }

    /**
     * A hidden logo is set to GONE. Otherwise the stored logo string is resolved on the pool: a
     * value starting with "http" is loaded by Glide on the view's thread, and any other value is
     * decoded as a file path.
     */
    private void initBgandLogo() {
        if (!UserPreferenceDefault.getLogoShow()) {
            if (losefocus_bt != null)
                losefocus_bt.setVisibility(View.GONE);
        } else {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    final String readlogo64 = UserPreferenceDefault.getLogo();
                    if (!TextUtils.isEmpty(readlogo64)) {
                        try {
                            if (readlogo64.startsWith("http")) {
                                if (losefocus_bt != null) {
                                    losefocus_bt.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //是网址
                                            Glide.with(mContext).load(readlogo64).into(losefocus_bt);
                                        }
                                    });
                                }

                            } else {
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                option.inJustDecodeBounds = true;
                                // The first pass sets inJustDecodeBounds, so it reads only the
                                // size and allocates no pixels.
                                BitmapFactory.decodeFile(readlogo64, option);

                                int width = option.outWidth;
                                int height = option.outHeight;
                                System.out.println("picture " + width + " " + height);
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                int swidth = display.getWidth();
                                int sheight = display.getHeight();
                                // The sample size is the larger integer ratio of image to screen,
                                // and at least 1. Example: a 2160×1080 image on a 1080×2340 screen
                                // gives ratios 2 and 0, so scale is 2; a 500×500 image gives 0 and
                                // 0, so scale stays 1.
                                int widthScale = width / swidth;
                                int heightScale = height / sheight;
                                int scale = 1;
                                if (widthScale >= heightScale && widthScale >= 1) {
                                    scale = widthScale;
                                } else if (widthScale < heightScale && heightScale >= 1) {
                                    scale = heightScale;
                                }
                                option.inSampleSize = scale;
                                option.inJustDecodeBounds = false;

                                // The full decode runs off the UI thread, and the bitmap is handed
                                // to the view through post.
                                final Bitmap myBitmap = BitmapFactory.decodeFile(readlogo64, option);
                                if (losefocus_bt != null) {
                                    losefocus_bt.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            losefocus_bt.setImageBitmap(myBitmap);
                                        }
                                    });
                                }
                            }
                        } catch (Exception f) {
                            f.printStackTrace();
                        }

                    } else {
                        // When no logo is stored, night mode swaps in the white default image; day
                        // mode leaves the logo view unchanged.
                        if (BaseApplication.getAppContext().isNightMode()) {
                            if (losefocus_bt != null) {
                                losefocus_bt.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (losefocus_bt != null)
                                            Glide.with(losefocus_bt.getContext()).load(R.mipmap.home_top_white).into(losefocus_bt);
                                    }
                                });
                            }
                        }
                    }
                }
            });


        }
    }

    /**
     * Runs on a pool thread. While the "5.6.6once" flag is true (its default), it is switched off
     * and three stored settings are set false, so this block runs once per install.
     */
    public void initGridViewdb() {


        if (BaseMmkv.read("5.6.6once", true)) {
            BaseMmkv.save("5.6.6once", false);
            BaseMmkv.save(UserPreferenceDefault.USERPREFER_HOMECACHE, false);
            UserPreferenceDefault.setMovie(false);
            UserPreferenceDefault.setWangp(false);
        }
        // DataListUtil decides which callback fires. bk receives a freshly built list and the font
        // color; bk2 receives the cached grid, overflow and mini-program lists.
        DataListUtil.getInstance(mContext).Loghtapp(mContext, new DataListUtil.CallBack() {
            @Override
            public void bk(ArrayList<LauncherIconBean> pre_dataSourceList_sc, int userpreference_ui_lightapp_fontscolor) {
                mMiniLists.clear();
                ArrayList<MiniProgramLists> result = MiniProgProviderWrapper.get();
                // Place-0 mini-programs become grid tiles with id -1 and their own URL. Other
                // places go to mMiniLists, up to 16 entries. A null event ends the loop.
                for (MiniProgramLists keyitem : result) {
                    MiniProgramEvent miniProgramEvent = keyitem.getMiniProgramEvent();
                    if (miniProgramEvent == null) {
                        break;
                    }
                    if (keyitem.getPlace() == 0) {
                        pre_dataSourceList_sc.add(new LauncherIconBean()
                                .setTitle(new LauncherIconTitleBean()
                                        .setTitle(miniProgramEvent.getName())
                                        .setMode(1)
                                        .setImg(miniProgramEvent.getImg())
                                        .setStitle(miniProgramEvent.getTopcoler())
                                        .setColorbg(0)
                                        .setColortitle(userpreference_ui_lightapp_fontscolor))
                                .setId(-1)
                                .setUrl(miniProgramEvent.getUrl())
                        );
                    } else {
                        if (mMiniLists.size() > 15) {
                            break;
                        }
                        mMiniLists.add(miniProgramEvent);
                    }
                }

                // Stock launcher entries are appended, and sortData orders the combined list
                // before it is split.
                ArrayList<LauncherIconBean> result2 = LauncherProviderWrapper.getStockLuncher();
                pre_dataSourceList_sc.addAll(result2);
                ArrayList<LauncherIconBean> list = com.norvanex.moduleuser.utils.MyUtils.sortData(pre_dataSourceList_sc);
                dataSourceList_sc.clear();
                dataSourceList_sc_more.clear();
                // When more than N icons exist (N = getHomePageMoreIconSize()), the first N stay
                // in the grid, the rest move to the overflow list, and a "more" tile is added.
                // Example: N=9 and 12 icons → 9 tiles plus "more", with 3 in the popup. With
                // exactly 9 icons, all stay in the grid and there is no "more" tile.
                if (list.size() > ThemeAppUtil.getInstance().getHomePageMoreIconSize()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i < ThemeAppUtil.getInstance().getHomePageMoreIconSize()) {
                            dataSourceList_sc.add(list.get(i));
                        } else {
                            dataSourceList_sc_more.add(list.get(i));
                        }
                    }
                    LauncherIconBean launcherIconBean = new LauncherIconBean();
                    launcherIconBean.setId(-1);
                    launcherIconBean.setUrl("more");
                    LauncherIconTitleBean launcherIconTitleBean = new LauncherIconTitleBean();
                    launcherIconTitleBean.setTitle(getResources().getString(R.string.more));
                    launcherIconTitleBean.setMode(1);
                    launcherIconTitleBean.setImg("more_icon");
                    launcherIconTitleBean.setColorbg(0);
                    launcherIconTitleBean.setColortitle(userpreference_ui_lightapp_fontscolor);
                    launcherIconBean.setTitle(launcherIconTitleBean);
                    dataSourceList_sc.add(launcherIconBean);
                } else {
                    dataSourceList_sc.addAll(list);
                }

                // The cached result is what a later load can hand back through bk2.
                DataListUtil.getInstance(mContext).saveHomeCache(dataSourceList_sc, dataSourceList_sc_more, mMiniLists);
                //更新
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIconPopupVipWindow != null) {
                            mIconPopupVipWindow.notifyDataSetChanged(dataSourceList_sc_more);
                        }
                    }
                });

                // Called from the callback's thread. init_sc_GridView moves the adapter work onto
                // the UI thread itself.
                init_sc_GridView();
            }

            @Override
            public void bk2(ArrayList<LauncherIconBean> dataSourceList, ArrayList<LauncherIconBean> moreDataSourceList, ArrayList<MiniProgramEvent> miniLists) {
                // The three lists are cleared and refilled rather than reassigned, so the same
                // list objects handed to getHomeAdapter and the popup stay in use.
                dataSourceList_sc.clear();
                dataSourceList_sc_more.clear();
                mMiniLists.clear();
                dataSourceList_sc.addAll(dataSourceList);
                dataSourceList_sc_more.addAll(moreDataSourceList);
                mMiniLists.addAll(miniLists);
                init_sc_GridView();
            }
        });
    }

    /**
     * Builds the "add" tile with id -1 and an empty title. Both onitemclick and the touch listener
     * in waitInit find it by the URL "add".
     */
    public LauncherIconBean createAddIcon(int userpreference_ui_lightapp_fontscolor) {
        LauncherIconBean launcherIconBean = new LauncherIconBean();
        launcherIconBean.setId(-1);
        launcherIconBean.setUrl("add");
        LauncherIconTitleBean launcherIconTitleBean = new LauncherIconTitleBean();
        launcherIconTitleBean.setTitle("");
        launcherIconTitleBean.setMode(1);
        launcherIconTitleBean.setImg("home_icon_add");
        launcherIconTitleBean.setColorbg(0);
        launcherIconTitleBean.setColortitle(userpreference_ui_lightapp_fontscolor);
        launcherIconBean.setTitle(launcherIconTitleBean);
        return launcherIconBean;
    }

    /**
     * Updates the left icon on the caller's thread, then switches to the UI thread. The first call
     * builds the adapter, wires listeners and schedules waitInit after 1000 ms; later calls only
     * refresh the adapter.
     */
    private void init_sc_GridView() {//系统appgrid设置
        EnigineMsgUtil.getInstance(mContext).icon(v_left);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScGirdViewCardAdapter == null) {
                    mScGirdViewCardAdapter = ThemeAppUtil.getInstance().getHomeAdapter(mContext, dataSourceList_sc);
                    mSc_app.setAdapter(mScGirdViewCardAdapter);
                    initView2();//初始化界面2
                    onlistener();
                    mSc_app.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waitInit();
                        }
                    }, 1000);
                } else {
                    mScGirdViewCardAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * The chat URL prefix is checked first, for any id. Id -1 tiles are then routed by code
     * strings held in the URL ("0" does nothing), and unknown codes open as mini-programs. Any
     * other id is treated as a bookmark and searched.
     */
    public void onitemclick(LauncherIconBean item) {
        if (item.getUrl().startsWith("https://ai.browser.example/")) {
            IntentUtil.goChat(mContext);
            return;
        }
        if (item.getId() == -1) {
            if (!item.getUrl().equals("0")) {
                if (item.getUrl().equals("2")) {//翻译
                    browser.Customizedwebview.detect.util.IntentUtil.getInstance().TranslateApp(mContext);
                } else if (item.getUrl().equals("1")) {//优惠券
                    // Clears a stored flag on the pool. When the navigation URL is the built-in
                    // home page, it also drops the cache and posts UpdateGridFirstEvent so the
                    // grid reloads.
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            BaseMmkv.save("NEW_YOUHUIv3", false);
                            //缓存掉
                            if (TextUtils.equals(AppAllUseUtil.getInstance().getDaohangUrl(), "file:///android_asset/pages/homepage.html")) {
                                DataListUtil.getInstance(mContext).clearcache();
                                EventBus.getDefault().post(new UpdateGridFirstEvent());
                            }
                        }
                    });
                    // The OsUtil.isGecko result chooses between the two launchers; both get the
                    // same URL.
                    if (OsUtil.isGecko()) {
                        com.norvanex.moduleuser.utils.IntentUtil.getInstance().LightSysApp(mContext, ServiceApi.youhuiQuanHome() + "/index.php/m/");
                    } else {
                        com.norvanex.moduleuser.utils.IntentUtil.getInstance().LightApp(mContext, ServiceApi.youhuiQuanHome() + "/index.php/m/");
                    }
                } else if (item.getUrl().equals("7")) {//新闻
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            BaseMmkv.save("NEW_NEWSv2", false);
                            //缓存掉
                            if (TextUtils.equals(AppAllUseUtil.getInstance().getDaohangUrl(), "file:///android_asset/pages/homepage.html")) {
                                DataListUtil.getInstance(mContext).clearcache();
                                EventBus.getDefault().post(new UpdateGridFirstEvent());
                            }
                        }
                    });
                    com.norvanex.moduleuser.utils.IntentUtil.getInstance().NewsApp(mContext);
                } else if (item.getUrl().equals("10")) {//xsp
                    com.norvanex.moduleuser.utils.IntentUtil.getInstance().XspApp(mContext);
                } else if (item.getUrl().equals("8")) {//音乐
                    com.norvanex.moduleuser.utils.IntentUtil.getInstance().MusicApp(mContext);
                } else if (item.getUrl().equals("12")) {//精选
                    // The query gets night=1 in night mode and theme=1 when the theme is not
                    // NeTheme. Example: night mode with NeTheme gives night=1 and theme=0. The
                    // event is posted sticky, so a subscriber that registers later still receives
                    // it.
                    int night = 0;
                    if (BaseApplication.getAppContext().isNightMode()) {
                        night = 1;
                    }
                    int theme = 0;
                    if (!BaseApplication.getAppContext().isNeTheme()) {
                        theme = 1;
                    }
                    String url = "https://api.browser.example/index.php/api/Index/choice?v=5901&night=%s&theme=%s";
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, String.format(url, night + "", theme + "")));
                } else if (item.getUrl().equals("13")) {//插件
                    IntentUtil.goPlug(mContext, 9999);
                } else if (item.getUrl().equals("9")) {//vip
                    // With no stored user, a sticky login request is posted; otherwise VipActivity
                    // opens.
                    UserMsgBean userInfo = UserUtil.getUserInfo();
                    if (userInfo == null) {
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                    } else {
                        Intent intent1 = new Intent(getContext(), VipActivity.class);
                        startActivity(intent1);
                    }
                } else if (TextUtils.equals(item.getUrl(), "more")) {
                    // The popup is built once, using the status bar height and the static overflow
                    // list. Later taps only call updateBg before showing it.
                    if (mIconPopupVipWindow == null) {
                        mIconPopupVipWindow = new MoreIconPopupWindow(((Activity) mContext), ((HomeActivity) mContext).statusBarHeight, dataSourceList_sc_more);
                    } else {
                        mIconPopupVipWindow.updateBg();
                    }
                    mIconPopupVipWindow.showPopupWindow();
                } else if (item.getUrl().equals("add")) {//添加
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, ServiceApi.clubApi() + "collect.html"));
                } else if (item.getUrl().equals("523")) {//chat
                    IntentUtil.goChat(mContext);
                } else {//小程序
                    //小程序统一用一个activity
                    Intent intent = new Intent(mContext, LightApp.class);
                    MiniProgramEvent miniProgramEvent = new MiniProgramEvent();
                    miniProgramEvent.setUrl(item.getUrl());
                    miniProgramEvent.setName(item.getTitle().getTitle());
                    miniProgramEvent.setTopcoler(item.getTitle().getStitle());
                    intent.putExtra("program", miniProgramEvent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                }
            }
        } else {
            //点击事件
            String orurl = item.getUrl();
            if (!TextUtils.isEmpty(orurl)) {
                String url = orurl;
                try {
                    // A plain URL string is not a JSON object, so Gson throws and the raw text is
                    // kept. If the JSON lacks a url field, url becomes null and onSearch returns
                    // early.
                    CollectDetailBean collectDetailBean = new Gson().fromJson(orurl, CollectDetailBean.class);
                    url = collectDetailBean.getUrl();
                } catch (Exception e) {
                }
                onSearch(url);
            }

        }

    }

    /**
     * A long press on the logo asks the host for the UI edit dialog, unless the pad three-pane
     * view is showing. It always consumes the press.
     */
    public void onlistener() {
        if (losefocus_bt != null) {
            losefocus_bt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //平板
                    if (BaseApplication.getAppContext().isPad() && PadThreeScrollView.getInstance((HomeActivity) mContext).isShow()) {
                        return true;
                    }

                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before super. The cast assumes a HomeActivity host; a different
        // host throws ClassCastException, which is caught and printed. The container is told not
        // to intercept this fragment's touches.
        mContext = context;
        try {
            if (((HomeActivity) context).homeContainer != null)
                ((HomeActivity) context).homeContainer.requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }


    @Override
    public Context getContext() {
        // Falls back to the application context while no host has been stored.
        if (mContext == null) {
            return BaseApplication.getAppContext();
        } else {
            return mContext;
        }
    }

    @Override
    public void removeItem(final SlideCutListView.RemoveDirection direction, int position) {

    }

    public void initdapter() {

    }


    /**
     * Sticky, so an event posted before waitInit registers is delivered on registration. On the
     * pool it clears the cache, reloads the grid, then calls reloadSome with the event's night
     * flag.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updategridF(final UpdateGridFirstEvent updateGridFirstEvent) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                DataListUtil.getInstance(mContext).clearcache();
                initGridViewdb();
                reloadSome(updateGridFirstEvent.isFromNight());
            }
        });
    }

    public void reloadSome(boolean night) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateInputEvent updateInputEvent) {
        //更新输入框
        if (!TextUtils.isEmpty(updateInputEvent.getName())) {
            // Only a non-empty name replaces the search text.
            mSearchTextAtHome.setText(updateInputEvent.getName());
        }
    }

    public void onHide() {

    }

    /**
     * Sets the list height to half the display height. Example: a 2340 px tall display gives 1170.
     */
    public void hengping() {
        try {
            WindowManager wm1 = ((Activity) mContext).getWindowManager();
            int height = wm1.getDefaultDisplay().getHeight();
            AppAllUseUtil.getInstance().setListheight(height / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * By default the home page has no back history, and goBack does nothing.
     */
    public boolean canGoBack() {
        return false;
    }


    public void goBack() {
    }


    /**
     * Night mode applies the fixed text color and loads the white default logo only when no custom
     * logo is stored and the fragment is NeTheme or no custom background is stored. Day mode
     * restores the stored input color and the default logo when no custom logo is stored.
     */
    public void changeToNight(boolean night) {
        TextView tv_update_notice = (TextView) mRootview.findViewById(R.id.tv_update_notice);
        if (night) {
            try {
                if (mRootview != null) {
                    mSearchTextAtHome = (EditText) mRootview.findViewById(R.id.homepage_tx);
                    mSearchTextAtHome.setTextColor(mContext.getResources().getColor(R.color.left_fonts_color));
                    String readlogo64 = UserPreferenceDefault.getLogo();
                    String readbg64 = UserPreferenceDefault.getBg();
                    if (TextUtils.isEmpty(readlogo64) && (this instanceof NeTheme || TextUtils.isEmpty(readbg64))) {
                        Glide.with(losefocus_bt.getContext()).load(R.mipmap.home_top_white).into(losefocus_bt);
                    }
                    if (tv_update_notice != null) {
                        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
                        tv_update_notice.setTextColor(-1);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                if (mRootview != null) {
                    mSearchTextAtHome = (EditText) mRootview.findViewById(R.id.homepage_tx);

                    int readtrantag = UserPreferenceDefault.getUserInputColor();

                    mSearchTextAtHome.setTextColor(readtrantag);
                    String readlogo64 = UserPreferenceDefault.getLogo();

                    if (TextUtils.isEmpty(readlogo64)) {
                        Glide.with(losefocus_bt.getContext()).load(R.mipmap.home_top).into(losefocus_bt);
                    }
                    if (tv_update_notice != null) {
                        tv_update_notice.setTextColor(mContext.getResources().getColor(R.color.nightgraytext));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Gives focus back to the grid, looks up the left button again, and refreshes its icon on the
     * pool.
     */
    public void resume() {
        try {
            if (mSc_app != null) {
                mSc_app.requestFocus();
            }
            v_left = (ImageView) mRootview.findViewById(R.id.fl_left);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    EnigineMsgUtil.getInstance(mContext).icon(v_left);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty input is ignored. Otherwise it marks searching, hands the text to the host activity,
     * and records a "search" analytics event unless the OsUtil check is true. An analytics failure
     * is swallowed so it cannot stop the search.
     */
    public void onSearch(String mSearchtext) {
        if (TextUtils.isEmpty(mSearchtext)) {
            return;
        }
        startsurf = true;
        //初始化搜索
        SearchInputEvent searchInputEvent = new SearchInputEvent();
        searchInputEvent.setUrl(mSearchtext);
        ((HomeActivity) mContext).onSearchInput(searchInputEvent);

        try {
            if (!OsUtil.checkIsGoogleYjOrKito(mContext)) {
                //搜索统计
                Map<String, Object> music = new HashMap<>();
                music.put("key", mSearchtext);
                MobclickAgent.onEventObject(mContext, "search", music);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empties and unfocuses the search box when it exists, and always resets startsurf.
     */
    public void resumeText() {
        if (mSearchTextAtHome != null) {
            mSearchTextAtHome.setText("");
            mSearchTextAtHome.clearFocus();
        }
        startsurf = false;
    }
}

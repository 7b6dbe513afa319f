/*
 * Shows a bottom dialog that lists the videos found on the hosting activity's current web page,
 * plays the chosen one in an embedded SuperPlayerView, and offers per-site and playback settings.
 * showPopupWindow is the entry point: it builds the view and dialog through init on first use,
 * starts a two-second timer so the embedded player and the page video don't play together, and
 * after 500 ms refreshes the list through notifyDataSetChanged. That refresh selects an item and
 * hands it to clickOn, which loads it into the player. Dismissing the dialog normally pauses
 * playback and shows a floating ball that reopens it, and each dismissed dialog is replaced by a
 * new one. The Activity must implement HomeActivityImpl, and most branches share state through
 * UserPreference keys.
 */
package com.norvanex.modulefunc.sniff;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.example.moduledatabase.sp.UserPreference;
import app.search.SearchApi;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.globalvariable.Constants;
import app.util.AppUtils;
import com.norvanex.modulebase.utils.IntentUtil;
import app.util.WebUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import app.util.ScreenUtils;
import cast.RemotePlayLauncher;
import resolver.UrlResolver;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.NewItemVideoAdapter;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulenetrequest.ServiceApi;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.GeckoWebVideoController;
import player.PlayerType;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

import custom.OsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.greenrobot.eventbus.EventBus;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.floats.FloatLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * Single instance reached through getInstance; every method runs against the one Activity captured
 * when that instance was created.
 */
public class SniffVideoWindow {

    /**
     * Shared instance; destory sets it back to null so the next getInstance builds a fresh window
     * for a new Activity.
     */
    private static SniffVideoWindow mInstance = null;
    /**
     * Theme last applied to the header texts. It starts false, so in day mode the first show
     * leaves the layout's own colours, and showPopupWindow only recolours when the theme has
     * changed since.
     */
    private boolean lastNightmode;
    /**
     * Inflated once in initView and reused as the content of every DialogLayer that parepMenu
     * builds; onDismissed detaches it so the next layer can attach it.
     */
    private View rootView;
    TextView tv_player;
    private GridView newItemListView;
    /**
     * Settings rows rebuilt by initSettleListSyc; the same list object is handed to SettleAdapter
     * and indexed by its click handler.
     */
    private ArrayList<SettleActivityBean> mDetails;

    private SettleAdapter mMAdapter;

    /**
     * Cast throughout to HomeActivityImpl and AppCompatActivity, so the Activity passed in must be
     * both.
     */
    private Activity mContext;

    SuperPlayerView mSpvPlay;
    ListView lv_settle;
    private LinearLayout mCl_root;
    /**
     * One-shot flag: while true, the next dismissal neither pauses the player nor shows the ball,
     * and dismissCallBack resets it to false. The full-screen callback, the close button and
     * setNotPause set it.
     */
    boolean notPause = false;
    /**
     * Item most recently passed to clickOn; it drives settings row 4 and its title.
     */
    private UpdateInputEvent tempSelect;

    /**
     * Updated only when switchHv is called with fromHome true.
     */
    boolean screenIsVercal = true;
    /**
     * While true, automatic (hand false) show requests are ignored; setInWaitting sets it and
     * clears it after 5 seconds.
     */
    boolean inWaitting = false;

    /**
     * Floating ball created by addBoll. The periodic task reads whether it is shown to decide
     * which video to pause.
     */
    public FloatLayer mJsfloatLayer;

    /**
     * Null until init runs; after each dismissal, parepMenu replaces it with a new layer.
     */
    private DialogLayer mBuild;

    /**
     * System brightness sampled on each show, or -1 when the setting is missing. Any other value
     * makes onDismissed clear the window's brightness override.
     */
    private int mBrightness;

    /**
     * Maps playlist URLs generated by getPlayUrl back to the item's own URL, so clickOn can
     * compare the player's URL with the item URL.
     */
    HashMap<String, String> localUrlmMap = new HashMap<>();

    private NewItemVideoAdapter mNewItemVideoAdapter;

    /**
     * Horizontal and vertical containers; switchHv moves the player between them and shows only
     * the one that holds it.
     */
    LinearLayout mllVideo_h, mllVideo_v;

    /**
     * Only stores the Activity; no views exist until init runs.
     */
    public SniffVideoWindow(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * After the first call, the context argument is ignored and the cached instance is returned.
     * The method is synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SniffVideoWindow getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new SniffVideoWindow(context);
        }
        return mInstance;
    }

    /**
     * initView must come first, because parepMenu uses rootView as the dialog content.
     */
    public void init() {
        initView();
        parepMenu();
    }

    /**
     * Builds a bottom-anchored dialog that can be cancelled by tapping outside or pressing back.
     * It is called again from onDismissed, so every show uses a fresh layer.
     */
    public void parepMenu() {
        mBuild = AnyLayer.dialog(mContext)
                .contentView(rootView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#860C0C0C"))
                .gravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createBottomAlphaInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createBottomOutAnim(target);
                    }
                });
        // onDismissing runs dismissCallBack as the dismissal begins, and onDismissed handles
        // cleanup after the out-animation.
        mBuild.onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {
                        dismissCallBack();
                    }

                    @Override
                    public void onDismissed(Layer layer) {
                        // A View can have only one parent, so rootView must leave the old layer's
                        // container before the rebuilt layer can add it.
                        if (rootView.getParent() != null)
                            ((ViewGroup) rootView.getParent()).removeView(rootView);
                        // Prepares the next layer so that the later showPopupWindow call has an
                        // mBuild to show.
                        parepMenu();

                        try {
                            // Clears any window brightness override only when a system value was
                            // read on show; -1 in screenBrightness makes the window follow the
                            // system setting again.
                            if (mBrightness != -1) {
                                Window window = mContext.getWindow();
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                layoutParams.screenBrightness = -1;
                                window.setAttributes(layoutParams);
                            }

                        } catch (Exception e) {

                        }
                    }
                });

    }

    /**
     * Minimizes on dismissal: unless notPause is set or the player is in tiny in-screen mode, it
     * pauses and shows the floating ball. Otherwise it only consumes the flag. For example, the
     * close button sets notPause, so that dismissal shows no ball and the flag returns to false.
     */
    public void dismissCallBack() {
        if (!notPause && !mSpvPlay.isTinyInScreen()) {
            mSpvPlay.pause();
            addBoll();
        } else {
            notPause = false;
        }
    }

    /**
     * Passes true, which always re-selects the last item.
     */
    public void notifyDataSetChanged() {
        notifyDataSetChanged(true);
    }

    /**
     * Refreshes the grid from the activity's video list. When mustClick is false and an item is
     * already selected, the selection is kept. Otherwise the last item is selected and loaded
     * through clickOn. Example: three items, none selected, mustClick false; updateSelect stays
     * true, index 2 is marked and clickOn(2) runs, unless sort-by-content is on. In that case the
     * list is sorted first and the selected item's new index is loaded.
     */
    public synchronized void notifyDataSetChanged(boolean mustClick) {
        // Returns before initView has attached the adapter.
        if (newItemListView == null || newItemListView.getAdapter() == null)
            return;

        ArrayList<UpdateInputEvent> allVideoMode = ((HomeActivityImpl) mContext).getAllVideoMode();

        // The copy lets sortBySet reorder without touching the activity's list. The elements are
        // the same objects, so setSelect changes are visible in both lists.
        ArrayList<UpdateInputEvent> updateInputEvents1 = new ArrayList<UpdateInputEvent>(allVideoMode);

        boolean updateSelect = true;

        if (!mustClick) {
            for (UpdateInputEvent i : updateInputEvents1) {
                if (i.isSelect()) {
                    updateSelect = false;
                    break;
                }
            }
        }

        // True when the spinner's second entry (sort by content) was last chosen.
        boolean RESORTSNIFFRESULT = UserPreference.read("RESORTSNIFFRESULT", false);
        if (updateSelect) {
            try {
                for (int i = 0; i < updateInputEvents1.size(); i++) {
                    if (i == updateInputEvents1.size() - 1) {
                        updateInputEvents1.get(i).setSelect(true);
                        if (!RESORTSNIFFRESULT) {
                            clickOn(i, updateInputEvents1);
                        }
                    } else {
                        updateInputEvents1.get(i).setSelect(false);
                    }
                }
                // Sorting moves the selected item, so its index is found again before it is
                // loaded.
                if (RESORTSNIFFRESULT) {
                    sortBySet(updateInputEvents1);
                    for (int i = 0; i < updateInputEvents1.size(); i++) {
                        if (updateInputEvents1.get(i).isSelect()) {
                            clickOn(i, updateInputEvents1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((NewItemVideoAdapter) newItemListView.getAdapter()).updateList(updateInputEvents1);
        } else {
            if (RESORTSNIFFRESULT) {
                sortBySet(updateInputEvents1);
            }
            ((NewItemVideoAdapter) newItemListView.getAdapter()).updateList(updateInputEvents1);
            // With an existing selection kept, the player is only restarted after 300 ms when
            // autoplay is on.
            boolean read = UserPreference.read("VIDEOAUTOPLAY", true);
            if (read) {
                mSpvPlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // timer is null before the first show and after the close button, so no
                        // playback starts in those states.
                        if (timer == null) {
                            return;
                        }
                        mSpvPlay.start();
                    }
                }, 300);
            }
        }


    }


    /**
     * Ranks items by a weight taken from msg. For URLs containing "m3u8", msg is parsed as a
     * double and truncated; otherwise it is parsed as a long. Unparseable or null msg gives 0.
     * Items are sorted by descending weight, and Collections.sort is stable, so equal weights keep
     * their order. Example: msgs "12.7" on an m3u8 URL and "300" on another give weights 12 and
     * 300, so the second item moves first.
     */
    private static void sortBySet(ArrayList<UpdateInputEvent> updateInputEvents1) {


        for (UpdateInputEvent i : updateInputEvents1) {
            long time = updateInputEvents1.get(0).getTime();
            long weight = 0;
            if (i.getUrl().contains("m3u8")) {
                try {
                    weight = Double.valueOf(i.getMsg()).intValue();
                } catch (Exception e) {

                }
            } else {
                try {
                    weight = Long.parseLong(i.getMsg());
                } catch (Exception e) {

                }
            }
            i.setWeight(weight);
        }


        Collections.sort(updateInputEvents1, (o1, o2) -> Long.compare(o2.getWeight(), o1.getWeight()));
    }

    /**
     * Null before init and after destory.
     */
    public SuperPlayerView getSpvPlay() {
        return mSpvPlay;
    }

    public void setNotPause(boolean notPause) {
        this.notPause = notPause;
    }

    /**
     * Moves the player into the vertical or horizontal container with a height of one third of the
     * larger screen dimension. Example: 1080×2400 gives 2400/3 = 800 px in either orientation. A
     * zero result falls back to 240 dp. fromHome only controls whether screenIsVercal is recorded.
     */
    synchronized public void switchHv(boolean isVertical, boolean fromHome) {
        if (fromHome) {
            screenIsVercal = isVertical;
        }
        // Returns before initView has created the player; the screen flag is still recorded.
        if (mSpvPlay == null) {
            return;
        }
        // The player must leave its current container before addView, because a View with a parent
        // can't be added again.
        ViewParent parent = mSpvPlay.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mSpvPlay);
        }
        int sceenHeight = ScreenUtils.getFullScreenHeight(mContext);
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int height = sceenHeight / 3;
        if (screenWidth > sceenHeight) {
            height = screenWidth / 3;
        }
        if (height == 0) {
            height = ScreenUtils.dp2px(240);
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (isVertical) {
            mllVideo_v.addView(mSpvPlay, lp);

            mllVideo_h.setVisibility(View.GONE);
            mllVideo_v.setVisibility(View.VISIBLE);
        } else {
            mllVideo_h.addView(mSpvPlay, lp);
            mllVideo_v.setVisibility(View.GONE);
            mllVideo_h.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the dialog content and creates the player. It places the player, then wires the
     * sort spinner, full-screen callback, buttons, settings list and video grid.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        rootView = layoutInflater.inflate(R.layout.sniffvideo_result, null);
        mCl_root = rootView.findViewById(R.id.cl_root);
        mSpvPlay = new SuperPlayerView(mContext);
        mllVideo_h = rootView.findViewById(R.id.ll_video_h);
        mllVideo_v = rootView.findViewById(R.id.ll_video_v);


        // VIDEOPOS 0 follows the current orientation (landscape gives the horizontal container), 1
        // forces vertical, and any other value forces horizontal.
        int read = UserPreference.read("VIDEOPOS", 0);
        if (read == 0) {
            boolean landscape = ScreenUtils.isLandscape(mContext);
            switchHv(!landscape, false);
        } else if (read == 1) {
            switchHv(true, false);
        } else {
            switchHv(false, false);
        }
        NiceSpinner niceSpinner = rootView.findViewById(R.id.nice_spinner);
        List<String> dataset = new LinkedList<>(Arrays.asList(mContext.getString(R.string.sort_bytime), mContext.getString(R.string.sort_by_content)));
        niceSpinner.attachDataSource(dataset);
        // Read before the listener is attached, so the spinner's initial index reflects the stored
        // choice: 1 when sort-by-content is on.
        boolean RESORTSNIFFRESULT = UserPreference.read("RESORTSNIFFRESULT", false);
        niceSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                // Stores the choice and re-runs the refresh with mustClick true, so the last item
                // of the re-sorted or unsorted list is loaded.
                UserPreference.save("RESORTSNIFFRESULT", position == 1);
                notifyDataSetChanged();
            }
        });
        niceSpinner.setSelectedIndex(RESORTSNIFFRESULT ? 1 : 0);


        // Entering full screen hides the dialog with notPause set, so playback continues. Leaving
        // it reopens the dialog, and if the host is paused, the player is paused after 1 s, with
        // the check repeated when the delay ends.
        mSpvPlay.setFullCallBack(new SuperPlayerView.FullScreenCallback() {
            @Override
            public void onFullScreenChange(boolean ab) {
                if (ab) {
                    notPause = true;
                    dismissPopupWindow();
                } else {
                    showPopupWindow(true);
                    if (((HomeActivityImpl) mContext).isPause() && mSpvPlay != null) {
                        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (((HomeActivityImpl) mContext).isPause() && mSpvPlay != null) {
                                    mSpvPlay.pause();
                                }
                            }
                        }, 1000);

                    }
                }
            }
        });


        // Offers the three placement modes with the stored one marked; the choice is saved and
        // applied at once with the same mapping as initView.
        rootView.findViewById(R.id.iv_hv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int read = UserPreference.read("VIDEOPOS", 0);
                String[] strings = new String[]{mContext.getString(R.string.play_sniff_v_0), mContext.getString(R.string.play_sniff_v_1), mContext.getString(R.string.play_sniff_v_2)};
                strings = WebUtils.markCheckedOption(strings, read);
                BottomMenu.show((AppCompatActivity) mContext, strings, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        UserPreference.save("VIDEOPOS", index);
                        if (index == 0) {
                            boolean landscape = ScreenUtils.isLandscape(mContext);
                            switchHv(!landscape, false);
                        } else if (index == 1) {
                            switchHv(true, false);
                        } else {
                            switchHv(false, false);

                        }
                    }
                }).setTitle(mContext.getString(R.string.play_sniff_0));
            }
        });
        // Cancelling the timer stops the periodic pause task and blocks the delayed autostart in
        // notifyDataSetChanged. notPause keeps dismissCallBack from pausing the released player or
        // showing the ball. The activity's list is then cleared off the UI thread, and
        // SWITCHBOTTOMLEFT is posted.
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (mSpvPlay != null) {
                    mSpvPlay.release();
                    notPause = true;
                }
                dismissPopupWindow();

                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivityImpl) mContext).getAllVideoMode().clear();
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SWITCHBOTTOMLEFT));
                    }
                });

            }
        });
        // Plain dismissal; dismissCallBack then pauses and shows the ball unless notPause is set
        // or the player is in tiny mode.
        rootView.findViewById(R.id.btn_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });

        // Runs on a worker thread; the rows appear once initSettleListSyc posts back to the UI
        // thread.
        initSettleList();
        tv_player = (TextView) rootView.findViewById(R.id.tv_player);
        newItemListView = (GridView) rootView.findViewById(R.id.mv_lists);
        // The adapter starts with a snapshot; later refreshes go through updateList.
        ArrayList<UpdateInputEvent> mNotifyHasVideos = new ArrayList<>(((HomeActivityImpl) mContext).getAllVideoMode());
        mNewItemVideoAdapter = new NewItemVideoAdapter(mContext, mNotifyHasVideos);
        newItemListView.setAdapter(mNewItemVideoAdapter);
        // Tapping the selected item opens its action menu, and tapping another item selects and
        // loads it; every other item is deselected. The copy holds the adapter's own element
        // objects, so notifyDataSetChanged shows the new flags.
        newItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewItemVideoAdapter newItemAdapter = (NewItemVideoAdapter) newItemListView.getAdapter();
                ArrayList<UpdateInputEvent> orilist = newItemAdapter.getList();
                ArrayList<UpdateInputEvent> list = new ArrayList<>(orilist);
                for (int i = 0; i < list.size(); i++) {
                    if (i == position) {
                        if (list.get(i).isSelect()) {
                            onItemLong(view, position);
                        } else {
                            list.get(i).setSelect(true);
                            clickOn(position, list);
                        }
                    } else {
                        list.get(i).setSelect(false);
                    }
                }
                newItemAdapter.notifyDataSetChanged();
            }
        });

        newItemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the event, so the plain click handler doesn't also fire.
                onItemLong(view, position);
                return true;
            }
        });
    }

    /**
     * Shows an action menu for the grid item at arg2. Each menu order equals the item id, so
     * entries appear sorted by id: player_other (id 10) is added third but shown last.
     */
    private void onItemLong(View arg1, int arg2) {
        NewItemVideoAdapter newItemAdapter = (NewItemVideoAdapter) newItemListView.getAdapter();
        UpdateInputEvent videoInfo = (UpdateInputEvent) newItemAdapter.getItem(arg2);
        Context contextTemp = mContext;
        // On HUAWEI devices the popup uses a theme wrapper with the NoPopupAnimation style.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            contextTemp = new ContextThemeWrapper(mContext, R.style.NoPopupAnimation);
        }
        PopupMenu popup = new PopupMenu(contextTemp, arg1, Gravity.CENTER);
        Menu menu = popup.getMenu();
        menu.add(0, 0, 0, R.string.innerplayer);
        menu.add(0, 2, 2, R.string.player_select);
        menu.add(0, 10, 10, R.string.player_other);
        menu.add(0, 3, 3, R.string.dlan);
        menu.add(0, 4, 4, R.string.Main_MenuCopyLinkUrl);
        menu.add(0, 5, 5, R.string.share);
        menu.add(0, 6, 6, R.string.download);
        menu.add(0, 7, 7, R.string.smallwindows);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: {
                        // Only the inner player gets the URL from getPlayUrl, which may be a
                        // generated playlist URL; the other actions pass the raw item URL.
                        String m3u8OrNet = getPlayUrl(videoInfo);
                        ((HomeActivityImpl) mContext).goPlayer(m3u8OrNet, PlayerType.MYPLAYER.getState());
                        break;
                    }
                    case 2: {
                        ((HomeActivityImpl) mContext).goPlayer(videoInfo.getUrl(), PlayerType.VIDEOSLECT.getState());
                        break;
                    }
                    case 3: {
                        new RemotePlayLauncher().launch(videoInfo.getUrl(), "video.example", mContext);
                        break;
                    }
                    case 4: {
                        AppUtils.copyText(mContext, videoInfo.getUrl(), mContext.getString(R.string.copyok));
                        break;
                    }
                    case 5: {
                        AppUtils.shareText(mContext, mContext.getString(R.string.yj_res), videoInfo.getUrl());
                        break;
                    }
                    case 6: {
                        goDownload(videoInfo);
                        break;
                    }
                    case 7: {
                        ((HomeActivityImpl) mContext).goPlayer(videoInfo.getUrl(), PlayerType.SMALLPLAYER.getState());
                        break;
                    }
                    case 10: {
                        ((HomeActivityImpl) mContext).goPlayer(videoInfo.getUrl(), PlayerType.OTHERPLAYER.getState());
                        break;
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Null when the activity has no current web view.
     */
    private String getUrl() {
        if (((HomeActivityImpl) mContext).getCurrentWebView() == null) {
            return null;
        }
        return ((HomeActivityImpl) mContext).getCurrentWebView().getUrl();
    }


    /**
     * Created by the first showPopupWindow and nulled only by the close button;
     * notifyDataSetChanged also checks it before autostarting.
     */
    Timer timer;
    /**
     * Flipped by settings row 0 and set by setIsAuto.
     */
    boolean isAuto;

    /**
     * Builds the settings rows off the UI thread; exceptions are printed and the list is left as
     * it was.
     */
    private void initSettleList() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    initSettleListSyc();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Synchronized so overlapping background calls rebuild mDetails one at a time. Each row's pos,
     * not its list position, is the key the click handler switches on. Switch rows use "0" for on
     * and "1" for off. Example: a host whose status is not deny gives row 0 the value "0".
     */
    synchronized private void initSettleListSyc() {
        lv_settle = (ListView) rootView.findViewById(R.id.lv_settle);
        if (mDetails == null)
            mDetails = new ArrayList<SettleActivityBean>();
        else
            mDetails.clear();
        // The current page's host selects the per-site status shown by row 0.
        String host = UrlUtils.getHost(getUrl());

        boolean read = UserPreference.read("VIDEOAUTOPLAY", true);
        PowerBean.Status power = PowerProviderWrapper.getPlayStatus(host);


        boolean pagesettle = true;
        if (power == PowerBean.Status.deny) {
            pagesettle = false;

        }
        if (!isAuto) {

        }

        // Row 0 is added only when the auto-small mode is not 2, so list positions shift by one in
        // that mode.
        if (AppAllUseUtil.getInstance().isWebvideoAutoSmll() != 2) {
            mDetails.add(new SettleActivityBean(0, mContext.getString(R.string.video_sniff_0), SettleAdapter.ItemType.SWITCH
                    , pagesettle ? "0" : "1"));
        }
        mDetails.add(new SettleActivityBean(1, mContext.getString(R.string.video_sniff_1), SettleAdapter.ItemType.SWITCH
                , read ? "0" : "1"));

        boolean playback = UserPreference.read("VIDEOPLATBACKGROUD", true);
        if (UserPreference.read("sniffvideov2", false)) {

        }


        mDetails.add(new SettleActivityBean(3, mContext.getString(R.string.video_sniff_3),
                SettleAdapter.ItemType.SELECT,
                mContext.getString(R.string.video_sniff_4)));


        // Row 4 appears only after clickOn has selected an item with a non-empty name.
        if (tempSelect != null) {
            String title = tempSelect.getName();
            if (!TextUtils.isEmpty(title)) {
                mDetails.add(new SettleActivityBean(4, mContext.getString(R.string.video_sniff_5) + title,
                        SettleAdapter.ItemType.SELECT,
                        mContext.getString(R.string.video_sniff_6)));
            }
        }
        mDetails.add(new SettleActivityBean(7, mContext.getString(R.string.play_background), SettleAdapter.ItemType.SWITCH
                , playback ? "0" : "1"));

        mDetails.add(new SettleActivityBean(6, mContext.getString(R.string.more_settle), SettleAdapter.ItemType.BUTTOM
                , ""));


        // Adapter and listener are created on the first pass only; later passes hand the rebuilt
        // list to the existing adapter.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMAdapter == null) {
                    mMAdapter = new SettleAdapter(mDetails, mContext, new SettleAdapter.NightModeChecker() {
                        @Override
                        public boolean isNightMode() {
                            return BaseApplication.getAppContext().isNightMode();
                        }
                    });
                    lv_settle.setAdapter(mMAdapter);
                    lv_settle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Dispatches on the row's pos because rows are conditional. For
                            // example, with row 0 omitted, list position 0 is pos 1.
                            switch (mDetails.get(position).getPos()) {
                                // Toggles the site's status: a host not denied is stored with
                                // value 1 and the dialog closes; a denied host is stored with
                                // value 0. The list is then rebuilt so the switch reflects the new
                                // state.
                                case 0: {
                                    String title = ((HomeActivityImpl) mContext).getCurrentWebView().getTitle();
                                    String host = UrlUtils.getHost(getUrl());
                                    PowerBean.Status power = PowerProviderWrapper.getPlayStatus(host);
                                    boolean pagesettle = true;
                                    if (power == PowerBean.Status.deny) {
                                        pagesettle = false;

                                    }
                                    if (pagesettle) {
                                        PowerProviderWrapper.add(host, title, "PACE", 1);
                                        dismissPopupWindow();
                                    } else {
                                        PowerProviderWrapper.add(host, title, "PACE", 0);
                                    }
                                    isAuto = !isAuto;
                                    initSettleList();
                                    break;
                                }
                                case 1: {
                                    // Inverts autoplay, using the same default (true) as every
                                    // other read of this key.
                                    UserPreference.save("VIDEOAUTOPLAY", !UserPreference.read("VIDEOAUTOPLAY", true));
                                    initSettleList();
                                    break;
                                }
                                case 2: {
                                    AppUtils.showMessage(mContext, -1, R.string.tip, R.string.sniff_xy, new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            UserPreference.save("sniffvideov2", !UserPreference.read("sniffvideov2", false));
                                            initSettleList();
                                            return false;
                                        }
                                    });
                                    break;
                                }
                                case 3: {
                                    dismissPopupWindow();
                                    SearchInputEvent searchInputEvent = new SearchInputEvent();
                                    searchInputEvent.setUrl(ServiceApi.clubApi() + "block.html");
                                    // Sticky posting lets a subscriber that registers later still
                                    // receive the page request.
                                    EventBus.getDefault().postSticky(searchInputEvent);
                                    break;
                                }
                                case 4: {
                                    if (tempSelect != null) {
                                        // The TOURL event carries the selected item's title value.
                                        String originUrl = tempSelect.getTitle();
                                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, originUrl));
                                    }
                                    break;
                                }
                                // Lets the user pick a player; the chosen item id is stored in
                                // videoplayerv2. Id 1 is offered only when the web core is neither
                                // UC nor Gecko. Ids and orders differ for two entries: x5wx_play
                                // has id 3 but shows second, and player_other has id 2 but shows
                                // third.
                                case 5: {
                                    Context contextTemp = mContext;
                                    if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                                        contextTemp = new ContextThemeWrapper(mContext, R.style.NoPopupAnimation);
                                    }
                                    PopupMenu popup = new PopupMenu(contextTemp, mSpvPlay, Gravity.CENTER);
                                    Menu menu = popup.getMenu();
                                    menu.add(0, 0, 0, R.string.innerplayer);
                                    if (!OsUtil.checkIsUcCore() && !OsUtil.checkIsGecko()) {
                                        menu.add(0, 1, 1, R.string.x5_play);
                                    }
                                    menu.add(0, 3, 2, R.string.x5wx_play);
                                    menu.add(0, 2, 3, R.string.player_other);
                                    menu.add(0, 4, 4, R.string.float_play);
                                    menu.add(0, 5, 5, R.string.player_select);


                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        public boolean onMenuItemClick(MenuItem item) {
                                            UserPreference.save("videoplayerv2", item.getItemId());
                                            AnyLayer.toast().message(mContext.getString(R.string.changesuccess)).textColorInt(Color.WHITE).backgroundColorRes(R.color.colorAccent).gravity(Gravity.CENTER).show();
                                            return true;
                                        }
                                    });
                                    popup.show();
                                    break;
                                }
                                case 6: {
                                    IntentUtil.goVideoSetting((AppCompatActivity) mContext);
                                    break;
                                }
                                case 7: {
                                    // Inverts background playback with its default of true,
                                    // matching pause(); the rebuild updates the switch.
                                    boolean read = UserPreference.read("VIDEOPLATBACKGROUD", true);
                                    UserPreference.save("VIDEOPLATBACKGROUD", !read);
                                    initSettleList();
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    mMAdapter.notifyDataSetChanged(mDetails);
                }

            }

        });

    }

    /**
     * Starts a download of the item's play URL after registering the item's headers for that URL.
     * It uses the web view's user agent or a fixed fallback, and msg parsed as an int as the
     * length argument. When parsing fails (for example, msg "12.5" or null), the catch path
     * downloads with length 0 and the fallback agent.
     */
    public void goDownload(UpdateInputEvent videoInfo) {
        String m3u8OrNet = getPlayUrl(videoInfo);
        Map<String, String> headers = videoInfo.getHeaders();
        com.norvanex.modulebase.utils.AppAllUseUtil.getInstance().setDownloadHead(m3u8OrNet, headers);
        try {
            String ua = ((HomeActivityImpl) mContext).getCurrentWebView().getUA();
            if (TextUtils.isEmpty(ua)) {
                ua = "Mozilla/5.0 (Android 13; Mobile; rv:109.0) Gecko/118.0 Firefox/118.0";
            }
            long l = Integer.parseInt(videoInfo.getMsg());
            ((HomeActivityImpl) mContext).startDownload(m3u8OrNet,
                    ua,
                    "filename=" + videoInfo.getName(),
                    "",
                    l, "", videoInfo.getUrl(), true);
        } catch (Exception e) {
            long l = 0;
            ((HomeActivityImpl) mContext).startDownload(m3u8OrNet, "Mozilla/5.0 (Android 13; Mobile; rv:109.0) Gecko/118.0 Firefox/118.0",
                    "filename=" + videoInfo.getName(),
                    "", l, "", videoInfo.getUrl(), true);
            e.printStackTrace();
        }
    }

    /**
     * Creates the floating ball once, then shows it whenever it is hidden. Tapping it reopens the
     * dialog as a user request, and a long press moves the player into tiny in-window mode.
     * Exceptions are printed and nothing is shown.
     */
    private void addBoll() {
        try {
            if (mJsfloatLayer == null) {
                Context context = mContext;

                CardView floatCardView = new CardView(context);

                final ImageView mFloatIconView = new ImageView(context);
                mFloatIconView.setImageResource(R.drawable.player_play);
                mFloatIconView.setBackgroundColor(context.getResources().getColor(R.color.dialogButtonIOSNormal));
                floatCardView.addView(mFloatIconView);
                floatCardView.setCardBackgroundColor(Color.TRANSPARENT);
                floatCardView.setPadding(9, 0, 0, 0);
                // The corner radius is half the 55 dp side (integer division), so the card is
                // drawn round.
                int dp2 = ScreenUtils.dp2px(55);
                floatCardView.setRadius(dp2 / 2);
                floatCardView.setLayoutParams(new ViewGroup.LayoutParams(dp2, dp2));
                mJsfloatLayer = new FloatLayer(context);
                mJsfloatLayer
                        .floatView(floatCardView)
                        .snapEdge(4)
                        .outside(false)
                        .defPercentX(1.0f)
                        .defPercentY(0.8f)
                        .defAlpha(0.0f)
                        .defScale(0.0f)
                        .normalAlpha(0.9f)
                        .normalScale(1.0f)
                        .lowProfileDelay(2000)
                        .lowProfileAlpha(0.5f)
                        .lowProfileScale(0.8f)
                        .lowProfileIndent(0.5f)
                        .paddingLeft(45)
                        .paddingTop(45)
                        .paddingRight(45)
                        .paddingBottom(45)
                        .marginLeft(0)
                        .marginTop(50)
                        .marginRight(0)
                        .marginBottom(0)
                        .onFloatLongClick(new Layer.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(Layer layer, View v) {
                                if (mSpvPlay != null) {
                                    mSpvPlay.startTinyScreenInwindow();
                                }
                                return false;
                            }
                        })
                        .onFloatClick(new Layer.OnClickListener() {
                            @Override
                            public void onClick(Layer layer, View v) {
                                showPopupWindow(true);
                            }
                        })
                ;

                mJsfloatLayer.onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {

                    }

                    @Override
                    public void onDismissed(Layer layer) {

                    }
                });


                mJsfloatLayer.show();
            }
            // Also covers the layer created earlier and later dismissed, for example by
            // showPopupWindow.
            if (!mJsfloatLayer.isShown()) {
                mJsfloatLayer.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Suppresses automatic shows for 5 s. Each call posts its own reset, so a call at 0 s and
     * another at 3 s both end at 5 s.
     */
    public void setInWaitting() {
        inWaitting = true;
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inWaitting = false;
            }
        }, 5000);
    }

    /**
     * hand is true for user-initiated opens. Automatic requests are dropped when the dialog is
     * already up, during the wait window, or for a host denied within the last 10 days. The method
     * builds the dialog on first use, applies agreement and theme state, starts the pause timer,
     * and refreshes the list after 500 ms. It then shows the dialog, refreshes settings and
     * samples brightness.
     */
    public void showPopupWindow(boolean hand) {

        if (isShow()) {
            return;
        }
        if (!hand && inWaitting) return;
        // The dialog replaces the ball while open.
        if (mJsfloatLayer != null)
            mJsfloatLayer.dismiss();
        if (!hand) {
            // DENYSNIFF plus host stores when that host last returned a deny result. 864000000 ms
            // is ten days, so an automatic show within ten days of a deny returns here.
            long read = UserPreference.read("DENYSNIFF" + (((HomeActivityImpl) mContext).getCurrenthost()), 0L);
            if (read > System.currentTimeMillis() - 864000000L) {
                return;
            }
        }

        if (mBuild == null) {
            init();
        }
        // Until the agreement is accepted, the dialog shows the agreement panel instead of the
        // video area.
        if (UserPreference.read("GUANYINGMOSHIXIEYI", false)) {
            rootView.findViewById(R.id.cl_xieyi).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_video).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.cl_xieyi).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_video).setVisibility(View.GONE);
            // Accepting dismisses the dialog and saves the flag. After 500 ms it swaps in the
            // video area, and after another 500 ms it starts the player in tiny in-window mode.
            rootView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSpvPlay != null) {
                        dismissPopupWindow();
                    }
                    UserPreference.save("GUANYINGMOSHIXIEYI", true);
                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootView.findViewById(R.id.cl_xieyi).setVisibility(View.GONE);
                                rootView.findViewById(R.id.ll_video).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mSpvPlay != null) {
                                            mSpvPlay.start();
                                            mSpvPlay.startTinyScreenInwindow();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }
                    }, 500);


                }
            });
            // Declining turns off the web-player replacement and closes the dialog without saving
            // acceptance, so the panel appears again on the next show.
            rootView.findViewById(R.id.tv_deny).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppAllUseUtil.getInstance().setInsteadwebplayer(false);
                    dismissPopupWindow();
                }
            });
            TextView tv_msg = rootView.findViewById(R.id.tv_xymsg);
            tv_msg.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
        }


        try {
            // Header texts are recoloured only on a theme change: night mode uses daygray, and day
            // mode uses nightgray.
            if (BaseApplication.getAppContext().isNightMode()) {
                if (!lastNightmode) {
                    int color = mContext.getResources().getColor(R.color.daygray);
                    ((TextView) rootView.findViewById(R.id.tv_player)).setTextColor(color);
                    ((TextView) rootView.findViewById(R.id.tv_lists)).setTextColor(color);
                    ((TextView) rootView.findViewById(R.id.tv_opear)).setTextColor(color);
                    ((NiceSpinner) rootView.findViewById(R.id.nice_spinner)).setTextColor(color);
                    lastNightmode = true;
                }
            } else {
                if (lastNightmode) {
                    int color = mContext.getResources().getColor(R.color.nightgray);
                    ((TextView) rootView.findViewById(R.id.tv_player)).setTextColor(color);
                    ((TextView) rootView.findViewById(R.id.tv_lists)).setTextColor(color);
                    ((TextView) rootView.findViewById(R.id.tv_opear)).setTextColor(color);
                    ((NiceSpinner) rootView.findViewById(R.id.nice_spinner)).setTextColor(color);
                    lastNightmode = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        // Every 2 s on the UI thread: while the ball is shown, the embedded player is paused.
        // Otherwise, if the embedded player is playing, the page's video session is paused and the
        // pause script is injected, so only one video plays. Failures, such as a missing web view,
        // are swallowed.
        TimerTask task = new TimerTask() {
            public void run() {
                try {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (getBallShow()) {
                                    if (mSpvPlay != null)
                                        mSpvPlay.pause();
                                } else {
                                    if (mSpvPlay != null
                                            && mSpvPlay.isPlaying()) {
                                        ((HomeActivityImpl) mContext).getCurrentWebView().getVideoview().pauseSession();
                                        ((HomeActivityImpl) mContext).getCurrentWebView().loadJs(Constants.pauseVideo);
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }

                    });

                } catch (Exception e) {

                }
            }

        };
        // Only one timer exists; a new task object is built on each call but is scheduled only
        // when no timer is running, first run immediate and then every 2000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 0, 2 * 1000);
        }

        // Delayed so the view is attached before the title, loading indicator and list are
        // refreshed.
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String title = mContext.getString(R.string.video_mode);
                try {
                    title = title + ((HomeActivityImpl) mContext).getCurrentWebView().getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_player.setText(title);
                if (((HomeActivityImpl) mContext).getAllVideoMode().size() == 0) {
                    rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                }
                // Automatic shows pass true and always re-select the last item; user shows pass
                // false and keep an existing selection.
                notifyDataSetChanged(!hand);


                String url = ((HomeActivityImpl) mContext).getCurrentWebView().getUrl();
                // Only URLs starting with http are checked.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {

                    try {
                        SearchApi.getInstance().checkUrlBlocked(url, new SearchApi.UrlCheckCallback() {
                            @Override
                            public void onResult(String res, String host) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A "deny" result records the time for the ten-day check
                                        // and shows a message whose buttons both close the dialog.
                                        // Any other result clears a stored time, so automatic
                                        // shows resume for that host.
                                        if (TextUtils.equals(res, "deny")) {
                                            UserPreference.save("DENYSNIFF" + host, System.currentTimeMillis());
                                            MessageDialog.show((AppCompatActivity) mContext, R.string.tip, R.string.no_sniff)
                                                    .setOkButton(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            dismissPopupWindow();
                                                            return false;
                                                        }
                                                    })
                                                    .setOkButton(R.string.sure)
                                                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            dismissPopupWindow();
                                                            return false;
                                                        }
                                                    }).setCancelButton(R.string.cancel)
                                                    .setCancelable(false);
                                        } else {
                                            long read = UserPreference.read("DENYSNIFF" + host, 0L);
                                            if (read != 0L) {
                                                UserPreference.save("DENYSNIFF" + host, 0L);
                                            }
                                        }
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, 500);

        mCl_root.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ?
                R.drawable.ignore_addpage_night : R.drawable.ignore_addpage);

        // An automatic show with auto-small mode 0 and the agreement accepted keeps the dialog
        // hidden. The list refresh still runs, and clickOn may then start tiny-window playback.
        if (hand || AppAllUseUtil.getInstance().isWebvideoAutoSmll() != 0 || !UserPreference.read("GUANYINGMOSHIXIEYI", false))
            mBuild.show();
        // Rebuilt on each show so row 0 reflects the current page's host.
        initSettleList();
        try {
            mBrightness = getBrightness(mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system brightness setting, returning -1 when it is not found.
     */
    public static int getBrightness(Context mct) {
        int progress = -1;
        ContentResolver resolver = mct.getContentResolver();
        try {
            progress = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Records the chosen item and loads it into the player when its URL differs from the current
     * one or the controller has no components. Playback starts only when autoplay is on and the
     * agreement is accepted. In auto-small mode 0, with the dialog hidden and the player not
     * full-screen or tiny, the player moves into tiny in-window mode. Settings are rebuilt
     * afterwards so row 4 names the selection.
     */
    private void clickOn(int position, ArrayList<UpdateInputEvent> list) {
        // An empty list returns before list.get could fail.
        if (list != null && list.size() == 0) {
            return;
        }

        tempSelect = list.get(position);
        try {
            if (!TextUtils.isEmpty(tempSelect.getMsg())) {
                if (tempSelect.getName().contains("m3u8")) {
                    try {
                        int msgValue = Double.valueOf(tempSelect.getMsg()).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            String playurl = tempSelect.getUrl();
            boolean read = UserPreference.read("VIDEOAUTOPLAY", true);
            boolean b = UserPreference.read("GUANYINGMOSHIXIEYI", false);

            // When the player holds a generated playlist URL, it is mapped back to the item URL.
            // Re-clicking the same item then compares equal and doesn't reload.
            String url = mSpvPlay.getUrl();
            if (localUrlmMap.containsKey(url)) {
                url = localUrlmMap.get(url);
            }
            GeckoWebVideoController controller = new GeckoWebVideoController(mContext);
            //切换source一定需要重置
            mSpvPlay.setVisibility(View.VISIBLE);
            // A controller with no components forces a reload. If the controller is not a
            // GeckoWebVideoController, the cast fails, the exception is printed, and only the URL
            // comparison decides.
            boolean isRestart = false;
            try {
                int size = ((GeckoWebVideoController) (mSpvPlay.getMediaController())).getmControlComponents().size();
                if (size == 0) {
                    isRestart = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.equals(playurl, url) || isRestart) {
                mSpvPlay.release();
                String playUrl = getPlayUrl(tempSelect);
                controller.addDefaultControlComponent(tempSelect.getName(),
                        false, tempSelect.getUrl(), tempSelect.getOriginUrl(),
                        tempSelect.getOriginTitle(), playUrl);
                mSpvPlay.setVideoController(controller);
                // Headers are registered with the download helper under the play URL and also sent
                // with the player request.
                if (tempSelect.getHeaders() != null) {
                    com.norvanex.modulebase.utils.AppAllUseUtil.getInstance().setDownloadHead(playUrl, tempSelect.getHeaders());
                    mSpvPlay.setUrlWith(playUrl, tempSelect.getHeaders());
                } else {
                    mSpvPlay.setUrl(playUrl);
                }
                if (read && b) {
                    mSpvPlay.start();
                }
            } else {
                if (read && b) {
                    mSpvPlay.start();
                }
            }
            if (AppAllUseUtil.getInstance().isWebvideoAutoSmll() == 0) {
                if (!isShow() && !mSpvPlay.isFullScreen() && !mSpvPlay.isTinyInScreen()
                        && !mSpvPlay.isTinyScreen()) {
                    mSpvPlay.startTinyScreenInwindow();
                }
            }
        }
        initSettleList();
    }


    /**
     * Chooses what the player loads. Without m3u8 content, the item URL is returned. With content,
     * the item URL is also returned when msg is below 60 and the playlist lacks a VOD type tag.
     * Otherwise a playlist URL is built from the content and mapped back to the item URL. Example:
     * msg "1800" gives a generated URL, while a null or non-numeric msg fails the parse and
     * returns the item URL without mapping.
     */
    private String getPlayUrl(UpdateInputEvent item) {
        String m3u8Content = item.getM3u8Content();
        String url = item.getUrl();
        if (!TextUtils.isEmpty(m3u8Content)) {
            try {
                // short streams that are not VOD playlists play from the remote url
                if (Float.parseFloat(item.getMsg().trim())
                        < 60 &&
                        !m3u8Content.toUpperCase().contains("#EXT-X-PLAYLIST-TYPE:VOD")) {
                    return url;
                }
                url = UrlResolver.createPlaylistUrl(url,
                        m3u8Content);
                localUrlmMap.put(url, item.getUrl());
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * No-op when the dialog isn't built or isn't shown; a real dismissal runs dismissCallBack and
     * then rebuilds the layer.
     */
    public void dismissPopupWindow() {
        if (mBuild != null && mBuild.isShown()) {
            mBuild.dismiss();
        }
    }

    public boolean isShow() {
        return mBuild != null && mBuild.isShown();
    }

    /**
     * Clears the shared instance so the next getInstance builds a new window. The player is
     * paused, released and nulled, and later calls that check mSpvPlay for null return early.
     */
    public void destory() {
        mInstance = null;
        if (mSpvPlay != null) {
            mSpvPlay.pause();
            mSpvPlay.release();
            mSpvPlay = null;
        }

    }

    public void setIsAuto(boolean b) {
        this.isAuto = b;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void hideBall() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mJsfloatLayer != null)
                    mJsfloatLayer.dismiss();
            }
        });

    }

    public boolean getBallShow() {
        return mJsfloatLayer != null && mJsfloatLayer.isShown();
    }

    /**
     * Has a side effect: if the player is full-screen, it leaves full screen and returns true;
     * otherwise it returns false and changes nothing.
     */
    public boolean isVideoFull() {
        boolean b = mSpvPlay != null && mSpvPlay.isFullScreen();
        if (b) {
            mSpvPlay.stopFullScreen();
        }
        return b;
    }


    /**
     * Restarts the player only while the dialog is showing.
     */
    public void resume() {
        if (mSpvPlay == null) return;
        if (isShow()) {
            mSpvPlay.start();
        }
    }

    /**
     * With background playback enabled, the player keeps playing, and a tip is shown until either
     * button dismisses it. Each button scrolls the settings list toward its end, where the
     * background-play switch sits just before the last row. With background playback disabled, the
     * player is paused.
     */
    public void pause() {
        if (mSpvPlay == null) return;
        if (UserPreference.read("VIDEOPLATBACKGROUD", true)) {
            boolean VIDEOPLATBACKGROUDTIP = UserPreference.read("VIDEOPLATBACKGROUDTIP", true);
            if (VIDEOPLATBACKGROUDTIP)
                MessageDialog.show((AppCompatActivity) mContext, R.string.tip,
                                R.string.back_play_settle, R.string.i_know, R.string.edit)
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserPreference.save("VIDEOPLATBACKGROUDTIP", false);
                                if (mMAdapter != null && lv_settle != null) {
                                    int count = mMAdapter.getCount();
                                    lv_settle.smoothScrollToPosition(count - 1);
                                }
                                return false;
                            }
                        })
                        .setCancelButton(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserPreference.save("VIDEOPLATBACKGROUDTIP", false);
                                if (mMAdapter != null && lv_settle != null) {
                                    int count = mMAdapter.getCount();
                                    lv_settle.smoothScrollToPosition(count - 1);
                                }
                                return false;
                            }
                        });
        } else
            mSpvPlay.pause();
    }


}

/*
 * Runs a four-page onboarding pager that doubles as a settings screen. The pages let the user pick
 * a web core, pick a home style and reside mode, try demo video features, and edit a list of
 * settings. onCreate records whether the screen was opened from settings, and 100 ms later
 * initViewPager inflates and binds the pages; binding the last page stores rootView and starts the
 * first refreshSettings. refreshSettings builds the rows on a GeekThreadPools thread and hands
 * them to refreshSettleList on the UI thread, whose click handler dispatches on each row's pos
 * code, writes preferences and refreshes again. Changes the home screen must react to are posted
 * as sticky EventBus events, and finish clears SHOWGUIDE before it may ask about a restart.
 */
package browser.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewpager.widget.ViewPager;

import browser.adapter.GuidePagerAdapter;
import browser.ui.activities.settle.VideoSettleActivity;
import browser.utils.BottomViewUtil;
import browser.utils.StringUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SettleChangeEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulecomom.DlnaHelper;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulefunc.utils.SettingUtil;
import com.norvanex.modulemain.R;
import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.GeckoWebVideoController;
import com.norvanex.moduleuser.ui.activitys.SettleActivity;
import com.norvanex.moduleuser.ui.view.SettlePopup;
import com.norvanex.modulewebbase.utils.ProxyUtil;

import config.ThemeConfig;
import config.WebCoreConfig;

import custom.CoreUtil;

import app.image.ImageLoader;

import java.util.ArrayList;

import prefs.SpConfig;
import prefs.SpSettings;
import prefs.SpUtil;

import theme.AppTheme;
import theme.BottomTheme;
import theme.HomeTheme;

import toast.ToastBuilder;

import urls.UrlConfig;

import util.ConfigUtil;
import util.DialogUtil;
import util.EnvUtil;
import util.IntentUtil;
import util.LabelUtil;
import util.NetUtil;
import app.util.ToastUtils;

import webcore.WebCoreType;

/**
 * Overrides two hooks of SettleActivity: refreshSettings, which rebuilds the list on the last
 * page, and showRestartTip, which reveals tv_restartmsg so that finish prompts before closing.
 */
public class GuideActivity extends SettleActivity {
    /**
     * True when the launching intent carries an EXTRA_FROM value of 0 or more. It opens the pager
     * on its last page, changes the next-button labels and the toasts in selectWebKernel, and adds
     * the cache, legal, feedback and contact rows to the list.
     */
    boolean fromSettings;
    /**
     * Bottom button from activity_guide; onPageSelected relabels it, and its click handler
     * advances the pager or calls finish on the last page.
     */
    TextView nextButton;
    /**
     * Created on the first refreshSettleList call together with the item click listener; while it
     * is null no listener is attached, and once set, later calls only push the new list into it.
     */
    private SettleAdapter settleAdapter;
    /**
     * Replaced as a whole on the UI thread each time a refresh finishes; the click handler indexes
     * this field at click time, so the position it receives matches the list the adapter was last
     * given.
     */
    private ArrayList<SettleActivityBean> settleItems;
    /**
     * Assigned in the font-size dialog's onBind and read by its OK button, so it refers to a live
     * view only while that dialog is showing; each opening of the dialog replaces it.
     */
    private CheckBox fontSizeSysCheck;
    /**
     * Font scale in percent: progress 100 stands for a stored fontsizev2 of 1.0, and 125 for 1.25.
     */
    private AppCompatSeekBar fontSizeSeekBar;
    /**
     * Set to this in onCreate; the many (AppCompatActivity) and (Activity) casts below rely on it
     * being this activity.
     */
    Context context;
    /**
     * 存放引导页面View的数组
     */
    private ArrayList<View> pageViews;
    /**
     * Found in onCreate, but its adapter is set only in initViewPager, 100 ms later; getAdapter()
     * returns null before then.
     */
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Labels for the cast-target menu of row 41: entry 0 stores -1 and any other entry stores its
     * menu index. When EnvUtil.isCastLimited is true, refreshSettings replaces this array with a
     * three-entry one without touping2, so a stored 2 then sits under the touping3 label.
     */
    int[] castLabels = new int[]{
            R.string.choise_to,
            R.string.touping1,
            R.string.touping2,
            R.string.touping3
    };
    int[] videoModeLabels = new int[]{
            R.string.zidong_0,
            R.string.video_2
    };
    /**
     * Labels for the page menu of row 36; they go to LabelUtil.getLabels together with
     * SpSettings.getPageMenu(), and the picked index is saved under KEY_PAGE_MENU unchanged.
     */
    int[] pageMenuLabels = new int[]{
            R.string.caidan_0,
            R.string.caidan_1,
            R.string.caidan_2
    };


    /**
     * Demo player, null until initVideo first runs; onPageSelected pauses it unless it is in tiny
     * in-window mode, and onDestroy releases it.
     */
    SuperPlayerView videoPlayer;
    /**
     * Labels for row 59; the chosen index is stored under backnofreshv2, and entry 0 is the one
     * choice that is stored without any confirmation dialog.
     */
    int[] freshPageLabels = new int[]{
            R.string.fhbczs_0,
            R.string.just_search_wise,
            R.string.fhbczs_2
    };

    /**
     * Labels for row 35, in the order 0, 1, 2 that its dialog stores under noimg; 2 always calls
     * setNoImage(true), while 1 does so only when NetUtil.getNetType returns 1.
     */
    int[] imageModeLabels = new int[]{
            R.string.normal,
            R.string.wifi_pic,
            R.string.all_noimg
    };

    /**
     * Set by the first tap on any home-style thumbnail and never cleared; until then the next
     * button refuses to leave pager page 1, and bindHomeStyle draws every thumbnail gray.
     */
    boolean homeStyleSelected = false;
    /**
     * Sample video shared by initVideo, the row that opens ToogetherPlayActivity and the DLNA cast
     * row, so all three demos play the same source.
     */
    String demoVideoUrl = "https://static.browser.example/video.mp4";
    /**
     * Display labels for row 7, indexed directly by SpConfig.getStartupRestore(), so the stored
     * value must lie between 0 and 3.
     */
    int[] startupLabels = new int[]{
            R.string.qidong_0,
            R.string.qidong_1,
            R.string.qidong_2,
            R.string.Automatically_recover_to_background
    };

    /**
     * Labels for row 10 and showAutoStoreMenu, indexed by the autostoresettle preference; both
     * readers default to 4, so with nothing stored the row shows recoveryAll. Stored values must
     * stay within 0 to 4.
     */
    int[] autoStoreLabels = new int[]{
            R.string.newpages_1,
            R.string.newpages_2,
            R.string.newpages_3,
            R.string.newpages_4,
            R.string.recoveryAll
    };

    /**
     * The settings-list page, which is the fourth pager page, set by setRootView;
     * refreshSettleList and the scroll-to-row step find lv_settle through it, so it must be set
     * before the first refresh.
     */
    View rootView;


    /**
     * Menu picks map straight to stored values: choosing the third entry stores 2 under
     * autostoresettle, and the following refresh relabels row 10 from autoStoreLabels[2].
     */
    private void showAutoStoreMenu() {
        String[] labels = LabelUtil.getLabels(autoStoreLabels, SpUtil.getInt("autostoresettle", 4));
        BottomMenu.show((AppCompatActivity) context, labels, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                SpUtil.putInt("autostoresettle", index);
                refreshSettings();
            }
        }).setTitle(getString(R.string.restore_ab_ycle));
    }


    /**
     * Handles a tap on one of the three core tiles, where i is the tile index from
     * bindKernelChoice: 0 is ll_x5, 1 ll_sys, 2 ll_vellanex. Tile 2 only opens a page under
     * UrlConfig's base URL and leaves the stored core unchanged; the other tiles store a
     * WebCoreType state and then repaint the tiles.
     */
    private void selectWebKernel(int i, View rootView) {
        if (i == 2) {
            IntentUtil.openUrl(context, UrlConfig.getBaseUrl()+"single.html");
            return;
        }
        if (i == 0) {
            // On API level 34 (Android 14) and later, the X5 choice is refused with a toast, and
            // nothing is stored or repainted.
            if (Build.VERSION.SDK_INT >= 34) {
                ToastUtils.show("腾讯x5内核暂不支持安卓14");
                return;
            }
            new WebCoreConfig(context).setCore(WebCoreType.X5WEBVIEW.getState());

            // When opened from settings, the X5 choice gets the core_set_tip toast; during
            // first-run onboarding it gets next_open instead.
            if (fromSettings) {
                ToastUtils.show(getString(R.string.core_set_tip));
            } else {
                ToastUtils.show(getString(R.string.next_open));
            }
        } else {
            // Any index other than 0 and 2 selects SYSWEBVIEW; during onboarding this choice shows
            // no toast.
            new WebCoreConfig(context).setCore(WebCoreType.SYSWEBVIEW.getState());
            if (fromSettings) {
                ToastUtils.show(getString(R.string.core_set_tip));
            }
        }
        // Repaints the tiles from the stored core so the highlight follows the choice; the rebind
        // also replaces every tile's click listener.
        bindKernelChoice(rootView);
    }


    /**
     * The walk is depth-first over the whole tree. Subclasses of TextView such as Button,
     * CheckBox, Switch and EditText are recolored too, while views that are neither a TextView nor
     * a ViewGroup, such as ImageView, are left unchanged.
     */
    private void setTextViewsWhite(View rootView) {
        // 检查当前视图是否为 TextView 类型
        if (rootView instanceof TextView) {
            // 将 TextView 的文本颜色设置为白色
            ((TextView) rootView).setTextColor(Color.WHITE);
        } else if (rootView instanceof ViewGroup) {
            // 如果当前视图为容器类型，则递归处理其子视图
            ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                setTextViewsWhite(childView);
            }
        }
    }

    /**
     * choice is 0 for X5 and 1 for every other stored core, so tile 2 (ll_vellanex) is clickable
     * but is never drawn selected. All three ids must exist in the layout passed in, since each
     * found view is used without a null check.
     */
    private void bindKernelChoice(View rootView) {
        int choice = new WebCoreConfig(context).getCore() == WebCoreType.X5WEBVIEW.getState() ? 0 : 1;
        int[] ids = new int[]{R.id.ll_x5, R.id.ll_sys, R.id.ll_vellanex};
        for (int i = 0; i < 3; i++) {
            View view = rootView.findViewById(ids[i]);
            if (choice == i) {
                view.setBackgroundResource(R.drawable.ignore_gray_small_line);
            } else {
                view.setBackgroundResource(R.drawable.ignore_gray_small);
            }
            // Copies the loop index into an effectively final local so the anonymous listener can
            // capture it.
            int j = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectWebKernel(j, rootView);
                }
            });
        }
    }


    /**
     * Adjusts the first page: when CoreUtil.isGeckoCore() is true, cl_xiutan is hidden and tv_plug
     * and tv_plug_sub get the tzzc and enable_firefox_plug texts; when EnvUtil.isGeckoMode() is
     * true, cl_firefox is hidden. The two checks are independent, so either, both or neither can
     * apply.
     */
    private void bindPluginView(View rootView) {
        View bt = rootView.findViewById(R.id.cl_xiutan);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (CoreUtil.isGeckoCore()) {
            bt.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.tv_plug)).setText(R.string.tzzc);
            ((TextView) rootView.findViewById(R.id.tv_plug_sub)).setText(R.string.enable_firefox_plug);
        }
        if (EnvUtil.isGeckoMode()) {
            rootView.findViewById(R.id.cl_firefox).setVisibility(View.GONE);
        }

    }

    /**
     * Wires the video page: the sb_video switch mirrors SettingUtil's video switch, and the
     * thumbnail and the cl_qinglv, cl_float and cl_dlna rows each demonstrate a feature with
     * demoVideoUrl.
     */
    private void bindVideoView(View rootView) {
        Switch switcher = rootView.findViewById(R.id.sb_video);
        switcher.setChecked(SettingUtil.getInstance().isVideoSwitchOn());
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed() is true only while the user is touching the switch, so programmatic
                // setChecked calls never write the setting back.
                if(buttonView.isPressed())
                SettingUtil.getInstance().setVideoSwitchOn(isChecked);
            }
        });
        ImageView imageView = rootView.findViewById(R.id.iv_video);
        ImageLoader.getInstance().load(context, UrlConfig.getImageUrl("guide_video.png"), imageView, 4);
        // The first tap on the thumbnail creates and starts the demo; later taps call initVideo
        // again, but it returns at once because videoPlayer is already set.
        rootView.findViewById(R.id.iv_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initVideo(rootView);
            }
        });
        rootView.findViewById(R.id.cl_qinglv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ToogetherPlayActivity with the demo video passed as the togetherurl extra.
                Intent intent = new Intent(context, ToogetherPlayActivity.class);
                intent.putExtra("togetherurl", demoVideoUrl);
                context.startActivity(intent);
            }
        });


        rootView.findViewById(R.id.cl_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initVideo(rootView);
                // The switch to the tiny window runs 500 ms after the click, not right after
                // initVideo; when the player already exists, initVideo does nothing and only the
                // shrink happens.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.startTinyScreenInwindow();

                    }
                }, 500);
            }
        });

        rootView.findViewById(R.id.cl_dlna).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap creates a new DlnaHelper and casts the demo video under the title my
                // video.
                DlnaHelper dlnaDialog = new DlnaHelper();
                dlnaDialog.cast((AppCompatActivity) context, demoVideoUrl, "my video", "");
            }
        });
    }


    /**
     * rootView must be stored before refreshSettings runs, because the UI-thread half of every
     * refresh looks up lv_settle through it.
     */
    private void setRootView(View rootView) {
        this.rootView = rootView;
        refreshSettings();
    }

    /**
     * One-shot flag: the first refresh that finds the row named by the EXTRA_ITEM_ID extra scrolls
     * to it and clears the flag, so refreshes after later setting changes leave the scroll
     * position alone.
     */
    boolean needScrollToItem = true;

    /**
     * Binds pager page 1 (layout item_viewpaper_third): the home-style strip, the reside-mode
     * choice, and tv_residepos, which opens showResidePos just as list row 13 does.
     */
    private void bindThirdView(View rootView) {

        bindHomeStyle(rootView);
        bindResideMode(rootView);
        rootView.findViewById(R.id.tv_residepos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResidePos();
            }
        });
    }

    /**
     * Runs once while the pager is built and again after every style tap, so it both installs
     * listeners and repaints the highlight from stored settings. Child 0 stands for
     * HomeTheme.QUARK with a web home page; child i from 1 up stands for home theme i - 1 with the
     * bundled asset home page.
     */
    private void bindHomeStyle(View rootView) {
        HorizontalScrollView scrollView = rootView.findViewById(R.id.scv_home);
        ImageView rightMore = rootView.findViewById(R.id.iv_more);
        rightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentScroll = scrollView.getScrollX();
                // Each tap on iv_more scrolls the strip 200 px further right from its current
                // offset.
                scrollView.smoothScrollTo(currentScroll + 200, 0);

            }
        });
        LinearLayout layout;
        layout = rootView.findViewById(R.id.ll_home);
        // Read once before the loop; the highlight for the numbered style children compares
        // against this value.
        int lastHomeStyle = SpConfig.getHomeStyle();
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView imageView = (ImageView) layout.getChildAt(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //先选一下先
                    homeStyleSelected = true;
                    // Hides the hint that the next button shows when the user tries to leave this
                    // page without choosing a style.
                    findViewById(R.id.tv_select_tip).setVisibility(View.GONE);

                    // The child's position is looked up at click time instead of being captured
                    // from the loop variable.
                    int index = layout.indexOfChild(v);
                    if (index == 0) {
                        // Child 0 applies a whole preset: home theme QUARK, bottom theme OLD
                        // unless the user already has a CUSTOM bottom theme, a HOMEPGE command,
                        // the WEBHOMETOBOTTOM flag, a web home URL and app theme FLAT.
                        BaseApplication.getAppContext().setHomeTheme(HomeTheme.QUARK.getState(), true);
                        if (BaseApplication.getAppContext().getBottomTheme() != BottomTheme.CUSTOM.getState()) {
                            BaseApplication.getAppContext().setBottomTheme(BottomTheme.OLD.getState(), true);
                        }
                        CoreUtil.sendCommand("HOMEPGE:file:///android_asset/pages/homepage.html", context);
                        SpUtil.putBoolean("WEBHOMETOBOTTOM", true);
                        // The highlight test below recognises this https home URL with startsWith,
                        // which keeps child 0 highlighted after the rebind.
                        SettingUtil.getInstance().setHomeUrl("https://m.browser.example", true);
                        // All events here are sticky. EventBus keeps only the latest sticky event
                        // per class, so a subscriber that registers later sees only the last
                        // HomeActivityEvent of this sequence, while subscribers already registered
                        // receive all three in order.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
                        BaseApplication.getAppContext().setAppTheme(AppTheme.FLAT.getState(), true);
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                        // Repaints with homeStyleSelected now true, then returns so the
                        // numbered-theme branch below does not run.
                        bindHomeStyle(rootView);
                        return;
                    }
                    // Shifts the child index to a home theme number: tapping child 3 calls
                    // setHomeTheme(2).
                    index--;
                    BaseApplication.getAppContext().setHomeTheme(index, true);
                    bindHomeStyle(rootView);
                    int appTheme = SpConfig.getAppTheme();
                    // Points the home page back at the bundled asset page, so the startsWith test
                    // below fails and the highlight uses the stored home style.
                    SettingUtil.getInstance().setHomeUrl("file:///android_asset/pages/homepage.html", true);
                    // Keeps the app and bottom themes in step with the NEWMIMICRY home theme.
                    // Leaving that theme while the app theme is NEWMIMICRY resets ThemeConfig and
                    // falls back to FLAT and OLD; choosing it under any other app theme resets
                    // ThemeConfig and switches both to NEWMIMICRY. All other combinations leave
                    // the app and bottom themes as they are.
                    if (appTheme == AppTheme.NEWMIMICRY.getState()) {
                        if (index != HomeTheme.NEWMIMICRY.getState()) {
                            ThemeConfig.getInstance(context).reset();
                            BaseApplication.getAppContext().setAppTheme(AppTheme.FLAT.getState(), true);
                            BaseApplication.getAppContext().setBottomTheme(BottomTheme.OLD.getState(), true);
                        }
                    } else {
                        if (index == HomeTheme.NEWMIMICRY.getState()) {
                            ThemeConfig.getInstance(context).reset();
                            BaseApplication.getAppContext().setAppTheme(AppTheme.NEWMIMICRY.getState(), true);
                            BaseApplication.getAppContext().setBottomTheme(BottomTheme.NEWMIMICRY.getState(), true);
                        }
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                }
            });
            // Highlight rules: before any tap every child is gray. After a tap, a home URL
            // starting with the web address marks child 0; otherwise child i is marked when the
            // stored home style equals i - 1, so a stored style of 1 marks child 2.
            if (homeStyleSelected) {
                if (SettingUtil.getInstance().getHomeUrl().startsWith("https://m.browser.example")) {
                    //quark
                    if (i == 0) {
                        imageView.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
                    } else imageView.setBackgroundResource(R.drawable.ignore_allblue_small_gray);
                } else {
                    if (i - 1 == lastHomeStyle) {
                        imageView.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
                    } else imageView.setBackgroundResource(R.drawable.ignore_allblue_small_gray);
                }

            } else imageView.setBackgroundResource(R.drawable.ignore_allblue_small_gray);
        }
    }


    /**
     * is2Hand is 1 when reside mode is on, and tv_residepos is shown only then; INVISIBLE, unlike
     * GONE, keeps the view's space in the layout.
     */
    private void bindResideMode(View rootView) {
        LinearLayout layout;
        layout = rootView.findViewById(R.id.ll_menu);
        int is2Hand = SpConfig.isResideMode(context) ? 1 : 0;
        View doneButton = rootView.findViewById(R.id.tv_residepos);
        doneButton.setVisibility(is2Hand != 0 ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            ImageView imageView = (ImageView) v;
            int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Child 0 turns RESIDEMODE on and any other child turns it off; the method
                    // then rebinds itself to repaint and reinstall the listeners.
                    SpUtil.putBoolean("RESIDEMODE", index == 0);
                    bindResideMode(rootView);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                    ToastUtils.show(getString(R.string.change_success2));
                }
            });
            // i == 1 - is2Hand selects child 0 when reside mode is on and child 1 when it is off;
            // children beyond the second are never highlighted.
            if (i == 1 - is2Hand) {
                imageView.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
            } else imageView.setBackgroundResource(R.drawable.ignore_allblue_small_gray);
        }
    }

    /**
     * Binds the settings list in two phases: the first call, with settleAdapter still null,
     * creates the adapter, attaches it, installs the item click listener and returns; every later
     * call only hands the new list to the adapter. The listener switches on each row's pos code,
     * not its position, so rows can be reordered or hidden without touching the handlers; header
     * rows use pos -1 and fall to default.
     */
    private void refreshSettleList() {
        ListView listView = rootView.findViewById(R.id.lv_settle);
        if (settleAdapter == null) {
            // The lambda lets the adapter ask for night mode each time it needs it, instead of
            // receiving a fixed value at construction.
            settleAdapter = new SettleAdapter(settleItems, context, () -> BaseApplication.getAppContext().isNightMode());
            listView.setAdapter(settleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads the tapped row from the current settleItems field, which always
                    // matches what the adapter was last given.
                    switch (settleItems.get(i).getPos()) {
                        case 1:
                            SettingUtil.getInstance().setVideoSwitchOn(!SettingUtil.getInstance().isVideoSwitchOn());
                            break;
                        case 2:
                            SettingUtil.getInstance().setItem2Enabled(!SettingUtil.getInstance().isItem2Enabled());
                            break;
                        case 3:
                            // The tap writes 0 when the gesture is currently on and 1 when it is
                            // off, flipping it.
                            if (SettingUtil.getInstance().isBackGesture()) {
                                SettingUtil.getInstance().setBackGesture(0, true);
                            } else SettingUtil.getInstance().setBackGesture(1, true);
                            break;
                        // Row 6 returns before the shared refreshSettings at the end of the
                        // handler, so tapping it changes nothing.
                        case 6:
                            return;
                        case 7:
                            showStartupMenu();
                            break;
                        case 8:
                            SettingUtil.getInstance().setItem8Enabled(SettingUtil.getInstance().getItem8Value() != 0);
                            break;
                        case 10:
                            showAutoStoreMenu();
                            break;
                        case 11:
                            if (CoreUtil.isGeckoCore()) {
                                // With the Gecko core, turning full screen on first shows the
                                // kt_full_tip message and switches only from its button, while
                                // turning it off happens at once; other cores switch immediately.
                                // The dialog callback refreshes again because the refresh at the
                                // end of this handler has already run before the user answers.
                                if (SettingUtil.getInstance().isFullScreen()) {
                                    switchFullScreen();
                                } else {
                                    DialogUtil.showMessage(context, -1, R.string.tip, R.string.kt_full_tip, new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            switchFullScreen();
                                            refreshSettings();
                                            return false;
                                        }
                                    });
                                }

                            } else {
                                switchFullScreen();
                            }

                            break;
                        case 12:
                            handleItem12();
                            break;
                        case 13:
                            showResidePos();
                            break;
                        case 14:
                            new SettlePopup(
                                    (Activity) context,
                                    0, 0
                            ).show();
                            break;
                        case 15:
                            handleItem15();
                            break;
                        case 16:
                            handleItem16();
                            break;
                        case 422:
                            // COPYBOARD defaults to false here and in the row built by
                            // refreshSettings, so the first tap turns it on.
                            SpSettings.putBoolean("COPYBOARD", !SpSettings.getBoolean("COPYBOARD", false));
                            break;
                        case 17:
                            // Row 17 offers three cores: the last entry sends the home screen to
                            // the single.html page through a sticky TOURL event and closes this
                            // screen, entry 0 picks X5 (refused on API 34 and later), and entry 1
                            // picks SYSWEBVIEW.
                            String[] kernels = new String[]{getString(R.string.x5intro), getString(R.string.sysintro), getString(R.string.singleintro)};

                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);

                            // 设置列表项
                            builder.setItems(kernels, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == kernels.length - 1) {
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, UrlConfig.getBaseUrl() + "single.html"));
                                        // finish() here goes through this class's override, so the
                                        // restart prompt can still appear.
                                        finish();
                                        return;
                                    }
                                    if (which == 0) {
                                        if (Build.VERSION.SDK_INT >= 34) {
                                            ToastUtils.show("腾讯x5内核暂不支持安卓14");
                                            return;
                                        }
                                        new WebCoreConfig(context).setCore(WebCoreType.X5WEBVIEW.getState());
                                    } else
                                        new WebCoreConfig(
                                                context
                                        ).setCore(WebCoreType.SYSWEBVIEW.getState());
                                    // Rebuilds the list, then calls applyChanges; the handler's
                                    // own refresh already ran when the dialog opened, before this
                                    // choice was made.
                                    refreshSettings();
                                    applyChanges();
                                }
                            });

                            // 显示对话框
                            builder.create().show();
                            break;
                        case 18:
                            handleItem18();
                            break;
                        case 19:
                            openFontSizeDialog();
                            break;
                        case 20:
                            clearCache();
                            break;
                        case 21:
                            // The item21 flag is toggled before the type-0 event is posted, so
                            // subscribers that read WebCoreConfig when they receive it see the new
                            // value.
                            SettleChangeEvent event = new SettleChangeEvent();
                            event.setType(0);
                            WebCoreConfig c = new WebCoreConfig(context);
                            c.setItem21On(!c.isItem21On());
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                            break;
                        case 22:
                            // Rows 22, 23 and 24 share one full-screen dialog layout holding a
                            // SysWebView; only the loaded page (privacy, service terms or
                            // comments) and the title differ.
                            FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = rootView.findViewById(R.id.webView);
                                    webView.loadUrl(CoreUtil.getPrivacyUrl());
                                }
                            }).setOkButton(R.string.close)
                                    .setTitle(getString(R.string.yinsi));
                            break;
                        case 23:
                            FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = rootView.findViewById(R.id.webView);
                                    webView.loadUrl(CoreUtil.getServiceUrl());
                                }
                            }).setOkButton(R.string.close)
                                    .setTitle(getString(R.string.service_xy));

                            break;

                        case 24:
                            FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = rootView.findViewById(R.id.webView);
                                    // On the comments page, any download the page starts is
                                    // answered by posting a sticky TOURL event for a page under
                                    // the base URL and returning to the home screen.
                                    webView.setDownloadListener(new DownloadListener() {
                                        @Override
                                        public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, UrlConfig.getBaseUrl() + "archives/13/"));
                                            IntentUtil.backToHome(context, "");
                                        }
                                    });
                                    webView.loadUrl(CoreUtil.getCommentsUrl());
                                }
                            }).setOkButton(R.string.close)
                                    .setTitle(getString(R.string.comments));
                            break;
                        case 25:
                            // withsys defaults to true, so the first tap turns it off.
                            SpUtil.putBoolean("withsys", !SpUtil.getBoolean("withsys", true));
                            break;
                        case 27:
                            openCacheSettle();
                            break;
                        case 114:
                            // Rows 114 and 113 post a sticky TOURL event before backToHome, so the
                            // home activity can still receive the page to open if it subscribes
                            // only after coming back to the front.
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, UrlConfig.getBaseUrl() + "archives/90/"));
                            IntentUtil.backToHome(context, "");
                            break;
                        case 113:
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, UrlConfig.getBaseUrl() + "wxjg.html"));
                            IntentUtil.backToHome(context, "");
                            break;
                        case 94:
                            SpSettings.putBoolean("USECOLLECT", !SpSettings.getBoolean("USECOLLECT", true));
                            break;
                        case 95:
                            SpSettings.putBoolean("openLx", !SettingUtil.getInstance().isOpenLx());
                            break;
                        case 127:
                            SpUtil.putBoolean("CEBIANSHUQIAN", !SpUtil.getBoolean("CEBIANSHUQIAN", true));
                            applyChanges();
                            break;
                        case 30:
                            // Both keys default to true, so an unset value flips to false on the
                            // first tap.
                            SpSettings.putBoolean(SpSettings.TOGGLE_KEY_30, !SpSettings.getBoolean(SpSettings.TOGGLE_KEY_30, true));
                            break;
                        case 31:
                            SpSettings.putBoolean(SpSettings.TOGGLE_KEY_31, !SpSettings.getBoolean(SpSettings.TOGGLE_KEY_31, true));
                            break;
                        case 32:
                            SettingUtil.getInstance().setItem32Enabled(!ConfigUtil.getInstance().isItem32Enabled(), true);
                            break;
                        case 33:
                            SettingUtil.getInstance();
                            SettingUtil.setItem33On(!SettingUtil.getInstance().isItem33On());
                            break;
                        case 34:
                            SettingUtil.getInstance();
                            SettingUtil.setNoCache(!SettingUtil.getInstance().isNoCache());
                            ToastBuilder.make().setText(getString(R.string.huancun_no))
                                    .setTextColor(0xffffffff)
                                    .setBackgroundColorRes(R.color.colorPrimary)
                                    .setGravity(17).show();
                            break;
                        case 35:
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.MyDialog);
                            builder1.setItems(StringUtil.getStrings(imageModeLabels), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // noimg stores the picked mode as given, and setNoImage(false)
                                    // clears the flag before the cases below may set it again.
                                    // Mode 0 posts nothing. Mode 1 while getNetType returns 1
                                    // posts a type-3 event, then sets no-image, posts a type-2
                                    // event and shows the foryou_wifiimg toast; mode 1 on any
                                    // other network type posts only the type-3 event.
                                    SpUtil.putInt("noimg", which);
                                    int i = NetUtil.getNetType(context);
                                    SettingUtil.getInstance().setNoImage(false);
                                    if (which == 1) {
                                        SettleChangeEvent event = new SettleChangeEvent();
                                        event.setType(3);
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                                    }
                                    if (which == 2) {
                                        SettingUtil.getInstance().setNoImage(true);
                                        SettleChangeEvent event = new SettleChangeEvent();
                                        event.setType(2);
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                                        // The toast goes through a non-sticky
                                        // ShowToastMessageEvent, so only subscribers registered at
                                        // this moment receive it.
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.foryou_noimg)));
                                    } else {
                                        if (i == 1 && which == 1) {
                                            SettingUtil.getInstance().setNoImage(true);
                                            SettleChangeEvent event = new SettleChangeEvent();
                                            event.setType(2);
                                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.foryou_wifiimg)));
                                        }

                                    }
                                    refreshSettings();
                                }
                            });
                            builder1.create().show();
                            break;
                        case 36:

                            String[] list = LabelUtil.getLabels(pageMenuLabels, SpSettings.getPageMenu());
                            BottomMenu.show((AppCompatActivity) context, list, new OnMenuItemClickListener() {
                                @Override
                                public void onClick(String text, int index) {
                                    SpSettings.putInt(SpSettings.KEY_PAGE_MENU, index);
                                    refreshSettings();
                                }
                            }).setTitle(getString(R.string.page_menu));
                            break;
                        case 37:
                            // The dialog is prefilled with the saved daili value and expects text
                            // of the form host:port, or nothing to clear the proxy.
                            InputDialog inputDialog = InputDialog.build((AppCompatActivity) context)
                                    .setTitle(R.string.tip)
                                    .setMessage(getString(R.string.ip_tip2))
                                    .setInputText(SpUtil.getString("daili", ""))
                                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                            // The text is saved exactly as typed, before any of
                                            // the checks below.
                                            SpConfig.putString("daili", inputStr);
                                            // An empty entry clears the proxy and shows ip_tip5.
                                            if (TextUtils.isEmpty(inputStr)) {
                                                ProxyUtil.clearProxy();
                                                DialogUtil.showMessage(context, -1, R.string.tip, R.string.ip_tip5, new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        return false;
                                                    }
                                                });
                                                return false;
                                            }
                                            // Only text that splits into exactly two parts at ':'
                                            // with a numeric port is applied: host:8080 sets host
                                            // and port 8080 and shows ip_tip4. host:8080:1 gives
                                            // three parts, host: and text without ':' give one,
                                            // and a non-numeric port throws a
                                            // NumberFormatException that is caught; all of these
                                            // fall through to ip_tip3.
                                            if (inputStr.contains(":")) {
                                                //IP地址
                                                String[] ips = inputStr.split(":");
                                                if (ips.length == 2) {
                                                    try {
                                                        ProxyUtil.setProxy(ips[0], Integer.parseInt(ips[1]));
                                                        DialogUtil.showMessage(context, -1, R.string.tip, R.string.ip_tip4, new OnDialogButtonClickListener() {
                                                            @Override
                                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                                return false;
                                                            }
                                                        });
                                                        return false;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            DialogUtil.showMessage(context, -1, R.string.tip, R.string.ip_tip3, new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    return false;
                                                }
                                            });
                                            return false;
                                        }
                                    })
                                    .setCancelButton(R.string.cancel)
                                    .setCancelable(true)
                                    .show();
                            break;
                        case 41:
                            BottomMenu bottomMenu = BottomMenu.show((AppCompatActivity) context, StringUtil.getStrings(castLabels), new OnMenuItemClickListener() {
                                @Override
                                public void onClick(String text, int index) {
                                    // Entry 0 stores -1, the same value refreshSettings uses as
                                    // the default for KEY_CAST_TARGET; any other entry stores its
                                    // menu index.
                                    if (index == 0) {
                                        SpSettings.putInt(SpSettings.KEY_CAST_TARGET, -1);
                                        refreshSettings();
                                        return;
                                    }
                                    if (EnvUtil.isCastLimited(context)) {
                                        SpSettings.putInt(SpSettings.KEY_CAST_TARGET, index);
                                    } else {
                                        SpSettings.putInt(SpSettings.KEY_CAST_TARGET, index);
                                    }
                                    refreshSettings();
                                }
                            });
                            bottomMenu.setTitle(getString(R.string.dlna_select));
                            break;
                        case 42:
                            handleItem42();
                            break;
                        case 53:
                            // With the Gecko core, newpage is changed through
                            // SettingUtil.setNewPage followed by a SETTLENEWPAGE event; other
                            // cores flip the raw newpage preference and post no event.
                            if (CoreUtil.isGeckoCore()) {
                                // Turning newpage on while backnofreshv2 is above 0 needs
                                // confirmation, and the OK button first resets backnofreshv2 to 0;
                                // together with row 59 this keeps the two options from being on at
                                // the same time.
                                if (!SpUtil.getBoolean("newpage", false) && SpConfig.getBackNoFresh() > 0) {
                                    MessageDialog.show(
                                            (AppCompatActivity) context,
                                            R.string.tip,
                                            R.string.open_page_fresh_confi2)
                                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    SpUtil.putInt("backnofreshv2", 0);
                                                    SettingUtil.getInstance().setNewPage(!SpUtil.getBoolean("newpage", false));
                                                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SETTLENEWPAGE));
                                                    refreshSettings();
                                                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.FRESHFOX));
                                                    return false;
                                                }
                                            })
                                            .setCancelButton(R.string.cancel)
                                            .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    return false;
                                                }
                                            });
                                    // break leaves the switch, so the shared refreshSettings still
                                    // runs while the dialog waits for an answer.
                                    break;
                                }
                                SettingUtil.getInstance().setNewPage(!SpUtil.getBoolean("newpage", false));
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SETTLENEWPAGE));
                                break;
                            }
                            SpUtil.putBoolean("newpage", !SpUtil.getBoolean("newpage", false));
                            break;
                        case 54:
                            SpUtil.putBoolean("STATUSCOLOR", !SpUtil.getBoolean("STATUSCOLOR", true));
                            break;
                        case 55:
                            SettingUtil.getInstance().setShowBottom(!SettingUtil.getInstance().isShowBottom());
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWBOTTOM));
                            break;
                        case 51:
                            // Rows 51 and 101 jump within the pager: index 1 is the home-style
                            // page and index 0 the core page.
                            viewPager.setCurrentItem(1);
                            break;
                        case 52:
                            SpUtil.putBoolean("PADNEEDCOLLECT", !SpUtil.getBoolean("PADNEEDCOLLECT", true));
                            applyChanges();
                            break;
                        case 59:
                            String[] labels = LabelUtil.getLabels(freshPageLabels, SpConfig.getBackNoFresh());
                            BottomMenu bottomMenu2 = BottomMenu.show((AppCompatActivity) context, labels, new OnMenuItemClickListener() {
                                @Override
                                public void onClick(String text, int index) {
                                    // Any nonzero choice while newpage is on needs confirmation,
                                    // and the OK button turns newpage off before storing the
                                    // index. For example, with newpage on, picking entry 2 shows
                                    // open_page_fresh_confi, not the bcz_fx_tip dialog below.
                                    boolean onlyOne = SettingUtil.getInstance().isNewPage();
                                    if (index > 0 && onlyOne) {
                                        MessageDialog.show(
                                                (AppCompatActivity) context,
                                                R.string.tip,
                                                R.string.open_page_fresh_confi)
                                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        SettingUtil.getInstance().setNewPage(false);
                                                        SpUtil.putInt("backnofreshv2", index);
                                                        refreshSettings();
                                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.FRESHFOX));
                                                        return false;
                                                    }
                                                })
                                                .setCancelButton(R.string.cancel)
                                                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        return false;
                                                    }
                                                });
                                        return;
                                    }
                                    // Entry 2 with newpage off asks through bcz_fx_tip with
                                    // swapped buttons: the OK button is labelled cancel and does
                                    // nothing, and the cancel button is labelled sure and stores
                                    // the choice.
                                    if (index == 2) {
                                        MessageDialog.show(
                                                        (AppCompatActivity) context,
                                                        R.string.tip,
                                                        R.string.bcz_fx_tip)
                                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        return false;
                                                    }
                                                }).setOkButton(R.string.cancel)
                                                .setCancelButton(R.string.sure)
                                                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        SpUtil.putInt("backnofreshv2", index);
                                                        refreshSettings();
                                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.FRESHFOX));
                                                        ToastUtils.show(context.getString(R.string.change_success2));
                                                        return false;
                                                    }
                                                });
                                        return;
                                    }
                                    // Entry 0, or entry 1 while newpage is off, is stored without
                                    // asking.
                                    SpUtil.putInt("backnofreshv2", index);
                                    refreshSettings();
                                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.FRESHFOX));
                                }
                            });
                            bottomMenu2.setTitle(getString(R.string.nofreshbl));
                            break;
                        case 100:
                            startActivity(new Intent(context, VideoSettleActivity.class));
                            break;
                        case 101:
                            viewPager.setCurrentItem(0);
                            break;
                        case 102:
                            IntentUtil.openPage(context);
                            break;
                        case 109:
                            // Turning ZHINENGDIAODU off asks first through shut_yh_tio, while
                            // turning it back on happens at once; its default is true.
                            if (SpSettings.getBoolean("ZHINENGDIAODU", true)) {
                                DialogUtil.showMessage(context, -1, R.string.tip, R.string.shut_yh_tio, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        SpSettings.putBoolean("ZHINENGDIAODU", !SpSettings.getBoolean("ZHINENGDIAODU", true));
                                        refreshSettings();
                                        return false;
                                    }
                                });
                            } else {
                                SpSettings.putBoolean("ZHINENGDIAODU", !SpSettings.getBoolean("ZHINENGDIAODU", true));
                            }


                            break;
                        default:
                            break;
                    }
                    // Every case that did not return ends here, so the list is rebuilt after each
                    // tap, even when the case only opened a dialog.
                    refreshSettings();
                }
            });
            return;
        }
        // Later calls hand the new list to SettleAdapter's notifyDataSetChanged(list) overload.
        settleAdapter.notifyDataSetChanged(settleItems);
    }

    /**
     * Builds the font-size dialog. The scale is stored under fontsizev2 as a float where 1 means
     * 100%; the fontsizewhithsys flag, default true, means follow the system size and is offered
     * only with the Gecko core.
     */
    private void showFontSizeDialog() {

        MessageDialog dialog = MessageDialog.build((AppCompatActivity) context);
        dialog.setMessage(null);
        dialog.setTitle(R.string.page_font_size);
        dialog.setCustomView(R.layout.dialog_font_size, new MessageDialog.OnBindView() {
            @Override
            public void onBind(MessageDialog dialog, View v) {
                fontSizeSysCheck = v.findViewById(R.id.cb_chexk);
                if (BaseApplication.getAppContext().isNightMode()) {
                    fontSizeSysCheck.setTextColor(Color.WHITE);
                }
                boolean isSysfontSize = SpUtil.getBoolean("fontsizewhithsys", true);
                // Without the Gecko core, the follow-system checkbox is hidden and its stored flag
                // is ignored, so the slider is always shown.
                if (!CoreUtil.isGeckoCore()) {
                    fontSizeSysCheck.setVisibility(View.GONE);
                    isSysfontSize = false;
                }
                v.findViewById(R.id.tv_reduce).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The minus and plus buttons step one percent within 1 to 300; dragging
                        // the slider is limited only by the bar's own range from the layout.
                        int progress = fontSizeSeekBar.getProgress();
                        if (progress > 1) {
                            fontSizeSeekBar.setProgress(progress - 1);
                        }
                    }
                });
                v.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int progress = fontSizeSeekBar.getProgress();
                        if (progress < 300) {
                            fontSizeSeekBar.setProgress(progress + 1);
                        }
                    }
                });
                TextView tv_input = v.findViewById(R.id.tv_inro);
                fontSizeSeekBar = v.findViewById(R.id.sb_font);
                TextView tv_progress = v.findViewById(R.id.tv_progress);
                LinearLayout ll_all = v.findViewById(R.id.ll_all);
                float progressRate = SpUtil.getFloat("fontsizev2", 1);
                // The stored scale becomes whole percent by truncation, and the preview uses 15
                // text units per 1.0, so a stored 1.2 gives progress 120 and text size 18. The
                // label here is built from a float, so a scale of 1 shows 100.0%.
                fontSizeSeekBar.setProgress((int) (progressRate * 100));
                tv_input.setTextSize((progressRate) * 15);
                tv_progress.setText(progressRate * 100 + "%");
                if (isSysfontSize) {
                    fontSizeSysCheck.setChecked(true);
                    tv_input.setVisibility(View.GONE);
                    ll_all.setVisibility(View.GONE);
                }
                // Ticking the box writes fontsizev2 back to 1 at once, before OK is pressed, and
                // hides the preview and slider; unticking only shows them again.
                fontSizeSysCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            tv_input.setVisibility(View.GONE);
                            ll_all.setVisibility(View.GONE);
                            //系统字体大小
                            SpUtil.putFloat("fontsizev2", 1f);
                        } else {
                            tv_input.setVisibility(View.VISIBLE);
                            ll_all.setVisibility(View.VISIBLE);
                        }
                    }
                });
                fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // The preview size is i * 15 / 100 cut to an int, and the preview and
                        // label update only while it is above 3: progress 27 gives 4 and updates,
                        // while progress 26 gives 3 and leaves the previous size and label
                        // showing.
                        int tSize = (int) ((float) i * 15 / 100);
                        if (tSize > 3) {
                            tv_input.setTextSize(tSize);
                            tv_progress.setText(i + "%");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        });
        dialog.setOkButton(R.string.sure, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // In Gecko mode, OK always saves the slider value and clears the follow-system
                // flag, then sends a ZOOM command of progress minus 50 (120% sends ZOOM:70), and
                // returns before the UPDATEFONTSIZE event.
                if (EnvUtil.isGeckoMode()) {
                    int progressrate = fontSizeSeekBar.getProgress();
                    SpUtil.putFloat("fontsizev2", (float) progressrate / 100);
                    SpUtil.putBoolean("fontsizewhithsys", false);
                    CoreUtil.sendCommand("ZOOM:" + (progressrate - 50), context);
                    refreshSettings();
                    return false;
                }
                // Otherwise the checkbox decides: checked only sets the follow-system flag, since
                // the scale was already reset to 1 when it was ticked; unchecked saves the slider
                // value as a scale, e.g. 135 as 1.35.
                if (fontSizeSysCheck.isChecked()) {
                    //系统字体大小
                    SpUtil.putBoolean("fontsizewhithsys", true);
                } else {
                    SpUtil.putFloat("fontsizev2", (float) fontSizeSeekBar.getProgress() / 100);
                    SpUtil.putBoolean("fontsizewhithsys", false);
                }
                // Posted sticky after the preferences are written, so a receiver reading them sees
                // the new size.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.UPDATEFONTSIZE));
                refreshSettings();
                return false;
            }
        }).setCancelButton(R.string.cancel, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                return false;
            }
        });
        dialog.show();
    }


    /**
     * Row 19 opens the dialog through this protected method, so a subclass can substitute another
     * dialog.
     */
    protected void openFontSizeDialog() {
        showFontSizeDialog();
    }

    @Override
    public void finish() {
        View tv_restartmsg = findViewById(R.id.tv_restartmsg);

        // SHOWGUIDE is cleared before the restart check, so the guide counts as seen even when the
        // user cancels the prompt below and stays on this screen.
        SpUtil.putBoolean("SHOWGUIDE", false);
        // tv_restartmsg is made visible only by showRestartTip; when it is visible, closing offers
        // three choices: quit the app, stay (cancel), or close anyway (the gnore_this_tip button).
        if (tv_restartmsg != null && tv_restartmsg.getVisibility() == View.VISIBLE) {
            MessageDialog.show(
                            (AppCompatActivity) context,
                            R.string.tip,
                            R.string.hexin_reatsart
                    )
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            SpUtil.putBoolean("SHOWGUIDE", false);
                            BaseApplication.getAppContext().quit();
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setOtherButton(R.string.gnore_this_tip)
                    .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // GuideActivity.super calls the base finish directly; calling finish()
                            // here would run this override again and show the prompt once more.
                            GuideActivity.super.finish();
                            return false;
                        }
                    });
            return;
        }
        // No restart is pending, so the activity closes normally.
        super.finish();
    }

    /**
     * Each row is a SettleActivityBean holding a pos code, a title, an item type and a display
     * value; pos -1 with type SBLIT is a section header that the click handler does nothing for.
     * Which rows appear depends on EnvUtil.isGeckoMode and fromSettings, and display values are
     * read from preferences at build time, so a setting change shows only after another call.
     */
    @Override
    protected void refreshSettings() {

        // The list is rebuilt on a pool thread and handed to the UI thread afterwards. A new
        // list instance is built each time.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<SettleActivityBean> settleItems = new ArrayList<SettleActivityBean>();
                new WebCoreConfig(context).getCore();
                WebCoreType.X5WEBVIEW.getState();
                context.getString(com.norvanex.moduleuser.R.string.moren);
                // When casting is limited, the cast labels lose touping2 for the rest of this
                // activity's life; only row 41's menu reads the array.
                if (EnvUtil.isCastLimited(context)) {
                    castLabels = new int[]{
                            R.string.choise_to,
                            R.string.touping1,
                            R.string.touping3
                    };
                }

                SpSettings.getInt(SpSettings.KEY_CAST_TARGET, -1);
                // Outside Gecko mode the list starts with rows 3, 7 and 10; in Gecko mode it
                // starts with row 7 only.
                if (!EnvUtil.isGeckoMode()) {
                    // Switch rows take "0" as their value when the option is on and "1" when it is
                    // off.
                    settleItems.add(new SettleActivityBean(3, context.getResources().getString(R.string.go_back_for_gesture), SettleAdapter.ItemType.SWITCH, SettingUtil.getInstance().isBackGesture() ? "0" : "1"));
                    settleItems.add(new SettleActivityBean(7, getString(R.string.restore_tab_at_startup), SettleAdapter.ItemType.SELECT, getString(startupLabels[SpConfig.getStartupRestore()])));
                    // autostoresettle defaults to 4 here as in showAutoStoreMenu, so both agree
                    // when no value is stored.
                    settleItems.add(new SettleActivityBean(10, getString(R.string.restore_ab_ycle), SettleAdapter.ItemType.SELECT, getString(autoStoreLabels[SpUtil.getInt("autostoresettle", 4)])));
                } else {
                    settleItems.add(new SettleActivityBean(7, getString(R.string.restore_tab_at_startup), SettleAdapter.ItemType.SELECT, getString(startupLabels[SpConfig.getStartupRestore()])));
                }

                settleItems.add(new SettleActivityBean(-1, getString(R.string.yinsi_safe), SettleAdapter.ItemType.SBLIT, ""));

                settleItems.add(new SettleActivityBean(422, context.getResources().getString(R.string.clip_help), SettleAdapter.ItemType.SWITCH, SpSettings.getBoolean("COPYBOARD", false) ? "0" : "1"));
                settleItems.add(new SettleActivityBean(27, getString(R.string.cache_settle),SettleAdapter.ItemType.BUTTOM, ""));
                settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_2),SettleAdapter.ItemType.SBLIT, ""));

                // The font row shows the stored scale as whole percent, 1.25 as 125%; with the
                // Gecko core and the follow-system flag set, which is its default, it shows
                // with_sys instead.
                int fontsize = (int) (SpUtil.getFloat("fontsizev2", 1) * 100);
                String fsize = fontsize + "%";
                if (CoreUtil.isGeckoCore()) {
                    if (SpUtil.getBoolean("fontsizewhithsys", true))
                        fsize = getString(com.norvanex.moduleuser.R.string.with_sys);
                }
                settleItems.add(new SettleActivityBean(19, context.getResources().getString(R.string.page_font_size), SettleAdapter.ItemType.SELECT, fsize));
                settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_3), SettleAdapter.ItemType.SBLIT, ""));
                // Rows 20, 22, 23, 24 and 114 and the setting_4 header appear only when the screen
                // was opened from settings.
                if (fromSettings) {


                    settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_4), SettleAdapter.ItemType.SBLIT, ""));


                    settleItems.add(new SettleActivityBean(20, context.getResources().getString(R.string.clear_cache), SettleAdapter.ItemType.BUTTOM, ""));
                    settleItems.add(new SettleActivityBean(22, context.getResources().getString(R.string.yinsi), SettleAdapter.ItemType.BUTTOM, ""));
                    settleItems.add(new SettleActivityBean(23, context.getResources().getString(R.string.service_xy), SettleAdapter.ItemType.BUTTOM, ""));

                    // Row 24 shows the app's versionName as its value; if the package lookup
                    // throws, the value stays empty.
                    if (!EnvUtil.isFeedbackHidden(context)) {
                        String versionName = "";
                        try {
                            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        settleItems.add(new SettleActivityBean(24, context.getResources().getString(R.string.comments), SettleAdapter.ItemType.SELECT, versionName));
                    }
                    settleItems.add(new SettleActivityBean(114, getString(R.string.contact_us), SettleAdapter.ItemType.BUTTOM, ""));
                }

                // The field assignment and the adapter update happen together on the UI thread, so
                // the click handler never reads a list that the adapter has not been given.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GuideActivity.this.settleItems = settleItems;
                        refreshSettleList();
                    }
                });

                // Looks for the row named by the EXTRA_ITEM_ID extra in the list just built (the
                // local, not the field) and scrolls the list to it on the UI thread. A missing
                // extra reads as -1 and skips the search; after a match needScrollToItem is false,
                // so later refreshes do not scroll.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (needScrollToItem) {
                            int index = getIntent().getIntExtra(IntentUtil.EXTRA_ITEM_ID, -1);
                            if (index != -1) {
                                for (int i = 0; i < settleItems.size(); i++) {
                                    if (settleItems.get(i).getPos() == index) {
                                        final int pos = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ListView listView = rootView.findViewById(R.id.lv_settle);
                                                listView.smoothScrollToPosition(pos);
                                            }
                                        });
                                        needScrollToItem = false;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates and starts the demo player on the first call only; the parameter shadows the
     * rootView field, and bindVideoView passes the video page, which holds spv_video.
     */
    public void initVideo(View rootView) {
        if (videoPlayer == null) {
            videoPlayer = rootView.findViewById(R.id.spv_video);
            GeckoWebVideoController controller = new GeckoWebVideoController(videoPlayer.getContext());
            controller.addDefaultControlComponent("my video", false, demoVideoUrl, demoVideoUrl);
            videoPlayer.setVideoController(controller);
            videoPlayer.setUrl(demoVideoUrl);
            videoPlayer.start();
        }
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        // Builds the four pages in pager order: core choice, home style and reside mode, video
        // demos, settings list. The variable names do not follow that order; page3 is pager page
        // 1, which is why the next button's home-style check and row 51 both use index 1.
        pageViews = new ArrayList<>();
        LayoutInflater li = LayoutInflater.from(this);
        View page1;
        // The Gecko layout is used when either CoreUtil.isGeckoCore or EnvUtil.isGeckoMode is
        // true, and only the other layout gets its core tiles bound.
        if (CoreUtil.isGeckoCore() || EnvUtil.isGeckoMode()) {
            page1 = li.inflate(R.layout.item_viewpaper_one_gecko, null, false);
        } else {
            page1 = li.inflate(R.layout.item_viewpaper_one, null, false);
            bindKernelChoice(page1);

        }
        bindPluginView(page1);
        pageViews.add(page1);
        View page3 = li.inflate(R.layout.item_viewpaper_third, null, false);
        bindThirdView(page3);
        pageViews.add(page3);
        View page_second = li.inflate(R.layout.item_viewpaper_second, null, false);
        bindVideoView(page_second);
        pageViews.add(page_second);
        View page2 = li.inflate(R.layout.item_viewpaper_four, null, false);
        // Binding the last page stores rootView and triggers the first refreshSettings.
        setRootView(page2);
        pageViews.add(page2);

        // onPageSelected reads pageViews' size to recognise the last page.
        pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // 绑定回调
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当滑动状态改变时调用
             */
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            /**
             * 当前页面被滑动时调用
             */
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            /**
             * 当新的页面被选中时调用
             */
            @Override
            public void onPageSelected(int arg0) {
                // On the last page the button reads back_sttle2 when opened from settings and
                // startuse during onboarding; on other pages it reads back_settle or resume2.
                if (arg0 == pageViews.size() - 1) {
                    if (fromSettings) {
                        nextButton.setText(R.string.back_sttle2);
                    } else
                        nextButton.setText(R.string.startuse);
                } else {
                    if (fromSettings) {
                        nextButton.setText(R.string.back_settle);
                    } else
                        nextButton.setText(R.string.resume2);
                }
                // Changing page pauses a playing demo unless it is in tiny in-window mode, so a
                // floating demo keeps playing while the user pages on.
                if (videoPlayer != null && videoPlayer.isPlaying() && !videoPlayer.isTinyInScreen()) {
                    videoPlayer.pause();
                }
            }
        });

        // From settings, the pager opens on the settings page, and that page's title and subtitle
        // are hidden.
        if (fromSettings) {
            viewPager.setCurrentItem(pageViews.size() - 1);
            page2.findViewById(R.id.tv_title).setVisibility(View.GONE);
            page2.findViewById(R.id.tv_subtitle).setVisibility(View.GONE);
        }
        try {
            // In night mode, every text view on all four pages turns white after the pages are
            // bound; any exception from this pass is printed and ignored.
            if (BaseApplication.getAppContext().isNightMode()) {
                setTextViewsWhite(page1);
                setTextViewsWhite(page_second);
                setTextViewsWhite(page3);
                setTextViewsWhite(page2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示重启的提示
     */
    @Override
    protected void showRestartTip() {
        // Makes tv_restartmsg visible; finish checks this view to decide whether to prompt about a
        // restart.
        findViewById(R.id.tv_restartmsg).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        try {
            // From settings, back first jumps to the settings page when another page is showing;
            // only a back press on that page closes the screen. Before initViewPager has set the
            // adapter, getAdapter() returns null and the exception is caught, so back falls
            // through to the default.
            if (fromSettings) {
                int size = viewPager.getAdapter().getCount();
                if (viewPager.getCurrentItem() + 1 != size) {
                    viewPager.setCurrentItem(size - 1);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Any EXTRA_FROM value of 0 or more counts as opened from settings; a missing extra reads
        // as -1.
        fromSettings = getIntent().getIntExtra(IntentUtil.EXTRA_FROM, -1) > -1;
        viewPager = (ViewPager) findViewById(R.id.main_vpGuiding);
        context = this;
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    int current = viewPager.getCurrentItem();
                    int total = viewPager.getAdapter().getCount();
                    // Pager page 1 can be left forward only after a home style has been tapped;
                    // otherwise a toast and tv_select_tip appear and the page stays.
                    if (current == 1 && !homeStyleSelected) {
                        try {
                            ToastUtils.show(getString(R.string.select_home_style));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        findViewById(R.id.tv_select_tip).setVisibility(View.VISIBLE);
                        return;
                    }
                    // Before the last page, the button steps one page during onboarding and jumps
                    // straight to the last page from settings. On the last page it calls finish,
                    // which may ask about a restart.
                    if (current + 1 <= total - 1) {
                        if (fromSettings)
                            viewPager.setCurrentItem(total - 1);
                        else viewPager.setCurrentItem(current + 1);
                    } else {
                        finish();
                    }
                }
            }
        });

        // The pages are built 100 ms later on the application's handler, so during that window the
        // pager has no adapter and rootView is null.
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewPager();
            }
        }, 100);

    }

    @Override
    protected void onDestroy() {
        // Releases the demo player only if initVideo created one.
        if (videoPlayer != null)
            videoPlayer.release();
        super.onDestroy();
        BottomViewUtil.get((Activity) context, false).destory();
    }
}

/*
 * Builds and caches the side-menu controller for the home screen and acts as the receiver for its
 * page actions. getInstance picks a pad, drawer or simple menu implementation and hands it this
 * shared ResideUtil as its callback, so menu taps come back here. Every action works on the static
 * HomeActivity reference: its webTab, handler and scroll counter. Auto-scroll and auto-refresh are
 * toggles whose on/off state is simply whether their timer field is null. Per-site choices (core
 * mode, user agent, saved form inputs) are kept in preference stores and in BrowserConfig header
 * maps keyed by tab key.
 */
package browser.utils;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import browser.ui.activities.HomeActivity;

import app.browser.NotificationPermissionHelper;

import com.example.moduledatabase.sql.model.AccountBean;
import com.example.modulewebExposed.views.SavedInputsSheet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.interfaces.OnNotificationClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.ScreenCaptureActivity;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;

import com.norvanex.modulewebbase.utils.PdfPrintHelper;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import custom.PrivacyBackupHelper;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.UaPrefs;

import app.util.AppUtils;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.ClipboardHelper;
import app.util.DeviceUtils;
import app.util.DesCipher;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import app.database.dao.AccountDao;
import app.database.dao.FeatureGate;

import app.menu.UserSession;

import org.greenrobot.eventbus.EventBus;

import cache.ObjectCache;

import capture.CopyAction;
import capture.SearchAction;
import capture.ShareAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ResideUtil implements ResideUtilImpl.CallBack {
    /**
     * The one menu implementation; built on the first getInstance call and reused until release
     * clears it.
     */
    private static ResideUtilImpl mInstance;
    /**
     * Overwritten on every getInstance call, so actions run against the latest activity, while a
     * cached menu keeps the activity it was built with.
     */
    static HomeActivity mContext;
    /**
     * Shared callback target; release does not clear it, so its timers and banner survive a menu
     * rebuild.
     */
    private static ResideUtil sResideUtil;
    /**
     * Auto-scroll timer; null means auto-scroll is off, which is what toggleAutoScroll tests.
     */
    private Timer mTimer;
    /**
     * Banner shown while auto-scrolling; a non-null value is also the guard that keeps
     * startAutoScroll from running twice.
     */
    private TextView mTextView;
    /**
     * Auto-refresh timer; null means auto-refresh is off.
     */
    private Timer mTimer_fresh;

    /**
     * Synchronized so concurrent first calls cannot build two menus. Pad devices take precedence;
     * otherwise night mode or reside mode selects the drawer form; anything else gets the simple
     * menu. Example: a phone in night mode gets ResideOldUtil, followed by its initDrawer call.
     */
    public static synchronized ResideUtilImpl getInstance(HomeActivity con) {
        mContext = con;
        if (sResideUtil == null) sResideUtil = new ResideUtil();
        if (mInstance == null) {
            CallBack callBack = new CallBack() {
                @Override
                public void onOpenRequested() {
                    try {
                        // With a current user the login activity starts; with no user, or if the
                        // check throws, the account screen opens instead.
                        if (UserSession.getCurrentUser() != null) {
                            ActivityLauncher.startLoginActivity(mContext);
                        } else {
                            mContext.openAccount();
                        }
                    } catch (Exception e) {
                        mContext.openAccount();
                    }
                }
            };
            if (BrowserApp.getInstance().isPad()) {
                mInstance = new ResideOldPadUtil(con, callBack);
            } else if (BrowserConfig.getInstance().isNightMode() || BrowserSettings.isResideMode(mContext)) {
                mInstance = new ResideOldUtil(con, callBack);
                // The drawer form: hooks the shell's FlowingDrawer and its menu view.
                ((ResideOldUtil) mInstance).initDrawer();
            } else {
                mInstance = new ResideSimpleUtil(con, callBack);
            }
            // Menu actions go to the shared ResideUtil; the anonymous CallBack above only handles
            // the open request.
            mInstance.setCallBack(sResideUtil);
        }
        return mInstance;

    }

    /**
     * After this the next getInstance builds a new menu for the supplied activity; sResideUtil and
     * its timers are kept.
     */
    public static void release() {
        mInstance = null;
        mContext = null;
    }

    @Override
    public void startAutoScroll(int time) {
        // A second start while scrolling adds neither another banner nor another timer.
        if (mTextView != null) return;
        LinearLayout ll_head = mContext.findViewById(R.id.ll_head);
        mTextView = new TextView(mContext);
        mTextView.setText(mContext.getString(R.string.isscrollin));
        mTextView.setPadding(0, 100, 0, 10);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextView.setBackgroundColor(SettingsCache.getInstance().getThemeMode());
        mTextView.setTextColor(mContext.getResources().getColor(R.color.left_fonts_color));
        mTextView.setId(R.id.autoscroll);
        // Index 0 puts the banner above the rest of the head area; tapping it stops scrolling.
        ll_head.addView(mTextView, 0);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAutoScroll();

            }
        });
        // Daemon timer, so it does not keep the process alive.
        mTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                int ll_content_y = mContext.autoScrollY;
                // The sign of time picks the branch. Positive: each tick adds one to autoScrollY
                // and scrolls to it, so time 5 moves one pixel every 5 ms. Otherwise the counter
                // becomes the absolute value of itself minus one, and the page is scrolled to its
                // negative.
                if (time >0) {
                    mContext.autoScrollY++;
                    // TimerTask runs on the timer thread, so the WebView scroll is posted to the
                    // UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContext.webTab.scrollTo(0, mContext.autoScrollY);
                        }
                    });

                } else {
                    mContext.autoScrollY = Math.abs(mContext.autoScrollY - 1);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContext.webTab.scrollTo(0, -mContext.autoScrollY);
                        }
                    });
                }
            }
        };
        //延迟一个单位（50ms）再开始执行，并且以time为延迟依次执行任务
        mTimer.schedule(task, 50, Math.abs(time));
    }

    @Override
    public void viewSource() {
        // Only works on a web page; other tabs get an explanatory dialog.
        if (mContext.webTab == null || !mContext.webTab.checkIsWeb()) {
            MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.websourcetip));
            return;
        }
        // If the page is already a source view, only a toast is shown, so the prefix is never
        // doubled.
        if (mContext.webTab.getUrl().startsWith("view-source:")) {
            ToastUtils.showToastText(mContext.getString(R.string.in_source));
            return;
        }
        mContext.webTab.loadUrl("view-source:" + mContext.webTab.getUrl());

    }

    @Override
    public void toggleCoreMode() {
        try {
            // Both http and https pass the startsWith check; any other scheme, or a non-web tab,
            // is refused with a toast.
            if (mContext.webTab == null || mContext.webTab.checkIsWeb() == false || !(mContext.getCurrentUrl().startsWith("http"))) {
                EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.current_page_can_not_change_mode)));
                return;
            }
            // The response header map is used as a per-tab record of alternate core mode: key is
            // the tab key, value is the host.
            Map<String, String> curmap = BrowserConfig.getInstance().getResponseHeaders();
            String keykey = mContext.webTab.getKey();
            String hos = mContext.getCurrentHost();
            if (TextUtils.isEmpty(hos)) return;
            // No entry for this tab means core mode is being switched on.
            if (curmap == null || !curmap.containsKey(keykey)) {
                if (!SearchEngineManager.getInstance(mContext).containsEngine(hos)) {
                    // The offer to remember this host appears only for hosts that are not known
                    // search engines, and only when disableTracking returns true. Confirming sets
                    // "corev2" plus the host.
                    if (PrivacyBackupHelper.disableTracking()) {
                        SnackBarManager snackBarManager = SnackBarManager.getInstance();
                        snackBarManager.show(mContext, "", mContext.getString(R.string.next_auto_change), mContext.getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BookmarkPrefs.setBoolean("corev2" + hos, true);
                                EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.core_tip2)));
                            }
                        });
                        // The offer disappears after 3000 ms if not confirmed.
                        snackBarManager.hideDelayed(3000);
                    }
                }

                // The tab entry is written 800 ms later, reading host and tab key afresh at that
                // moment rather than reusing the values captured above.
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BrowserConfig.getInstance().putResponseHeader(mContext.getCurrentHost(), mContext.webTab.getKey());
                    }
                }, 800);


            } else {
                // Switching off: the remembered flag is cleared for the host stored against this
                // tab; the toast depends on disableTracking.
                if (BookmarkPrefs.getBoolean("corev2" + curmap.get(keykey), false)) {
                    BookmarkPrefs.setBoolean("corev2" + curmap.get(keykey), false);
                    if (PrivacyBackupHelper.disableTracking())
                        EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.core_tip1)));
                }
                // Removing the entry makes the next call take the switch-on branch again.
                BrowserConfig.getInstance().getResponseHeaders().remove(mContext.webTab.getKey());
            }
            // Both branches post CHANGECORE so the activity applies the new mode.
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reloadPage() {
        // Same reload path that auto-refresh and the user-agent dialogs use.
        refreshPage();
    }

    @Override
    public void stopAutoScroll() {
        // The outer try covers cancelling the timer. Banner removal has its own try, so a failure
        // there is only logged.
        try {
            mTimer.cancel();
            mTimer = null;
            try {
                if (mTextView != null) {
                    ViewGroup parent = (ViewGroup) mTextView.getParent();// 必须是父窗口删除视图
                    parent.removeView(mTextView);
                    // Clearing the banner reference lets startAutoScroll run again.
                    mTextView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendMessage49() {
        // Empty message with what = 49 for the activity's handler, which decides what it means.
        mContext.mHandler.sendEmptyMessage(49);
    }

    @Override
    public void sendMessage50() {
        // Empty message with what = 50 for the activity's handler.
        mContext.mHandler.sendEmptyMessage(50);
    }

    @Override
    public void applyFlag(boolean flag) {
        // Forwards the flag with fixed first argument 1 and the current tab.
        mContext.checkForUpdate(1, flag, mContext.webTab);
    }


    @Override
    public void startScreenCapture() {
        // Marks the activity as capturing before the capture screen starts; the null check guards
        // only this call.
        if (Objects.nonNull(mContext)) mContext.setScreenCapturing(true);
        // Search, copy and share actions are put into ObjectCache under fixed keys before the
        // capture activity launches.
        ObjectCache.put("search", SearchAction.create());
        ObjectCache.put("copy", CopyAction.create());
        ObjectCache.put("share", ShareAction.create());
        Intent intent = new Intent();
        intent.setClass(mContext, ScreenCaptureActivity.class);
        // NEW_TASK is set on the intent before starting the capture activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void showAutoMenu() {
        // Automatic actions need a web page; other tabs get a dialog instead of the menu.
        if (mContext.webTab == null || !mContext.webTab.checkIsWeb()) {
            MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.autotip));
            return;
        }
        BottomMenu.show(mContext, new String[]{mContext.getString(R.string.auto_fresh), mContext.getString(R.string.HomeActivity_scrollauto),}, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // Menu index 0 toggles auto-refresh and index 1 toggles auto-scroll, matching the
                // array order above.
                switch (index) {
                    case 0:

                        toggleAutoRefresh();
                        break;
                    case 1:
                        toggleAutoScroll();
                        break;
                }


            }
        });
    }

    /**
     * When off, asks for an interval in seconds, prefilled with the last saved value or "5". When
     * on, stops it.
     */
    private void toggleAutoRefresh() {
        if (mTimer_fresh == null) {
            InputDialog.build(mContext).setTitle(R.string.tip).setMessage(mContext.getString(R.string.input_fresh)).setInputText(BookmarkPrefs.getString("UserPreference_fresh", "5")).setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                    try {

                        // Tapping this notification cancels the refresh timer and clears the
                        // detached flag, the same way the toggle does.
                        Notification.show(mContext, mContext.getResources().getString(R.string.tip), mContext.getResources().getString(R.string.isfresh), R.mipmap.bar_newpage_gray).setOnNotificationClickListener(new OnNotificationClickListener() {
                            @Override
                            public void onClick() {
                                if (mTimer_fresh != null) {
                                    mTimer_fresh.cancel();
                                    mTimer_fresh = null;
                                }
                                SettingsCache.getInstance().setDetached(false);
                                ToastUtils.showLongToast(mContext, mContext.getResources().getString(R.string.stop_fresh));
                            }
                        }).setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                        // Non-numeric input throws. The catch shows the integer hint, and neither
                        // the value nor a timer is kept.
                        int gap = Integer.parseInt(inputStr);
                        // The interval is saved only after it parses, so the next prompt shows the
                        // last accepted value.
                        BookmarkPrefs.setString("UserPreference_fresh", inputStr);
                        mTimer_fresh = new Timer(true);
                        // The detached flag stays true while auto-refresh runs; each stop path
                        // resets it to false.
                        SettingsCache.getInstance().setDetached(true);

                        // Each tick posts a reload to the UI thread. Example: input "10" reloads
                        // after 50 ms, then every 10 000 ms.
                        TimerTask task = new TimerTask() {
                            public void run() {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContext.reloadPage();
                                    }
                                });
                            }
                        };
                        //延迟一个单位（50ms）再开始执行，并且以time为延迟依次执行任务
                        mTimer_fresh.schedule(task, 50, gap * 1000);
                        // Closes the menu once the timer is running.
                        mInstance.dismiss();

                    } catch (Exception e) {
                        ToastUtils.showLongToastResource(mContext, R.string.inputint);
                    }
                    return false;
                }
            }).setCancelButton(R.string.cancel).setHintText(R.string.please_input).setCancelable(true).show();
        } else {
            // Second toggle: cancel, clear the field so the next toggle prompts again, and reset
            // the detached flag.
            mTimer_fresh.cancel();
            mTimer_fresh = null;
            SettingsCache.getInstance().setDetached(false);
        }

    }

    /**
     * The value entered is the timer period in milliseconds, and its sign sets the branch in
     * startAutoScroll. The last accepted value is kept under its own preference key.
     */
    private void toggleAutoScroll() {
        if (mTimer == null) {
            InputDialog.build(mContext).setTitle(R.string.tip).setMessage(R.string.howmil).setInputText(BookmarkPrefs.getString("UserPreference_scroll", "5")).setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                    try {
                        // Input that does not parse goes to the catch, which shows the integer
                        // hint without saving or starting.
                        int gap = Integer.parseInt(inputStr);
                        BookmarkPrefs.setString("UserPreference_scroll", inputStr);
                        startAutoScroll(gap);
                        mInstance.dismiss();
                    } catch (Exception e) {
                        ToastUtils.showLongToastResource(mContext, R.string.inputint);
                    }
                    return false;
                }
            }).setCancelButton(R.string.cancel).setHintText(R.string.please_input).setCancelable(true).show();
        } else {
            // A running scroll is stopped instead of prompting.
            stopAutoScroll();
        }
    }

    @Override
    public void changeUserAgent() {
        // The menu is closed before either dialog opens.
        mInstance.dismiss();
        try {
            String hos = UrlUtils.getHost2(mContext.webTab.getUrl());
            // UaPrefs is initialised with the activity before it is read or written below.
            UaPrefs.init(mContext);
            // The request header map records which tabs carry a custom user agent: tab key to
            // host.
            Map<String, String> curmap = BrowserConfig.getInstance().getRequestHeaders();
            String keykey = mContext.webTab.getKey();
            // With an entry, the user is offered removal: the stored agent under "ua" plus the md5
            // of the host is blanked, the entry removed, the default agent restored and the page
            // reloaded.
            if (curmap != null && curmap.containsKey(keykey)) {
                AppUtils.showMessage(mContext, -1, R.string.tip, R.string.deleteua, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        UaPrefs.putString("ua" + HashUtils.md5(curmap.get(keykey)), "");
                        curmap.remove(keykey);

                        try {
                            String uastr = FeatureGate.getDefaultUserAgent();
                            mContext.webTab.getSettings().setUserAgentString(uastr);
                            mContext.reloadPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });

            } else {
                // Without an entry, the user is asked for an agent for this host, prefilled with a
                // fixed string.
                InputDialog.build(mContext).setTitle(hos + mContext.getResources().getString(R.string.duli_ua)).setMessage(mContext.getString(R.string.HomeActivity_inputua)).setInputText("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36 SampleBrowser/9.4.2.17629").setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        try {
                            // The agent is stored under the md5 of the host and applied to the
                            // tab. The tab is recorded so the next call offers removal, and the
                            // page reloads to send it.
                            UaPrefs.putString("ua" + HashUtils.md5(hos), inputStr);
                            mContext.webTab.getSettings().setUserAgentString(inputStr);
                            BrowserConfig.getInstance().putRequestHeader(hos, mContext.webTab.getKey());
                            mContext.reloadPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).setCancelButton(R.string.cancel).setHintText(R.string.please_input).setCancelable(true).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readAloud() {
        // Reading aloud needs a web page; other tabs get a dialog.
        if (mContext.webTab == null || !mContext.webTab.checkIsWeb()) {
            MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.readtip));
            return;
        }
        // The permission prompt appears only if prompts are enabled, on API 33 or later (where
        // notification permission is granted at runtime), when it is not yet granted and the user
        // has not declined before. Reading starts either way; the dialog does not block it.
        if (DeviceUtils.isNotificationPromptEnabled(mContext) && android.os.Build.VERSION.SDK_INT >= 33 && !NotificationPermissionHelper.isPermissionGranted(mContext) && BookmarkPrefs.getBoolean("READALOUDOTIFY", true)) {
            MessageDialog.show(mContext, mContext.getString(com.norvanex.modulecommon.R.string.tip), mContext.getString(R.string.read_notify)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    NotificationPermissionHelper.requestPermission(mContext);
                    return false;
                }
            }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // Declining clears READALOUDOTIFY, so the prompt is not shown again.
                    BookmarkPrefs.setBoolean("READALOUDOTIFY", false);
                    return false;
                }
            }).setCancelButton(com.norvanex.modulecommon.R.string.cancel);
        }
        // The page URL is kept on the activity alongside the read-aloud request.
        mContext.readAloudUrl = mContext.webTab.getUrl();
        // The script gathers trimmed, non-empty text nodes, skipping elements with display none,
        // and passes them as a JSON array to JSInterface.yuyin. It retries up to 20 times, 500 ms
        // apart, until JSInterface exists. Pages with a .circle-html element send 'iscircle'
        // instead.
        mContext.webTab.loadJs("(function(){function getTextNodesIn(node){var textNodes=[];function getTextNodes(node){if(node.nodeType==3){textNodes.push(node)}else{try{if(window.getComputedStyle(node).display==='none'){return}}catch(e){}var children=node.childNodes;for(var i=0,len=children.length;i<len;++i){getTextNodes(children[i])}}}getTextNodes(node);return textNodes}function getTextArray(){var body=document.body;var textNodes=getTextNodesIn(body);var textArray=[];for(var i=0,len=textNodes.length;i<len;++i){var node=textNodes[i];var text=node.textContent.trim();if(text){textArray.push(text)}}return textArray}function waitJSInterfaceRun(){if(typeof JSInterface==='undefined'){window.sampleJSInterfaceRunTime++;if(window.sampleJSInterfaceRunTime<20){setTimeout(waitJSInterfaceRun,500)}}else{var isCircleRead=document.querySelector('.circle-html');if(isCircleRead){JSInterface.yuyin('iscircle')}else{var res=JSON.stringify(getTextArray());console.log(res);JSInterface.yuyin(res)}}}window.sampleJSInterfaceRunTime=0;waitJSInterfaceRun()})();");


    }

    @Override
    public void manageSavedInputs() {
        try {
            // Host plus path is the storage key, so different pages on one site keep separate
            // inputs.
            String hos = UrlUtils.getHostAndPath(mContext.webTab.getUrl());
            String inputs = BookmarkPrefs.getString(hos + "inputs", "");
            AccountBean bean = AccountDao.findByHost(hos);
            // Three outcomes: stored inputs open the list sheet, a saved account offers deletion,
            // and with neither the page's inputs are captured.
            if (!TextUtils.isEmpty(inputs)) {
                // Saved inputs are stored encrypted with a key derived from the page
                DesCipher des = new DesCipher(hos + "moujiji");
                // The stored value is hex ciphertext; it is decrypted and parsed by Gson into a
                // list of strings.
                String decrypt = des.decryptHex(inputs);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                ArrayList<String> album = gson.fromJson(decrypt, type);
                final List<String> rawValues = new ArrayList<>();
                final List<String> maskedValues = new ArrayList<>();
                if (album != null) {
                    // Empty entries are skipped; the raw and masked lists stay index-aligned, so a
                    // sheet position maps straight to its raw value.
                    for (String albums : album) {
                        if (TextUtils.isEmpty(albums)) {
                            continue;
                        }
                        rawValues.add(albums);
                        maskedValues.add(maskText(albums));
                    }
                }
                // If nothing usable remains, the stored value is cleared so this branch is not
                // taken again.
                if (rawValues.isEmpty()) {
                    BookmarkPrefs.setString(hos + "inputs", "");
                    ToastUtils.showShortToast(mContext, mContext.getString(com.example.modulewebExposed.R.string.saved_inputs_empty_tip));
                    getInstance(mContext).dismiss();
                    return;
                }
                SavedInputsSheet.showSavedInputsSheet(mContext, maskedValues, new SavedInputsSheet.SavedInputsListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Positions outside the list are ignored.
                        if (position < 0 || position >= rawValues.size()) {
                            return;
                        }
                        String rawValue = rawValues.get(position);
                        // The raw value is copied, not the masked text shown in the sheet.
                        ClipboardHelper.copy(mContext, rawValue);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.copyok));
                    }

                    @Override
                    public void onDeleteAll() {
                        // Deleting all clears the stored value; the next call then checks for an
                        // account or captures again.
                        BookmarkPrefs.setString(hos + "inputs", "");
                        getInstance(mContext).dismiss();
                    }
                });

            } else if (bean != null) {
                MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.delete_pw)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {

                        // The account is deleted by its id as a string, then the menu closes.
                        AccountDao.deleteById(bean.getId() + "");
                        getInstance(mContext).dismiss();
                        return false;
                    }
                }).setCancelButton(R.string.cancel).setOkButton(R.string.sure);
            } else {
                try {
                    Message message = new Message();
                    // Message 69 carries a javascript URL that collects the value of every input
                    // and passes them, with the current page URL, to JSInterface.rememberAll.
                    message.obj = "javascript:var inputs=document.querySelectorAll(\"input\");var arr = new Array(inputs.length);for(var i=0;i<inputs.length;i++){arr[i]=inputs[i].value;}JSInterface.rememberAll('" + mContext.webTab.getUrl() + "',JSON.stringify(arr));";
                    message.what = 69;
                    mContext.mHandler.sendMessage(message);
                } catch (Exception e) {
                    // Reached if building the message throws, for example when the tab has no URL.
                    ToastUtils.showShortToast(mContext, "url can not be null!");
                }
                getInstance(mContext).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hides part of a long value before it is shown in the list
    private String maskText(String text) {
        // Values of 8 characters or fewer are shown whole. Longer ones have indices 3 to 6
        // replaced by five asterisks, so "abcdefghij" becomes "abc*****hij". With length above 8
        // the min calls and the start < end check always pass.
        if (text.length() <= 8) {
            return text;
        }
        StringBuilder masked = new StringBuilder(text);
        int start = Math.min(3, masked.length());
        int end = Math.min(7, masked.length());
        if (start < end) {
            masked.replace(start, end, "*****");
        }
        return masked.toString();
    }

    @Override
    public void translatePage() {
        // Stops unless the download permission check passes.
        if (!DownloadUtils.checkDownloadPermission(mContext)) return;
        // Shows PdfPrintHelper's print menu for the current tab; when it finishes, a download tip
        // snackbar appears.
        PdfPrintHelper.getInstance(mContext).showPrintMenu(mContext.webTab, new PdfPrintHelper.DoneCallback() {
            @Override
            public void onDone() {
                SnackBarManager.getInstance().showDownloadTip("", mContext);
            }

        });
    }

    public void refreshPage() {
        // Reloads through the activity, like the auto-refresh ticks.
        mContext.reloadPage();
    }

    /**
     * Implemented inline in getInstance to handle the menu's open request only.
     */
    public interface CallBack {
        void onOpenRequested();
    }


}

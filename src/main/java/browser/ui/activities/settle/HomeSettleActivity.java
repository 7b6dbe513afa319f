/*
 * Builds and runs a home-page settings screen: a header view with a horizontal theme picker and an
 * editable home URL, and a list of setting rows chosen by the current home URL. buildSettleBeans
 * sorts the home URL into a mobile-code page, an online page, the bundled asset page or any other
 * address, and returns the rows for that case. onInitialized builds the rows on a worker thread,
 * refreshes the list on the UI thread, and routes row clicks by each row's id. Most actions write
 * a preference, post EventBus events for other screens, then call onInitialized again so the rows
 * show the new values. The picker callback switches the home URL and the home, bottom-bar and app
 * themes together, while a Timer and a touch listener keep a touching flag for the picker.
 */
package browser.ui.activities.settle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.browser.mode.BrowserKernel;
import app.browser.mode.LayoutMode;
import app.browser.mode.UaMimicryMode;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.ActionType;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;

import browser.ui.activities.AddFunctionDialog;
import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.BottomKeyUtil;
import browser.utils.HtmlCssUtil;
import browser.view.SelectHorzView;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.adapters.ModePreviewAdapter;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.IntStringBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.utils.LauncherIconManager;

import custom.PrivacyBackupHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;

import app.search2.UrlFormatter;

/**
 * Relies on inherited members settleBeans, listView, header, context and refresh(), which are used
 * here without being declared.
 */
public class HomeSettleActivity extends SimpleListv2Activity {
    /**
     * Created and scheduled in onCreate, and cancelled in onPause.
     */
    private Timer timer;
    /**
     * Inflated once in onCreate. onInitialized runs many times, so it adds this view as a list
     * header only while the view has no parent, which keeps it to a single header.
     */
    private View homeView;
    /**
     * Instance flags set in onCreate from the home URL and changed by the theme picker.
     * buildSettleBeans keeps its own local copies and does not read these.
     */
    boolean mobileHome = false;
    boolean onlineHome = false;
    /**
     * Indexed by the touch-mode cache value, both here in showAnimMenu and in the copy inside
     * buildSettleBeans, so the two arrays must keep the same order.
     */
    int[] animNames = new int[]{
            R.string.anim_circle,
            R.string.anim_vertical,
            R.string.anim_right,
            R.string.anim_left,
            R.string.anim_alpha,
            R.string.close,
    };

    /**
     * Edits the saved custom CSS. OK stores the text and rewrites the home CSS. With
     * isKnowLastStep set, it then shows a final-step message whose button posts EDITUIDIALOG and
     * opens the main activity with an empty URL.
     */
    private void showCssDialog(boolean isKnowLastStep) {
        InputDialog dialog = InputDialog.build((AppCompatActivity) context);
        dialog.setTitle(R.string.log_css);
        dialog.setMessage(R.string.exam_tip);
        dialog.setOtherButton(getString(R.string.example_data));
        // Pre-fills the field with the saved CSS, or an empty field when nothing is stored.
        dialog.setInputText(BookmarkPrefs.getString("CUSTCOMHTMLCSS", ""));
        dialog.setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                BookmarkPrefs.setString("CUSTCOMHTMLCSS", inputStr);
                HtmlCssUtil.writeHomeCss(null);
                if (isKnowLastStep) {
                    AppUtils.showMessage(context, -1, R.string.tip, R.string.last_step_1, new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {

                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                            ActivityLauncher.startMainActivityWithUrl(context, "");
                            return false;
                        }
                    });
                }
                // Returning false lets the dialog close after saving.
                return false;
            }
        }).setOnOtherButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                // Swaps in the example CSS. Returning true keeps the dialog open so the user can
                // edit the example before pressing OK.
                dialog.setInputText(HtmlCssUtil.example_CSS);
                return true;
            }
        });
        dialog.setCancelButton(R.string.cancel);
        dialog.setOkButton(R.string.use);
        dialog.show();
    }

    /**
     * Edits the saved custom HTML and refreshes the home page on OK. With isKnowLastStep set, it
     * chains to the CSS dialog. Choosing picker theme 5 therefore runs tip, then HTML, then CSS,
     * then the final-step message.
     */
    private void showHtmlDialog(boolean isKnowLastStep) {
        InputDialog dialog = InputDialog.build((AppCompatActivity) context);
        dialog.setTitle(R.string.log_html);
        dialog.setInputText(BookmarkPrefs.getString("CUSTCOMHTML", ""));
        dialog.setMessage(R.string.exam_tip);
        dialog.setOtherButton(getString(R.string.example_data));

        dialog.setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                BookmarkPrefs.setString("CUSTCOMHTML", inputStr);
                HtmlCssUtil.refreshHomePage(null, context);

                if (isKnowLastStep) {
                    showCssDialog(isKnowLastStep);
                }

                return false;
            }
        }).setOnOtherButtonClickListener(new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                // Fills in the example HTML and returns true so the dialog stays open.
                dialog.setInputText(HtmlCssUtil.example_HTML);
                return true;
            }
        }).setCancelButton(R.string.cancel)
                .setOkButton(R.string.use)
                .show();
    }

    /**
     * Colours the header's texts and URL box for night or day mode. Any view argument may be null
     * and is then skipped. When emphasizeUrl is false, the URL row's background is cleared with
     * resource 0. When it is true, the row gets a card colour at night or a drawable by day.
     */
    private void applyTextColors(TextView tvHomeModeTitle, TextView tvCustomHomeTitle, LinearLayout llUrlRoot, TextView tvUrl, TextView tvGohelpDesc, TextView tvGohelpDoc, boolean emphasizeUrl) {
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();
        homeView.findViewById(R.id.layout_home_select);
        // Day colours are fixed hex values, and night colours come from ThemeUtils.
        int primary = isNight ? ThemeUtils.nightTextColor : Color.parseColor("#1A1A24");
        int urlText = isNight ? ThemeUtils.nightTextColor : Color.parseColor("#1A1A24");
        int urlHint = isNight ? ThemeUtils.nightHintColor : Color.parseColor("#C4C4CE");
        if (tvHomeModeTitle != null) {
            tvHomeModeTitle.setTextColor(primary);
        }
        if (tvCustomHomeTitle != null) {
            tvCustomHomeTitle.setTextColor(primary);
        }
        if (tvUrl != null) {
            tvUrl.setTextColor(urlText);
            tvUrl.setHintTextColor(urlHint);
            // The URL field gets a panel built by makeGradient, white by day and the night input
            // colour otherwise.
            int panelColor = isNight ? ThemeUtils.nightInputBgColor : 0xFFFFFFFF;
            tvUrl.setBackground(makeGradient(panelColor, 24));
        }
        if (tvGohelpDesc != null) {
            tvGohelpDesc.setTextColor(isNight ? ThemeUtils.nightHintColor : primary);
        }
        if (tvGohelpDoc != null) {
            tvGohelpDoc.setTextColor(isNight ? ThemeUtils.nightLinkColor : ContextCompat.getColor(this, R.color.blue_self));
        }
        if (llUrlRoot != null) {
            if (emphasizeUrl) {
                if (isNight) {
                    llUrlRoot.setBackground(makeGradient(ThemeUtils.nightCardColor, 6));
                } else {
                    llUrlRoot.setBackgroundResource(R.drawable.ignore_allblue_small_readow2);
                }
            } else {
                llUrlRoot.setBackgroundResource(0);
            }
        }
    }

    /**
     * Indexed by the SEARCHSTYLE preference, whose default of 1 selects the second entry.
     */
    int[] searchStyleNames = new int[]{
            R.string.search_in_window,
            R.string.page_search,
    };

    private boolean isExtensionPage() {
        String homeUrl = SettingsCache.getInstance().getHomeUrl();
        if (homeUrl.startsWith("moz-extension://")) {
            ToastUtils.show(getString(R.string.detect_plug_home_place));
            return true;
        }
        return false;
    }


    /**
     * Reads all its state from preferences, SettingsCache and the application object rather than
     * from instance fields, and is called on a worker thread from onInitialized. Rows with id -1
     * are section headings with no action. Every other id matches a case in the click switch, and
     * id 103 appears under two titles that do the same thing.
     */
    public static ArrayList<SettleActivityBean> buildSettleBeans(Context context) {
        ArrayList<SettleActivityBean> settleActivityBeans = new ArrayList<>();
        String homeUrl = SettingsCache.getInstance().getHomeUrl();
        // Local copy of the field arrays, because this static method cannot reach them. The order
        // must match.
        int[] animNames = new int[]{
                R.string.anim_circle,
                R.string.anim_vertical,
                R.string.anim_right,
                R.string.anim_left,
                R.string.anim_alpha,
                R.string.close,
        };
        int[] searchStyleNames = new int[]{
                R.string.search_in_window,
                R.string.page_search,
        };
        boolean mobileHome = false;
        boolean onlineHome = false;
        String commonOptionsTitle = context.getString(R.string.common_options);
        // The URL is tested against the mobile-code prefix first and the online prefix second, so
        // a URL is put in only one of these groups.
        if (homeUrl.startsWith("https://m/")) {
            mobileHome = true;
        } else if (homeUrl.startsWith("https://m.browser.example")) {
            onlineHome = true;
        }

        if (mobileHome) {
            settleActivityBeans.add(new SettleActivityBean(-1, context.getString(R.string.custom_code), SettleAdapter.ItemType.SBLIT, ""));
            settleActivityBeans.add(new SettleActivityBean(368, context.getString(R.string.log_html), SettleAdapter.ItemType.BUTTOM, ""));
            settleActivityBeans.add(new SettleActivityBean(369, context.getString(R.string.log_css), SettleAdapter.ItemType.BUTTOM, ""));
            settleActivityBeans.add(new SettleActivityBean(103, context.getString(R.string.setBgi), SettleAdapter.ItemType.BUTTOM, ""));
            settleActivityBeans.add(new SettleActivityBean(401, context.getString(R.string.debug_pc), SettleAdapter.ItemType.BUTTOM, ""));
            settleActivityBeans.add(new SettleActivityBean(-1, commonOptionsTitle, SettleAdapter.ItemType.SBLIT, ""));
        } else if (onlineHome) {
            settleActivityBeans.add(new SettleActivityBean(-1, commonOptionsTitle, SettleAdapter.ItemType.SBLIT, ""));
        } else if (TextUtils.equals(homeUrl, "file:///android_asset/pages/homepage.html")) {
            settleActivityBeans.add(new SettleActivityBean(-1, commonOptionsTitle, SettleAdapter.ItemType.SBLIT, ""));
        } else {
            // Plain web pages and any other URL get the full-web and use-same switches, except on
            // pads.
            settleActivityBeans.add(new SettleActivityBean(-1, commonOptionsTitle, SettleAdapter.ItemType.SBLIT, ""));
            if (!DeviceUtils.isPad()) {
                // Switch rows carry "0" for on and "1" for off. For example, isWebHomeToBottom()
                // returning true gives "0".
                settleActivityBeans.add(new SettleActivityBean(381, context.getString(R.string.full_web), SettleAdapter.ItemType.SWITCH,
                        BrowserSettings.isWebHomeToBottom() ? "0" : "1"));
                SettleActivityBean useSameBean = new SettleActivityBean(409, context.getString(R.string.use_same), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("USERSMALLAPPOPENSAME", true) ? "0" : "1");
                useSameBean.setSmallIntro(R.string.home_intro);
                settleActivityBeans.add(useSameBean);
            }
        }

        // The quick-bookmark switch is shown only for the bundled asset page or a mobile-code
        // home.
        if (TextUtils.equals(homeUrl, "file:///android_asset/pages/homepage.html") || mobileHome) {
            settleActivityBeans.add(new SettleActivityBean(127, context.getString(R.string.right_whit_fast), SettleAdapter.ItemType.SWITCH,
                    BrowserSettings.isCebianShuqianEnabled() ? "0" : "1"));
        }
        // Any http or https home outside the two special groups stops here with only the animation
        // row. For example, an ordinary web URL on a phone gives the heading, full web, use same
        // and animation rows. The mobile-code URL also starts with http, but its flag keeps it out
        // of this branch.
        if (!mobileHome && !onlineHome && homeUrl.startsWith("http")) {
            settleActivityBeans.add(new SettleActivityBean(328, context.getString(R.string.animing), SettleAdapter.ItemType.SELECT,
                    context.getResources().getString(animNames[SettingsCache.getInstance().getTouchModeCache()])));
            return settleActivityBeans;
        }
        // Reached only by the bundled asset page and non-http URLs among ordinary pages, and only
        // these get the wallpaper row.
        if (!mobileHome && !onlineHome) {
            SettleActivityBean wallpaperBean = new SettleActivityBean(103, context.getString(R.string.uiset_22), SettleAdapter.ItemType.BUTTOM, "");
            wallpaperBean.setSmallIntro(R.string.logo_bg_icon);
            settleActivityBeans.add(wallpaperBean);
        }
        // The swipe-action rows are hidden when the home theme equals the CHROME state. The
        // slide-up row is also left out for mobile-code and online homes.
        if (BaseApplication.getAppContext().getHomeTheme() != BrowserKernel.CHROME.getState()) {
            settleActivityBeans.add(new SettleActivityBean(316, context.getString(R.string.home_down_event), SettleAdapter.ItemType.SELECT,
                    BottomKeyUtil.getSavedActionName(ActionType.homePage, ActionType.slideDown, context)));
            if (!mobileHome && !onlineHome) {
                settleActivityBeans.add(new SettleActivityBean(317, context.getString(R.string.home_up_event), SettleAdapter.ItemType.SELECT,
                        BottomKeyUtil.getSavedActionName(ActionType.homePage, ActionType.slideUp, context)));
            }
        }
        // The value shown is the name for the current touch-mode index.
        settleActivityBeans.add(new SettleActivityBean(328, context.getString(R.string.animing), SettleAdapter.ItemType.SELECT,
                context.getResources().getString(animNames[SettingsCache.getInstance().getTouchModeCache()])));
        // The search-style row is shown on pads, or when the home theme is not NEWMIMICRY, and
        // never for a mobile-code home.
        boolean showSearchStyle = (DeviceUtils.isPad() || BaseApplication.getAppContext().getHomeTheme() != BrowserKernel.NEWMIMICRY
                .getState()) && !mobileHome;
        if (showSearchStyle) {
            settleActivityBeans.add(new SettleActivityBean(367, context.getString(R.string.search_style), SettleAdapter.ItemType.SELECT,
                    context.getString(searchStyleNames[BookmarkPrefs.getInt("SEARCHSTYLE", 1)])));
        }
        // The night mask switch needs a saved background, and is never shown for the online home.
        boolean showMaskOption = !TextUtils.isEmpty(BrowserSettings.getBg()) && !onlineHome;
        if (showMaskOption) {
            settleActivityBeans.add(new SettleActivityBean(378, context.getString(R.string.night_mask_back), SettleAdapter.ItemType.SWITCH,
                    BookmarkPrefs.getBoolean("NIGHTBGMASKER", true) ? "0" : "1"));
        }
        return settleActivityBeans;
    }

    /**
     * Rebuilds the rows off the UI thread, then refreshes the list and sets the click listener on
     * the UI thread. Each action calls this method again, so the click listener is replaced on
     * every rebuild.
     */
    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = buildSettleBeans(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        // getParent() is null only before the first addHeaderView, which keeps
                        // repeated rebuilds from adding homeView twice.
                        if (homeView.getParent() == null) {
                            listView.addHeaderView(homeView);
                        }
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SettleActivityBean settleActivityBean;
                                try {
                                    // With a header added, the list's adapter returns null for the
                                    // header position, and the check below ignores that tap. The
                                    // catch covers an item that is not a SettleActivityBean.
                                    settleActivityBean = (SettleActivityBean) parent.getAdapter().getItem(position);
                                } catch (Exception e) {
                                    return;
                                }
                                if (settleActivityBean == null) {
                                    return;
                                }
                                // Cases that break fall through to the rebuild at the end. Cases
                                // that return skip it: 103 leaves for the main activity, 316 and
                                // 317 rebuild from their dialog callback, and 127 only shows the
                                // success dialog.
                                switch (settleActivityBean.getPos()) {
                                    case 381:
                                        // Writes the inverse of the current value. The sticky
                                        // RELOADHOME event is also delivered to subscribers that
                                        // register later.
                                        MmkvPrefs.putBoolean("WEBHOMETOBOTTOM", !BrowserSettings.isWebHomeToBottom());
                                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));

                                        showChangeSuccessDialog();
                                        break;

                                    case 103:
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                                        ActivityLauncher.startMainActivityWithUrl(context, "");
                                        return;
                                    case 401:
                                        // Copies a demo page link to the clipboard, with a string
                                        // resource passed as the second text argument.
                                        AppUtils.copyText(context, "https://www.browser.example/homedemo.html", getString(R.string.https_norvanex_com_homedemo_html));
                                        break;
                                    case 316:
                                        // Picks the action for a downward swipe on the home page
                                        // and stores its row id under "CUTOMBOTTOM_" plus the
                                        // homePage and slideDown action types. A picked id of -1
                                        // is ignored.
                                        new AddFunctionDialog((Activity) context, new HashSet<>(), new AddFunctionDialog.SettleListener() {
                                            @Override
                                            public void onSettleSelected(SettleActivityBean settleActivityBean) {
                                                if (settleActivityBean.getPos() != -1) {
                                                    BookmarkPrefs.setInt("CUTOMBOTTOM_" + ActionType.homePage + "_" + ActionType.slideDown, settleActivityBean.getPos());
                                                    onInitialized();
                                                }
                                            }
                                        }).show();
                                        return;
                                    case 317:
                                        // Same as case 316, but for the upward swipe key.
                                        new AddFunctionDialog((Activity) context, new HashSet<>(), new AddFunctionDialog.SettleListener() {
                                            @Override
                                            public void onSettleSelected(SettleActivityBean settleActivityBean) {
                                                if (settleActivityBean.getPos() != -1) {
                                                    BookmarkPrefs.setInt("CUTOMBOTTOM_" + ActionType.homePage + "_" + ActionType.slideUp, settleActivityBean.getPos());
                                                    onInitialized();
                                                }
                                            }
                                        }).show();
                                        return;
                                    case 368:
                                        showHtmlDialog(false);
                                        break;
                                    case 369:
                                        showCssDialog(false);
                                        break;
                                    case 367:
                                        showSearchStyleMenu();
                                        break;
                                    case 328:
                                        showAnimMenu();
                                        break;
                                    case 378:
                                        // Flips NIGHTBGMASKER, whose default is true. BGTRANS is
                                        // posted only while night mode is on, so the home
                                        // background updates at once only in that mode.
                                        BookmarkPrefs.setBoolean("NIGHTBGMASKER", !BookmarkPrefs.getBoolean("NIGHTBGMASKER", true));
                                        if (BaseApplication.getAppContext().isNightMode()) {
                                            EventBus.getDefault().post(new HomeFragmentChange(HomeFragmentChange.Type.BGTRANS, null));
                                        }
                                        break;
                                    case 127:
                                        // Flips the quick-bookmark flag that row 127 reads through
                                        // isCebianShuqianEnabled.
                                        MmkvPrefs.putBoolean("CEBIANSHUQIANv2", !BrowserSettings.isCebianShuqianEnabled());
                                        showChangeSuccessDialog();
                                        return;
                                    case 409:
                                        // Flips USERSMALLAPPOPENSAME, whose default is true, the
                                        // same value row 409 shows.
                                        BookmarkPrefs.setBoolean("USERSMALLAPPOPENSAME", !BookmarkPrefs.getBoolean("USERSMALLAPPOPENSAME", true));
                                        break;
                                }
                                // Rebuilds so the changed row shows its new value.
                                onInitialized();
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Builds the header and maps the home URL to a picker value: 5 for the mobile-code prefix, 6
     * for the online prefix, -1 for any other address, and the stored home theme for the bundled
     * asset page. The help link row is made visible only for other addresses on non-pad devices.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.ui_home);
        homeView = getLayoutInflater().inflate(R.layout.view_settle_home, null);
        TextView tvHomeModeTitle = homeView.findViewById(R.id.tv_home_mode_title);
        TextView tvCustomHomeTitle = homeView.findViewById(R.id.tv_custom_home_title);
        TextView tvUrl = homeView.findViewById(R.id.tv_url);
        TextView tvGohelpDesc = homeView.findViewById(R.id.tv_gohelp_desc);
        TextView tvGohelpDoc = homeView.findViewById(R.id.tv_gohelp_doc);
        LinearLayout llUrlRoot = homeView.findViewById(R.id.ll_url_root);
        LinearLayout llGohelp = homeView.findViewById(R.id.ll_gohelp);
        llGohelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startMainActivityWithUrl(context, "https://forum.example/index.php/homehelp.html");
            }
        });
        // Starts as the app's stored home theme, which the asset-page branch keeps.
        int homeTheme = BaseApplication.getAppContext().getHomeTheme();
        String homeUrl = SettingsCache.getInstance().getHomeUrl();
        boolean emphasizeUrlBorder = false;
        if (TextUtils.equals(homeUrl, "file:///android_asset/pages/homepage.html")) {
            llUrlRoot.setBackgroundResource(0);
            tvUrl.setText("");
            emphasizeUrlBorder = false;
        } else if (homeUrl.startsWith("https://m/")) {
            llUrlRoot.setBackgroundResource(0);
            tvUrl.setText("");
            mobileHome = true;
            emphasizeUrlBorder = false;
            // For example, a URL with the mobile-code prefix gives 5, which matches the second
            // picker entry (code_home).
            homeTheme = 5;
        } else if (homeUrl.startsWith("https://m.browser.example")) {
            llUrlRoot.setBackgroundResource(0);
            tvUrl.setText("");
            onlineHome = true;
            emphasizeUrlBorder = false;
            homeTheme = 6;
        } else {
            if (!DeviceUtils.isPad()) {
                llGohelp.setVisibility(View.VISIBLE);
            }
            llUrlRoot.setBackgroundResource(R.drawable.ignore_allblue_small_readow2);
            tvUrl.setText(homeUrl);
            emphasizeUrlBorder = true;
            // No picker entry has -1, so nothing starts selected for a web home.
            homeTheme = -1;
        }
        applyTextColors(tvHomeModeTitle, tvCustomHomeTitle, llUrlRoot, tvUrl, tvGohelpDesc, tvGohelpDoc, emphasizeUrlBorder);
        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExtensionPage()) {
                    return;
                }
                InputDialog inputDialog = InputDialog.build((AppCompatActivity) context);
                inputDialog.setTitle(R.string.input_web_home);
                inputDialog.setMessage(null);
                inputDialog.setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // An empty input returns true, which keeps the dialog open and saves
                        // nothing.
                        if (TextUtils.isEmpty(inputStr)) {
                            return true;
                        }
                        // Normalises the input through UrlFormatter before storing it.
                        inputStr = UrlFormatter.fixUrl(inputStr);
                        // On pads the new URL is also passed to PrivacyBackupHelper and posted as
                        // a sticky TOURL event.
                        if (DeviceUtils.isPad()) {
                            PrivacyBackupHelper.syncState("HOMEPGE:" + inputStr, context);
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, inputStr));
                        }
                        SettingsCache.getInstance().setHomeUrl(inputStr, true);
                        // Setting a web home clears the background image and the HOMEBGTOPV and
                        // HOMEBGV strings, and resets HOMEBGVCOLOR to -1.
                        BrowserSettings.setBg("");
                        BookmarkPrefs.setString("HOMEBGTOPV", "");
                        BookmarkPrefs.setString("HOMEBGV", "");
                        BookmarkPrefs.setInt("HOMEBGVCOLOR", -1);
                        onInitialized();
                        showChangeSuccessDialog();
                        return false;
                    }
                });
                inputDialog.setCancelButton(R.string.cancel).setOkButton(R.string.use);
                inputDialog.show();
            }
        });

        SelectHorzView rv = homeView.findViewById(R.id.rv_icons);

        // Each entry holds a drawable, a label and a theme value. Values 5 and 6 are handled
        // separately in canSelect, and 0 to 4 are passed to setHomeTheme.
        ArrayList<IntStringBean> data = new ArrayList<>();
        data.add(new IntStringBean(R.drawable.home_6, getString(R.string.orgin_style), 6));
        data.add(new IntStringBean(R.drawable.home_5, getString(R.string.code_home), 5));
        data.add(new IntStringBean(R.drawable.home_0, getString(R.string.uiset_11), 0));
        data.add(new IntStringBean(R.drawable.home_1, getString(R.string.uiset_12), 1));
        data.add(new IntStringBean(R.drawable.home_2, getString(R.string.uiset_13), 2));
        data.add(new IntStringBean(R.drawable.home_3, getString(R.string.uiset_15), 3));
        data.add(new IntStringBean(R.drawable.home_4, getString(R.string.uiset_14), 4));

        int selectedIndex = -1;
        // Keeps the last match. The values are distinct, so at most one entry matches.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getValue() == homeTheme) {
                selectedIndex = i;
            }
        }
        rv.setItems(data, selectedIndex, new ModePreviewAdapter.ModeSelectCallback() {
            @Override
            public boolean canSelect(int position) {
                // Returns false only when the home is an extension page, and every other path
                // returns true.
                int theme = data.get(position).getValue();
                if (isExtensionPage()) {
                    return false;
                }
                // Theme 5 does the preference and event work on a pool thread while the tip dialog
                // opens on the UI thread. The tip's button starts the HTML, CSS and final-step
                // dialog chain.
                if (theme == 5) {
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            mobileHome = true;
                            HtmlCssUtil.refreshHomePage(null, context);
                            HtmlCssUtil.writeHomeCss(null);
                            BaseApplication.getAppContext().setHomeTheme(BrowserKernel.QUARK.getState(), true);
                            // The bottom bar is switched to OLD unless the user chose the CUSTOM
                            // bottom theme.
                            if (BaseApplication.getAppContext().getBottomTheme() != UaMimicryMode.CUSTOM.getState()) {
                                //设置底栏为老款
                                BaseApplication.getAppContext().setBottomTheme(UaMimicryMode.OLD.getState(), true);
                            }
                            EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
                            BaseApplication.getAppContext().setAppTheme(LayoutMode.FLAT.getState(), true);
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                            // Called from the pool thread, but onInitialized moves its list work
                            // onto the UI thread itself.
                            onInitialized();
                        }
                    });
                    AppUtils.showMessage(context, -1, R.string.tip, R.string.html_css_theme_tip, new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            showHtmlDialog(true);
                            return false;
                        }
                    });
                    return true;
                }
                // The online home is applied on the UI thread. It sets the home URL to the online
                // prefix, forces WEBHOMETOBOTTOM to true, clears the background and turns the
                // quick-bookmark flag off.
                if (theme == 6) {
                    onlineHome = true;
                    mobileHome = false;
                    BaseApplication.getAppContext().setHomeTheme(BrowserKernel.QUARK.getState(), true);
                    if (BaseApplication.getAppContext().getBottomTheme() != UaMimicryMode.CUSTOM.getState()) {
                        BaseApplication.getAppContext().setBottomTheme(UaMimicryMode.V8NEWBOTTOM.getState(), true);
                    }
                    PrivacyBackupHelper.syncState("HOMEPGE:" + "file:///android_asset/pages/homepage.html", context);
                    MmkvPrefs.putBoolean("WEBHOMETOBOTTOM", true);
                    BrowserSettings.setBg("");
                    SettingsCache.getInstance().setHomeUrl("https://m.browser.example", true);
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
                    BaseApplication.getAppContext().setAppTheme(LayoutMode.FLAT.getState(), true);
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                    MmkvPrefs.putBoolean("CEBIANSHUQIANv2", false);
                    onInitialized();
                    showChangeSuccessDialog();
                    return true;
                }
                // Themes 0 to 4 clear both flags, reset the home URL to the bundled asset page and
                // store the chosen home theme.
                mobileHome = false;
                onlineHome = false;
                llUrlRoot.setBackgroundResource(0);
                LauncherIconManager.getInstance(context).clearCacheFlag();
                if (DeviceUtils.isPad()) {
                    PrivacyBackupHelper.syncState("HOMEPGE:" + "file:///android_asset/pages/homepage.html", context);
                }
                SettingsCache.getInstance().setHomeUrl("file:///android_asset/pages/homepage.html", true);
                BaseApplication.getAppContext().setHomeTheme(theme, true);
                BaseApplication.getAppContext().setHomeTheme(theme, true);
                boolean customMenu = false;
                // With a CUSTOM bottom theme, the bottom theme itself stays unchanged. Only
                // BOTTOMVIEWSTYLE is written, and any theme above the QUARK state is first clamped
                // to the OLD state.
                if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.CUSTOM.getState()) {
                    //自定义菜单,要保持
                    if (theme > BrowserKernel.QUARK.getState()) {
                        theme = BrowserKernel.OLD.getState();
                    }
                    MmkvPrefs.putInt("BOTTOMVIEWSTYLE", theme);
                    customMenu = true;
                }

                // This compares the possibly clamped theme. NEWMIMICRY also clears the background
                // keys and sets a matching bottom theme unless the menu is custom. Every other
                // theme gets the FLAT app theme and, without a custom menu, the OLD bottom theme.
                if (theme == BrowserKernel.NEWMIMICRY.getState()) {
                    BaseApplication.getAppContext().setAppTheme(LayoutMode.NEWMIMICRY.getState(), true);
                    BrowserSettings.setBg("");
                    BookmarkPrefs.setString("HOMEBGTOPV", "");
                    BookmarkPrefs.setString("HOMEBGV", "");
                    BookmarkPrefs.setInt("HOMEBGVCOLOR", -1);
                    if (!customMenu) {
                        //不是自定义菜单
                        BaseApplication.getAppContext().setBottomTheme(UaMimicryMode.NEWMIMICRY.getState(), true);
                    }
                } else {
                    BaseApplication.getAppContext().setAppTheme(LayoutMode.FLAT.getState(), true);
                    if (!customMenu) {
                        //不是自定义菜单
                        BaseApplication.getAppContext().setBottomTheme(UaMimicryMode.OLD.getState(), true);
                    }
                }
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                onInitialized();
                showChangeSuccessDialog();
                return true;
            }
        });

        // java.util.Timer runs IconsTimerTask on its own background thread, first after 500 ms and
        // then every 50 ms.
        timer = new Timer();
        timer.scheduleAtFixedRate(new IconsTimerTask(this, rv), 500, 50);
        //滑动时标记 touching，松开 1 秒后清除
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A move cancels any pending clear and sets touching. A release schedules touching
                // to return to false one second later. Returning false leaves the event to the
                // view, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    handler.removeCallbacksAndMessages(null);
                    touching = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touching = false;
                        }
                    }, 1000);
                }
                return false;
            }
        });

    }

    private int offset = 0;
    /**
     * Shared between the touch listener and the delayed runnable on handler.
     */
    boolean touching = false;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it posts
     * to that thread's looper.
     */
    public Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending touching reset so it does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Stops the timer task while the screen is not in front.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

    /**
     * Checks the entry at the cached touch-mode index. Picking an entry stores its index as the
     * new cache value and rebuilds the list, so the row's text changes to match.
     */
    protected void showAnimMenu() {
        int cacheIndex = SettingsCache.getInstance().getTouchModeCache();
        String[] menuTitles = new String[animNames.length];
        boolean[] menuChecks = new boolean[animNames.length];
        for (int i = 0; i < animNames.length; i++) {
            menuTitles[i] = getString(animNames[i]);
            if (i == cacheIndex) {
                menuChecks[i] = true;
            }

        }
        BottomMenu.show((AppCompatActivity) context, menuTitles, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                SettingsCache.getInstance().setTouchModeCache(index);
                onInitialized();
            }
        }).setIsCheckeds(menuChecks).setTitle(getString(R.string.animing));
    }

    /**
     * Same pattern as showAnimMenu, applied to the SEARCHSTYLE preference. With nothing saved,
     * index 1 is checked.
     */
    protected void showSearchStyleMenu() {
        int index = BookmarkPrefs.getInt("SEARCHSTYLE", 1);
        String[] menuTitles = new String[searchStyleNames.length];
        boolean[] menuChecks = new boolean[searchStyleNames.length];
        for (int i = 0; i < searchStyleNames.length; i++) {
            menuTitles[i] = getString(searchStyleNames[i]);
            if (i == index) {
                menuChecks[i] = true;
            }
        }
        BottomMenu.show((AppCompatActivity) context, menuTitles, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // This index is the tapped entry's position and hides the outer one.
                BookmarkPrefs.setInt("SEARCHSTYLE", index);
                onInitialized();
            }
        }).setIsCheckeds(menuChecks).setTitle(getString(R.string.search_style));

    }
}

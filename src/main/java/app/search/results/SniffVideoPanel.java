/*
 * Runs a bottom-sheet panel that lists media entries captured from the current browser tab, plays
 * the chosen one in an embedded SuperPlayerView and offers per-site and playback settings.
 * showSniffPanel is the entry point: it inflates the layout and builds the AnyLayer dialog on
 * first use, gates the content behind a stored agreement, starts a two-second poll timer and,
 * after a short delay, reloads the grid through updateListOrder. Selections from the grid or from
 * updateListOrder reach playItem, which sends YouTube watch URLs to YoutubeApi and everything else
 * to startPlayback, where the selected URL is compared with what the player already holds. The
 * settings list is rebuilt on a pool thread by buildSettleItems and swapped in on the UI thread.
 * Hiding the dialog normally pauses playback and shows a floating button that reopens the panel,
 * and state such as currentEvent, playing, skipResume and resolvedUrls is shared by all these
 * callbacks.
 */
package app.search.results;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.NewItemVideoAdapter;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.YoutubeApi;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.GeckoWebVideoController;

import custom.PrivacyBackupHelper;

import app.menu.UserSession;
import app.search.SearchApi;
import browser.api.BrowserActivity;
import app.clipboard.ConfirmDialogBuilder;
import cast.RemotePlayLauncher;
import app.download.task.DownloadInfo;
import app.permissions.PermissionManager;
import player.PlayerType;
import app.prefs.BookmarkPrefs;
import resolver.UrlResolver;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one SuperPlayerView for the life of its layout: applyPlayerPosition moves that view
 * between the two containers instead of creating a new one.
 */
public class SniffVideoPanel {

    /**
     * Shared instance handed out by getInstance; releaseAll sets it back to null so the next
     * getInstance call builds a new panel bound to the activity passed then.
     */
    private static SniffVideoPanel sInstance;

    /**
     * Null until the first showPanel. After each dismissal onDismissed builds a fresh dialog
     * around the same rootView, so from then on it stays non-null and showSniffPanel does not
     * inflate again.
     */
    private per.goweii.anylayer.dialog.DialogLayer panelDialog;
    /**
     * Entry last passed to playItem or startPlayback; buildSettleItems uses its name for the
     * origin-page row and settings case 4 posts its page URL.
     */
    private UpdateInputEvent currentEvent;
    private NewItemVideoAdapter videoAdapter;
    private SettleAdapter settleAdapter;

    /**
     * Built once by showFloatingButton and then reused; it is shown while the panel is hidden so a
     * tap can bring the panel back.
     */
    public per.goweii.anylayer.floats.FloatLayer floatingButton;
    private View rootView;
    private boolean darkMode;
    /**
     * Brightness read each time the panel is shown; -99 means the read failed, and onDismissed
     * only resets the window brightness when a real value was read.
     */
    private int savedBrightness;

    private LinearLayout rootLayout;
    SuperPlayerView playerView;
    LinearLayout horizontalContainer;
    LinearLayout verticalContainer;
    TextView titleView;
    GridView gridView;
    ListView settleListView;
    /**
     * Replaced as a whole on the UI thread by buildSettleItems; the settings click handler indexes
     * into it, so it must be the same list the adapter shows.
     */
    private ArrayList<SettleActivityBean> settleItems;
    /**
     * Non-null while a panel session runs: created once by showSniffPanel and cancelled by
     * dismissPanel or releaseAll. The delayed resume in updateListOrder checks it to avoid
     * resuming after the panel was closed.
     */
    Timer pollTimer;
    boolean sniffToggled;
    /**
     * Whether playback is taken to be running; resumeIfPlaying restarts the player from it while
     * the dialog is visible.
     */
    private boolean playing = false;
    /**
     * Set when the dialog is hidden on purpose (entering fullscreen, closing the panel) so
     * onPanelHidden neither pauses nor shows the floating button; onPanelHidden clears it after
     * one use.
     */
    boolean skipResume = false;
    /**
     * Written only when applyPlayerPosition gets remember=true; the calls inside this class pass
     * false, so it keeps its initial value unless another caller asks otherwise.
     */
    boolean verticalMode = true;
    /**
     * While true, non-manual showSniffPanel calls return at once; suppressShowBriefly raises it
     * for five seconds.
     */
    boolean suppressShow = false;
    /**
     * Maps a generated playlist URL back to the entry's own URL, so startPlayback can tell that
     * the player already holds the selected entry.
     */
    HashMap<String, String> resolvedUrls = new HashMap<>();
    Activity activity;

    /**
     * Stores the activity only; many methods cast it to BrowserActivity or AppCompatActivity, so
     * callers must pass an activity of both types.
     */
    public SniffVideoPanel(Activity context) {
        this.activity = context;
    }

    /**
     * Returns without error when the id is missing or not an ImageView, so a layout without one of
     * the icons still themes.
     */
    private void updateIconTint(int iconId, boolean dark) {
        View iconView = rootView.findViewById(iconId);
        if (!(iconView instanceof ImageView)) {
            return;
        }
        ImageView iconImage = (ImageView) iconView;
        if (dark) {
            iconImage.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
            iconImage.setColorFilter(ThemeUtils.colorLight);
        } else {
            iconImage.setBackgroundResource(R.drawable.bg_smart_player_icon);
            iconImage.setColorFilter(Color.parseColor("#4B5563"));
        }
    }

    /**
     * Repaints the panel for the current night-mode flag and returns at once before inflateLayout
     * has created rootView. Missing views are skipped one by one, and both adapters are notified
     * at the end so their rows are redrawn with the new colours.
     */
    private void applyTheme() {
        if (rootView == null) return;
        boolean dark = isNightMode();
        darkMode = dark;
        if (panelDialog != null) {
            panelDialog.backgroundColorInt(dark ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);
        }
        if (rootLayout != null) {
            if (dark) {
                rootLayout.setBackground(buildTopRoundedDrawable(ThemeUtils.colorNearBlack, 36));
            } else {
                rootLayout.setBackgroundResource(R.drawable.bg_smart_player_rounded);
            }
        }

        int titleTextColor = dark ? ThemeUtils.colorLight : Color.parseColor("#111827");
        int subTextColor = dark ? ThemeUtils.colorGray : Color.parseColor("#6B7280");
        setTextViewColor(R.id.tv_player, titleTextColor);
        setTextViewColor(R.id.tv_lists, titleTextColor);
        setTextViewColor(R.id.tv_opear, titleTextColor);
        setTextViewColor(R.id.tv_xymsg, titleTextColor);
        setTextViewColor(R.id.tv_scheme, subTextColor);
        setTextViewColor(R.id.tv_deny, dark ? ThemeUtils.colorLight : Color.parseColor("#374151"));
        setTextViewColor(R.id.tv_agree, Color.WHITE);

        View sortContainerView = rootView.findViewById(R.id.ll_sort_toggle);
        if (sortContainerView != null) {
            sortContainerView.setBackground(ThemeUtils.createRoundRect(dark ? ThemeUtils.colorDark24 : Color.parseColor("#E5E7EB"), 12));
        }
        // The sort tabs are restyled from the stored RESORTSNIFFRESULT preference, not from a
        // field, so they match whatever order refreshList last used.
        updateSortTabs(BookmarkPrefs.getBoolean("RESORTSNIFFRESULT", false));

        updateIconTint(R.id.iv_hv, dark);
        updateIconTint(R.id.btn_small, dark);
        updateIconTint(R.id.iv_close, dark);

        TextView denyBtnView = rootView.findViewById(R.id.tv_deny);
        if (denyBtnView != null) {
            denyBtnView.setBackground(ThemeUtils.createRoundRect(dark ? ThemeUtils.colorDark30 : Color.parseColor("#E5E7EB"), 12));
        }
        TextView agreeBtnView = rootView.findViewById(R.id.tv_agree);
        if (agreeBtnView != null) {
            agreeBtnView.setBackground(ThemeUtils.createRoundRect(dark ? ThemeUtils.colorBlue : Color.parseColor("#3354F4"), 12));
        }

        View cardSettingsView = rootView.findViewById(R.id.card_settings);
        if (cardSettingsView != null) {
            // Card background: fill colour, stroke colour, 24dp corner radius and a 1dp stroke.
            cardSettingsView.setBackground(buildCardDrawable(dark ? ThemeUtils.colorDark24 : Color.WHITE, dark ? ThemeUtils.colorDark2A : Color.parseColor("#F3F4F6"), 24, 1));
        }
        ListView settleListViewTheme = rootView.findViewById(R.id.lv_settle);
        if (settleListViewTheme != null) {
            settleListViewTheme.setDivider(new ColorDrawable(dark ? ThemeUtils.colorDark2A : Color.parseColor("#F3F4F6")));
            settleListViewTheme.setDividerHeight(ScreenUtils.dpToPx(1.0f));
            settleListViewTheme.setCacheColorHint(Color.TRANSPARENT);
        }

        // Adapters are notified last, after every view they might read colours from has been
        // updated.
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        if (settleAdapter != null) {
            settleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called for every row from the settle adapter's getView, so recycled rows also pick up the
     * current theme; null views are skipped.
     */
    private void styleSettleRow(View convertView, TextView tvTitle, SwitchCompat scStatus, ImageView ivGo) {
        boolean dark = isNightMode();
        convertView.setBackgroundColor(dark ? ThemeUtils.colorDark24 : Color.WHITE);
        if (tvTitle != null) {
            tvTitle.setTextColor(dark ? ThemeUtils.colorLight : Color.parseColor("#1F2937"));
        }
        if (ivGo != null) {
            ivGo.setColorFilter(dark ? ThemeUtils.colorMidGray : Color.parseColor("#9CA3AF"));
        }
        // The thumb is white in both states; only the track colour tells checked from unchecked,
        // and the empty state set in the second entry matches every unchecked state.
        if (scStatus != null) {
            scStatus.setThumbTintList(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{Color.WHITE, Color.WHITE}
            ));
            scStatus.setTrackTintList(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{
                            dark ? ThemeUtils.colorBlue : Color.parseColor("#3354F4"),
                            dark ? ThemeUtils.colorDark30 : Color.parseColor("#E5E7EB")
                    }
            ));
        }
    }

    /**
     * Active tabs get a rounded background, inactive ones a transparent background and the
     * secondary text colour.
     */
    private void styleSortTab(TextView tabView, boolean active, boolean dark) {
        if (active) {
            tabView.setBackground(ThemeUtils.createRoundRect(dark ? ThemeUtils.colorDark30 : Color.WHITE, 10));
            tabView.setTextColor(dark ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        } else {
            tabView.setBackgroundColor(Color.TRANSPARENT);
            tabView.setTextColor(dark ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        }
    }

    /**
     * resort true marks the size tab active, false the time tab; for example resort=false styles
     * tv_sort_time as active and tv_sort_size as inactive. Does nothing if rootView or either tab
     * is missing.
     */
    private void updateSortTabs(boolean resort) {
        if (rootView == null) return;
        TextView sortTime = rootView.findViewById(R.id.tv_sort_time);
        TextView sortSize = rootView.findViewById(R.id.tv_sort_size);
        if (sortTime == null || sortSize == null) return;
        boolean dark = isNightMode();
        styleSortTab(sortTime, !resort, dark);
        styleSortTab(sortSize, resort, dark);
    }

    /**
     * Plays the entry at position. An empty list returns at once; otherwise position must be a
     * valid index. YouTube watch URLs pass a gate and are resolved asynchronously, all other URLs
     * go straight to startPlayback.
     */
    private void playItem(final int position, final ArrayList<UpdateInputEvent> list,
                          boolean autoplay) {
        if (list != null && list.size() == 0) {
            return;
        }
        // Set before any branch, so the settings rows and the item menu see the chosen entry even
        // when playback is then blocked or deferred.
        currentEvent = list.get(position);
        String url = currentEvent.getUrl();
        if (url.startsWith("https://www.youtube.com/watch?v=")) {
            // The gate blocks only when the stored value is neither -1 nor 8023 and is below the
            // current time in seconds; for example a stored 1000 with the clock at 2000 seconds
            // blocks. A blocked entry shows a dialog offering the VIP screen and plays nothing.
            if (SettingsCache.getInstance().getPadPointModeValue() != -1
                    && SettingsCache.getInstance().getPadPointModeValue() != 8023
                    && SettingsCache.getInstance().getPadPointModeValue() < System.currentTimeMillis() / 1000) {
                new ConfirmDialogBuilder(activity)
                        .setTitle(activity.getResources().getString(R.string.tip))
                        .setMessage(activity.getString(R.string.youtube_tip))
                        .setOkText(activity.getString(R.string.become_vip))
                        .setCancelText(activity.getResources().getString(R.string.cancel))
                        .setListener(new ConfirmDialogBuilder.ConfirmListener() {
                            @Override
                            public void onOk() {
                                ActivityLauncher.startVipActivity(activity);
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                        .show();
                return;
            }
            // The wait dialog goes up before the request; if anything in this block throws,
            // TipDialog.dismiss is called and the entry is played from its own URL through
            // startPlayback.
            WaitDialog.show((AppCompatActivity) activity, activity.getString(R.string.in_jiexi));
            try {
                Uri uri = Uri.parse(url);
                // videoId comes from the v query parameter; the cookie comes from the entry's
                // captured headers and the token from the signed-in user, each staying null when
                // absent.
                String videoId = uri.getQueryParameter("v");
                String cookie = null;
                if (currentEvent.getHeaders() != null) {
                    cookie = currentEvent.getHeaders().get("Cookie");
                }
                String token = null;
                UserMsgBean userInfo = UserSession.getUserInfo();
                if (userInfo != null) {
                    token = userInfo.getToken();
                }
                // The list, position and autoplay flag are handed to the listener together with
                // this panel, so the response is tied to the same entry and mode.
                YoutubeApi.getInstance().fetchYoutubeVideos(videoId, cookie, token, new PageLoadListener(this, list, position, autoplay));
            } catch (Exception e) {
                e.printStackTrace();
                TipDialog.dismiss();
                startPlayback(position, list, autoplay);
            }
        } else {
            startPlayback(position, list, autoplay);
        }
    }

    /**
     * Loads the entry at position into playerView, or only resumes it when the player already
     * holds the same URL with a populated controller. An empty list returns early; otherwise the
     * settings list is refreshed at the end whichever branch ran.
     */
    final void startPlayback(int position, ArrayList<UpdateInputEvent> list, boolean autoplay) {
        if (list != null && list.size() == 0) {
            return;
        }
        currentEvent = list.get(position);
        try {
            if (!TextUtils.isEmpty(currentEvent.getLength()) && currentEvent.getName().contains("m3u8")) {
                try {
                    Double.valueOf(currentEvent.getLength()).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list.size() > 0) {
            String targetUrl = currentEvent.getUrl();
            // Starting needs the stored agreement plus either the caller's autoplay flag or the
            // auto-play preference.
            boolean shouldAutoplay = shouldAutoStart(autoplay);
            // The player may hold a generated playlist URL; mapping it back through resolvedUrls
            // makes it comparable with the entry URL. Example: the player holds generated URL P,
            // resolvedUrls maps P to entry URL E, so choosing E again counts as the same video.
            String currentUrl = playerView.getUrl();
            if (resolvedUrls.containsKey(currentUrl)) {
                currentUrl = resolvedUrls.get(currentUrl);
            }
            GeckoWebVideoController controlWrapper = new GeckoWebVideoController(activity);
            playerView.setVisibility(View.VISIBLE);
            // A previous controller with no control components means the player was left without
            // controls, so a URL match alone is not enough and the video is reloaded. A missing or
            // differently typed controller throws, is logged and leaves hasNoControls false.
            boolean hasNoControls = false;
            try {
                GeckoWebVideoController previous = (GeckoWebVideoController) playerView.getMediaController();
                if (previous.getmControlComponents().size() == 0) {
                    hasNoControls = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same URL and a usable controller: nothing is reloaded, playback only resumes if it
            // should start.
            if (TextUtils.equals(targetUrl, currentUrl) && !hasNoControls) {
                if (shouldAutoplay) {
                    resumePlayer();
                }
            } else {
                // The previous stream is released before a new controller and URL are attached.
                playerView.release();
                String playUrl = resolvePlayUrl(currentEvent);
                controlWrapper.addDefaultControlComponent(
                        currentEvent.getName(), false, currentEvent.getUrl(),
                        currentEvent.getReferer(), currentEvent.getUserAgent(), playUrl);
                playerView.setVideoController(controlWrapper);
                // Headers are stored in BrowserConfig under the URL actually loaded as well as
                // passed to the player with it.
                if (currentEvent.getHeaders() != null) {
                    BrowserConfig.getInstance().putObject(playUrl, currentEvent.getHeaders());
                    playerView.setUrlWith(playUrl, currentEvent.getHeaders());
                } else {
                    playerView.setUrl(playUrl);
                }
                if (shouldAutoplay) {
                    resumePlayer();
                }
            }
            // When not starting, playing is read back from the player so resumeIfPlaying follows
            // its real state.
            if (!shouldAutoplay) {
                syncPlayingState();
            }
            // With auto small mode 0 and the dialog not visible, playback moves to the in-window
            // tiny player, unless the player is already fullscreen or in either tiny mode.
            if (SettingsCache.getInstance().getAutoSmallMode() == 0
                    && !isDialogShowing()
                    && !playerView.isFullScreen()
                    && !playerView.isTinyInScreen()
                    && !playerView.isTinyScreen()) {
                playerView.startTinyScreenInwindow();
            }
        }
        refreshSettle();
    }

    /**
     * Radius and stroke width are given in dp and converted to pixels here.
     */
    private GradientDrawable buildCardDrawable(int fillColor, int strokeColor, int radiusDp, int strokeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(ScreenUtils.dpToPx(radiusDp));
        drawable.setStroke(ScreenUtils.dpToPx(strokeDp), strokeColor);
        return drawable;
    }

    /**
     * Rounds only the top corners; the array holds four x/y radius pairs in top-left, top-right,
     * bottom-right, bottom-left order, so radiusDp 36 gives 36dp on the two top corners and square
     * bottom corners.
     */
    private GradientDrawable buildTopRoundedDrawable(int fillColor, int radiusDp) {
        float r = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadii(new float[]{r, r, r, r, 0f, 0f, 0f, 0f});
        return drawable;
    }

    /**
     * Builds a new entry that keeps the page URL, referer, user agent, headers, timestamp and
     * category of original and takes URL, name, length and sort value from the resolved item
     * through applyResultFields.
     */
    final UpdateInputEvent copyEventWithResult(UpdateInputEvent original, DownloadInfo resolvedItem) {
        UpdateInputEvent updated = new UpdateInputEvent();
        updated.setPageUrl(original.getPageUrl());
        updated.setReferer(original.getReferer());
        updated.setUserAgent(original.getUserAgent());
        if (original.getHeaders() != null) {
            updated.setHeaders(original.getHeaders());
        }
        updated.setTimestamp(original.getTimestamp());
        updated.setCategory(original.getCategory());
        applyResultFields(updated, resolvedItem);
        return updated;
    }

    /**
     * Returns the window's screenBrightness cut to an int, or -99 when context is not an Activity
     * or the read throws. WindowManager uses 0 to 1 with a negative value for the system default,
     * so the cast gives 0 for most explicit levels, 1 for full brightness and -1 for the default.
     */
    public static int readScreenBrightness(Context context) {
        context.getContentResolver();
        int brightness = -99;
        try {
            brightness = (int) ((Activity) context).getWindow().getAttributes().screenBrightness;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Synchronized lazy singleton; the activity argument is only used when no instance exists, so
     * later calls keep the panel bound to the first activity until releaseAll.
     */
    public static synchronized SniffVideoPanel getInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new SniffVideoPanel(context);
        }
        return sInstance;
    }

    /**
     * Returns the entry URL unless it carries playlist text. With a playlist, a length under 60
     * seconds and no VOD playlist-type tag keeps the original URL; otherwise UrlResolver builds a
     * play URL that is recorded in resolvedUrls. Example: length "30" with a live playlist returns
     * the original; length "600" returns the generated URL.
     */
    private String resolvePlayUrl(UpdateInputEvent event) {
        String playlist = event.getPlaylist();
        String videoUrl = event.getUrl();
        if (!TextUtils.isEmpty(playlist)) {
            try {
                float duration = Float.parseFloat(event.getLength().trim());
                // The tag check is case-insensitive because the playlist is upper-cased first; a
                // length that is empty or not a number throws here and the catch leaves the
                // original URL in place.
                if (duration < 60 && !playlist.toUpperCase().contains("#EXT-X-PLAYLIST-TYPE:VOD")) {
                    return videoUrl;
                }
                String actualPlayUrl = UrlResolver.createPlaylistUrl(videoUrl, playlist);
                // remember the original address behind the generated playlist url
                resolvedUrls.put(actualPlayUrl, event.getUrl());
                videoUrl = actualPlayUrl;
            } catch (Exception e) {
            }
        }
        return videoUrl;
    }

    /**
     * Null when the browser has no current tab.
     */
    private String currentPageUrl() {
        if (((BrowserActivity) activity).getCurrentTab() == null) {
            return null;
        }
        return ((BrowserActivity) activity).getCurrentTab().getUrl();
    }

    /**
     * Reads the GUANYINGMOSHIXIEYI flag, which the agree button in showSniffPanel sets; false
     * until then.
     */
    private boolean isSniffAgreed() {
        return BookmarkPrefs.getBoolean("GUANYINGMOSHIXIEYI", false);
    }

    /**
     * Schedules buildSettleItems on the GeekThreadPools pool; an exception there is logged and the
     * previous list stays on screen.
     */
    private void refreshSettle() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    buildSettleItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on a pool thread, so it is synchronized and builds a fresh list. Only the adapter work
     * and the swap of the list are posted to the UI thread.
     */
    private synchronized void buildSettleItems() {
        // Looked up again on every rebuild; rootView must already be inflated, which holds because
        // refreshSettle is first called from inflateLayout after rootView is set.
        settleListView = (ListView) rootView.findViewById(R.id.lv_settle);
        final ArrayList<SettleActivityBean> items = new ArrayList<>();
        String host = UrlUtils.getHost2(currentPageUrl());
        boolean autoPlay = isAutoPlayOn();
        // The site switch is on unless PermissionManager reports deny for the current host.
        boolean sniffActive = PermissionManager.getNotificationStatus(host) != PowerBean.Status.deny;
        // Row 0, the site switch, is left out when auto small mode is 2.
        if (SettingsCache.getInstance().getAutoSmallMode() != 2) {
            // Switch rows carry "0" for on and "1" for off in the intro field; getView checks for
            // "0".
            items.add(new SettleActivityBean(0, activity.getString(R.string.video_sniff_0),
                    SettleAdapter.ItemType.SWITCH, sniffActive ? "0" : "1"));
        }
        items.add(new SettleActivityBean(1, activity.getString(R.string.video_sniff_1),
                SettleAdapter.ItemType.SWITCH, autoPlay ? "0" : "1"));
        boolean platBackground = BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true);
        BookmarkPrefs.getBoolean("sniffvideov2", false);
        // Row ids are not list positions: the click handler switches on getPos, so a missing row 0
        // does not shift the other actions.
        items.add(new SettleActivityBean(3, activity.getString(R.string.video_sniff_3),
                SettleAdapter.ItemType.SELECT, activity.getString(R.string.video_sniff_4)));
        // Row 4 appears only when the current entry has a non-empty name; its text is the label
        // followed by that name.
        if (currentEvent != null) {
            String title = currentEvent.getName();
            if (!TextUtils.isEmpty(title)) {
                items.add(new SettleActivityBean(4,
                        activity.getString(R.string.video_sniff_5) + title,
                        SettleAdapter.ItemType.SELECT, activity.getString(R.string.video_sniff_6)));
            }
        }
        // Row 7 is the background-play switch, defaulting to on when VIDEOPLATBACKGROUD was never
        // written.
        items.add(new SettleActivityBean(7,
                activity.getString(R.string.play_background),
                SettleAdapter.ItemType.SWITCH, platBackground ? "0" : "1"));
        items.add(new SettleActivityBean(6,
                activity.getString(R.string.more_settle),
                SettleAdapter.ItemType.BUTTOM, ""));
        // Only the list swap and adapter work run on the UI thread; the adapter and its click
        // listener are created once, later rebuilds just notify it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settleItems = items;
                if (settleAdapter == null) {
                    settleAdapter = new SettleAdapter(settleItems, activity, new SettleAdapter.NightModeChecker() {
                        @Override
                        public boolean isNightMode() {
                            return SniffVideoPanel.this.isNightMode();
                        }
                    }) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Rows are reused through convertView; styleSettleRow runs on every
                            // bind so theme changes also reach recycled rows.
                            if (convertView == null) {
                                convertView = View.inflate(activity, R.layout.item_smart_player_settle, null);
                            }
                            TextView tvTitle = convertView.findViewById(R.id.tv_title);
                            SwitchCompat scStatus = convertView.findViewById(R.id.sc_status);
                            ImageView ivGo = convertView.findViewById(R.id.iv_go);
                            styleSettleRow(convertView, tvTitle, scStatus, ivGo);
                            SettleActivityBean bean = getItem(position);
                            if (bean != null) {
                                tvTitle.setText(bean.getName());
                                SettleAdapter.ItemType type = bean.getType();
                                // SWITCH rows show the switch, BUTTOM and SELECT rows show the
                                // arrow, and any other type shows neither.
                                if (type == SettleAdapter.ItemType.SWITCH) {
                                    scStatus.setVisibility(View.VISIBLE);
                                    ivGo.setVisibility(View.GONE);
                                    boolean isOn = TextUtils.equals(bean.getIntro(), "0");
                                    scStatus.setChecked(isOn);
                                } else if (type == SettleAdapter.ItemType.BUTTOM
                                        || type == SettleAdapter.ItemType.SELECT) {
                                    scStatus.setVisibility(View.GONE);
                                    ivGo.setVisibility(View.VISIBLE);
                                } else {
                                    scStatus.setVisibility(View.GONE);
                                    ivGo.setVisibility(View.GONE);
                                }
                            }
                            return convertView;
                        }
                    };
                    // The listener reads settleItems at click time, so it always sees the latest
                    // rebuilt list even though it is attached only once.
                    settleListView.setAdapter(settleAdapter);
                    settleListView.requestLayout();
                    settleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                            // Switches on the row's pos id, not on the clicked index.
                            switch (settleItems.get(index).getPos()) {
                                // Case 0 flips the site setting: a host that is not denied gets a
                                // PACE record of 1 and the dialog closes, a denied host gets 0;
                                // the list is then rebuilt to show the new state.
                                case 0: {
                                    String title = ((BrowserActivity) activity).getCurrentTab().getTitle();
                                    String host = UrlUtils.getHost2(currentPageUrl());
                                    if (PermissionManager.getNotificationStatus(host) != PowerBean.Status.deny) {
                                        PermissionManager.upsertRecord(host, title, "PACE", 1);
                                        dismissDialog();
                                    } else {
                                        PermissionManager.upsertRecord(host, title, "PACE", 0);
                                    }
                                    sniffToggled = !sniffToggled;
                                    refreshSettle();
                                    break;
                                }
                                // Case 1 toggles the auto-play preference, which defaults to on,
                                // and rebuilds the list.
                                case 1: {
                                    BookmarkPrefs.setBoolean("VIDEOAUTOPLAY",
                                            !BookmarkPrefs.getBoolean("VIDEOAUTOPLAY", true));
                                    refreshSettle();
                                    break;
                                }
                                // Case 2 toggles sniffvideov2 only when the message dialog's
                                // button is pressed, then rebuilds the list.
                                case 2: {
                                    AppUtils.showMessage(activity, -1,
                                            R.string.tip, R.string.sniff_xy,
                                            new OnDialogButtonClickListener() {

                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View view) {
                                                    BookmarkPrefs.setBoolean("sniffvideov2",
                                                            !BookmarkPrefs.getBoolean("sniffvideov2", false));
                                                    refreshSettle();
                                                    return false;
                                                }
                                            });
                                    break;
                                }
                                // Case 3 closes the panel and posts a sticky SearchInputEvent
                                // whose text is block.html under the API base URL.
                                case 3: {
                                    dismissDialog();
                                    SearchInputEvent searchEvent = new SearchInputEvent();
                                    searchEvent.setText(ApiUrls.getBaseUrl() + "block.html");
                                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(searchEvent);
                                    break;
                                }
                                // Case 4 posts a sticky TOURL HomeActivityEvent carrying the
                                // current entry's page URL; with no current entry nothing happens.
                                case 4:
                                    if (currentEvent != null) {
                                        String originPageUrl = currentEvent.getPageUrl();
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                                                new HomeActivityEvent(HomeActivityEvent.Type.TOURL, originPageUrl));
                                    }
                                    break;
                                // Case 5 lets the user pick a default player; the menu is anchored
                                // on the player view and item id 1 is added only when both
                                // PrivacyBackupHelper checks return false.
                                case 5: {
                                    Context popupCtx = activity;
                                    // On devices whose Build.MANUFACTURER matches this value the
                                    // popup uses a theme wrapper with the NoPopupAnimation style.
                                    if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                                        popupCtx = new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
                                    }
                                    PopupMenu popup = new PopupMenu(popupCtx, playerView, Gravity.CENTER);
                                    Menu menu = popup.getMenu();
                                    menu.add(0, 0, 0, R.string.innerplayer);
                                    if (!PrivacyBackupHelper.isAdBlockEnabled() && !PrivacyBackupHelper.disableTracking()) {
                                        menu.add(0, 1, 1, R.string.x5_play);
                                    }
                                    menu.add(0, 3, 2, R.string.x5wx_play);
                                    menu.add(0, 2, 3, R.string.player_other);
                                    menu.add(0, 4, 4, R.string.float_play);
                                    menu.add(0, 5, 5, R.string.player_select);
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // The item id is stored, not its place in the menu;
                                            // for example id 3 is listed at order 2 but stores 3.
                                            BookmarkPrefs.setInt("videoplayerv2",
                                                    item.getItemId());
                                            per.goweii.anylayer.AnyLayer.toast().message(activity.getString(R.string.changesuccess)).textColorInt(Color.WHITE).backgroundColorRes(R.color.colorAccent).gravity(Gravity.CENTER).show();
                                            return true;
                                        }
                                    });
                                    popup.show();
                                    break;
                                }
                                // Case 6 opens the player settings activity.
                                case 6:
                                    ActivityLauncher.startVideoExoSettleActivity(
                                            (AppCompatActivity) activity);
                                    break;
                                // Case 7 toggles background playback, the preference
                                // onBackgroundPlayClick reads, and rebuilds the list.
                                case 7: {
                                    BookmarkPrefs.setBoolean("VIDEOPLATBACKGROUD",
                                            !BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true));
                                    refreshSettle();
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // Later rebuilds hand the new list to the existing adapter and request a new
                    // layout for the list view.
                    settleAdapter.notifyDataSetChanged(settleItems);
                    settleListView.requestLayout();
                }
            }
        });
    }

    /**
     * Creates rootView, a fresh SuperPlayerView, the sort tabs, header buttons and both adapters,
     * then applies the theme. The player must exist before applyPlayerPosition runs, and
     * refreshSettle must follow the rootView assignment because buildSettleItems looks up
     * lv_settle in it.
     */
    private void inflateLayout() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.sniffvideo_result, null);
        rootLayout = rootView.findViewById(R.id.cl_root);
        playerView = new SuperPlayerView(activity);
        horizontalContainer = rootView.findViewById(R.id.ll_video_h);
        verticalContainer = rootView.findViewById(R.id.ll_video_v);
        // VIDEOPOS 0 follows orientation (vertical in portrait, horizontal in landscape), 1 forces
        // vertical and any other value horizontal.
        int savedPosition = BookmarkPrefs.getInt("VIDEOPOS", 0);
        if (savedPosition == 0) {
            applyPlayerPosition(!ScreenUtils.isLandscape(activity), false);
        } else if (savedPosition == 1) {
            applyPlayerPosition(true, false);
        } else {
            applyPlayerPosition(false, false);
        }
        TextView sortTime = rootView.findViewById(R.id.tv_sort_time);
        TextView sortSize = rootView.findViewById(R.id.tv_sort_size);
        boolean resort = BookmarkPrefs.getBoolean("RESORTSNIFFRESULT", false);
        // Both tabs share one listener and the clicked id decides the mode, so tapping the active
        // tab stores the same value and still reloads the list.
        View.OnClickListener sortClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wantSize = v.getId() == R.id.tv_sort_size;
                BookmarkPrefs.setBoolean("RESORTSNIFFRESULT", wantSize);
                updateSortTabs(wantSize);
                refreshList();
            }
        };
        sortTime.setOnClickListener(sortClick);
        sortSize.setOnClickListener(sortClick);
        updateSortTabs(resort);

        // Entering fullscreen hides the dialog with skipResume set, so onPanelHidden neither
        // pauses nor floats. Leaving fullscreen reopens the panel as a manual show; if the browser
        // is in the background then, the player is paused one second later when that is still the
        // case.
        playerView.setFullCallBack(new SuperPlayerView.FullScreenCallback() {
            @Override
            public void onFullScreenChange(boolean isFull) {
                if (isFull) {
                    skipResume = true;
                    dismissDialog();
                    return;
                }
                showSniffPanel(true);
                if (((BrowserActivity) activity).isInBackground()) {
                    if (playerView != null) {
                        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (((BrowserActivity) activity).isInBackground() && playerView != null) {
                                    playerView.pause();
                                }
                            }
                        }, 1000L);
                    }
                }
            }
        });

        rootView.findViewById(R.id.iv_hv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the three position options with the stored one marked; the chosen index
                // is saved in VIDEOPOS and applied at once with the same 0, 1 or other meaning
                // used at inflate time.
                int checked = BookmarkPrefs.getInt("VIDEOPOS", 0);
                String[] options = WebUtils.markCheckedOption(new String[]{activity.getString(R.string.play_sniff_v_0),
                        activity.getString(R.string.play_sniff_v_1), activity.getString(R.string.play_sniff_v_2)}, checked);
                BottomMenu.show(((AppCompatActivity) activity), options, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String onText, int index) {
                        BookmarkPrefs.setInt("VIDEOPOS", index);
                        if (index == 0) {
                            boolean landscape = ScreenUtils.isLandscape(activity);
                            applyPlayerPosition(!landscape, false);
                        } else if (index == 1) {
                            applyPlayerPosition(true, false);
                        } else {
                            applyPlayerPosition(false, false);
                        }
                    }
                }).setTitle(activity.getString(R.string.play_sniff_0));
            }
        });

        // The close icon ends the session through dismissPanel, which also releases the player and
        // clears the captured entries.
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPanel();
            }
        });

        // This button only hides the dialog, so onPanelHidden can pause playback and show the
        // floating button.
        rootView.findViewById(R.id.btn_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        refreshSettle();
        titleView = (TextView) rootView.findViewById(R.id.tv_player);
        gridView = (GridView) rootView.findViewById(R.id.mv_lists);
        // The grid adapter gets a copy of the browser's captured list, so later entries reach it
        // only through updateListOrder.
        ArrayList<UpdateInputEvent> events = new ArrayList<>(((BrowserActivity) activity).getInputHistory().getUpdateInputs());
        videoAdapter = new NewItemVideoAdapter(activity, events);
        gridView.setAdapter(videoAdapter);

        applyTheme();

        // Works on a copy of the adapter's list holding the same entry objects, so selection flags
        // set here are what the adapter draws.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewItemVideoAdapter adapter = (NewItemVideoAdapter) gridView.getAdapter();
                ArrayList<UpdateInputEvent> dataList = adapter.getList();
                ArrayList<UpdateInputEvent> copy = new ArrayList<>(dataList);
                for (int idx = 0; idx < copy.size(); idx++) {
                    if (idx == position) {
                        // Tapping the already selected entry opens its menu; tapping another
                        // selects it, clears the rest and plays it with autoplay forced on.
                        if (copy.get(idx).isSelected()) {
                            showItemMenu(view, idx);
                        } else {
                            copy.get(idx).setSelected(true);
                            playItem(position, copy, true);
                        }
                    } else {
                        copy.get(idx).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // A long press always opens the item menu and consumes the event.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(view, position);
                return true;
            }
        });
    }

    private boolean isNightMode() {
        return BaseApplication.getAppContext().getNightModeParent();
    }

    /**
     * Auto-play counts as on when the preference was never written.
     */
    private boolean isAutoPlayOn() {
        return BookmarkPrefs.getBoolean("VIDEOAUTOPLAY", true);
    }

    /**
     * Shows the per-entry actions menu anchored on the tapped cell; index is a position in the
     * grid adapter.
     */
    private void showItemMenu(View anchor, int index) {
        NewItemVideoAdapter adapter = (NewItemVideoAdapter) gridView.getAdapter();
        UpdateInputEvent event = (UpdateInputEvent) adapter.getItem(index);
        // Same YouTube gate as playItem, but here a blocked entry just returns with no menu and no
        // dialog.
        if (event.getUrl().startsWith("https://www.youtube.com/watch?v=")) {
            if (SettingsCache.getInstance().getPadPointModeValue() != -1
                    && SettingsCache.getInstance().getPadPointModeValue() != 8023
                    && SettingsCache.getInstance().getPadPointModeValue() < System.currentTimeMillis() / 1000) {
                return;
            }
        }
        Context popupCtx = activity;
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            popupCtx = new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
        }
        PopupMenu popup = new PopupMenu(popupCtx, anchor, Gravity.CENTER);
        Menu menu = popup.getMenu();
        // Ids and menu orders differ (id 10 is listed last at order 10), and the switch below keys
        // on the ids, so both must change together.
        menu.add(0, 0, 0, R.string.innerplayer);
        menu.add(0, 2, 2, R.string.player_select);
        menu.add(0, 10, 10, R.string.player_other);
        menu.add(0, 3, 3, R.string.dlan);
        menu.add(0, 4, 4, R.string.Main_MenuCopyLinkUrl);
        menu.add(0, 5, 5, R.string.share);
        menu.add(0, 6, 6, R.string.download);
        menu.add(0, 7, 7, R.string.smallwindows);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Only the built-in player case passes the resolved play URL; the other player
                    // cases pass the entry's own URL.
                    case 0:
                        ((BrowserActivity) activity).openVideo(
                                resolvePlayUrl(event), PlayerType.MYPLAYER.getState());
                        break;
                    case 2:
                        ((BrowserActivity) activity).openVideo(event.getUrl(),
                                PlayerType.VIDEOSLECT.getState());
                        break;
                    case 3: {
                        new RemotePlayLauncher().launch(event.getUrl(), "app.example", activity);
                        break;
                    }
                    case 4: {
                        AppUtils.copyText(activity, event.getUrl(), activity.getString(R.string.copyok));
                        break;
                    }
                    case 5:
                        AppUtils.shareText(activity, activity.getString(R.string.yj_res), event.getUrl());
                        break;
                    // Downloads through downloadItem, which resolves the play URL the same way as
                    // the built-in player case.
                    case 6: {
                        downloadItem(event);
                        break;
                    }
                    // Moves the panel player into its tiny-screen mode.
                    case 7:
                        playerView.startTinyScreen();
                        break;
                    case 10:
                        ((BrowserActivity) activity).openVideo(
                                event.getUrl(), PlayerType.OTHERPLAYER.getState());
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Posted so the scroll runs after the pending layout pass has measured the content.
     */
    private void scrollToBottom() {
        if (rootView != null) {
            final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.sv_content);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    private void setTextViewColor(int viewId, int color) {
        View view = rootView.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }
    /**
     * Example: agreement given, autoplay false, auto-play preference on gives true; without the
     * agreement the result is false whatever the other values.
     */
    private boolean shouldAutoStart(boolean autoplay) {
        return isSniffAgreed() && (autoplay || isAutoPlayOn());
    }
    /**
     * Sorts in place, largest first, by the length field: m3u8 URLs parse it as a decimal and
     * truncate, others as a long, and anything unparsable counts as 0. Example: "12.7" on an m3u8
     * URL, "500" and "abc" sort as 500, 12, 0.
     */
    private static void sortEventsBySize(ArrayList<UpdateInputEvent> list) {
        for (UpdateInputEvent event : list) {
            long size = 0;
            list.get(0).getTimestamp();
            boolean isM3U8 = event.getUrl().contains("m3u8");
            try {
                size = isM3U8 ? Double.valueOf(event.getLength()).intValue()
                        : Long.parseLong(event.getLength());
            } catch (Exception e) {
            }
            event.setSortValue(size);
        }
        // Collections.sort is stable, so entries with equal sizes keep their previous order.
        Collections.sort(list, (a, b) -> Long.compare(b.getSortValue(), a.getSortValue()));
    }

    /**
     * Clears playing when there is no player, so resumeIfPlaying will not try again.
     */
    private void resumePlayer() {
        if (playerView == null) {
            playing = false;
            return;
        }
        playerView.start();
        playing = true;
    }

    /**
     * Reads the real player state; false when there is no player.
     */
    private void syncPlayingState() {
        playing = playerView != null && playerView.isPlaying();
    }
    /**
     * Builds the floating button once and reuses it; later calls only show it again when it is
     * hidden. Exceptions are logged and leave the button as it was.
     */
    private void showFloatingButton() {
        try {
            if (floatingButton == null) {
                Context floatCtx = activity;
                CardView cardView = new CardView(floatCtx);
                ImageView btnIcon = new ImageView(floatCtx);
                btnIcon.setImageResource(R.drawable.player_play);
                btnIcon.setBackgroundColor(isNightMode()
                        ? ThemeUtils.colorBlue
                        : floatCtx.getResources().getColor(R.color.dialogButtonIOSNormal));
                cardView.addView(btnIcon);
                cardView.setCardBackgroundColor(Color.TRANSPARENT);
                int px8 = ScreenUtils.dpToPx(8.0f);
                btnIcon.setPadding(ScreenUtils.dpToPx(11.0f), px8, px8, px8);
                int size = ScreenUtils.dpToPx(55.0f);
                cardView.setRadius(size / 2);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
                cardView.setLayoutParams(params);
                // Starts at the right edge and 80 percent down, fading and scaling in from zero,
                // with the idle values applied after 2000 ms.
                floatingButton = new per.goweii.anylayer.floats.FloatLayer(floatCtx)
                        .floatView(cardView)
                        .snapEdge(4)
                        .outside(false)
                        .defPercentX(1.0f)
                        .defPercentY(0.8f)
                        .defAlpha(0.0f)
                        .defScale(0.0f)
                        .normalAlpha(0.9f)
                        .normalScale(1.0f)
                        .lowProfileDelay(2000L)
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
                        .onFloatLongClick(new per.goweii.anylayer.Layer.OnLongClickListener() {
                            // A long press removes the button and moves playback into the
                            // in-window tiny player instead of reopening the panel.
                            @Override
                            public boolean onLongClick(per.goweii.anylayer.Layer layer, View v) {
                                floatingButton.dismiss();
                                if (playerView != null) {
                                    playerView.startTinyScreenInwindow();
                                }
                                return false;
                            }
                        }).onFloatClick(new per.goweii.anylayer.Layer.OnClickListener() {
                            // A tap reopens the panel as a manual show, which also dismisses this
                            // button.
                            @Override
                            public void onClick(per.goweii.anylayer.Layer layer, View v) {
                                showSniffPanel(true);
                            }
                        });
                floatingButton.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(per.goweii.anylayer.Layer layer) {
                    }
                    @Override
                    public void onDismissed(per.goweii.anylayer.Layer layer) {
                    }
                });
                floatingButton.show();
            }
            if (!floatingButton.isShown()) {
                floatingButton.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the resolved item into event: its title becomes the URL, its file name the name, a
     * positive contentLength the length string (otherwise empty), and its file size the sort
     * value; the entry is also marked resolved.
     */
    final void applyResultFields(UpdateInputEvent event, DownloadInfo resolvedItem) {
        event.setUrl(resolvedItem.getTitle());
        event.setName(resolvedItem.getFileName());
        event.setLength(resolvedItem.contentLength > 0
                ? String.valueOf(resolvedItem.contentLength) : "");
        event.setSortValue(resolvedItem.getFileSize());
        event.setSource("youtube_resolved");
        event.setResolved(true);
    }

    /**
     * Full close: stops the poll timer, releases the player and sets skipResume before hiding the
     * dialog, so the dismiss callback does not pause or float. A pool thread then clears the
     * browser's captured entries and posts SWITCHBOTTOMLEFT.
     */
    public void dismissPanel() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (playerView != null) {
            playerView.release();
            skipResume = true;
            playing = false;
        }
        dismissDialog();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ((BrowserActivity) activity).getInputHistory().getUpdateInputs().clear();
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SWITCHBOTTOMLEFT));
            }
        });
    }

    /**
     * Clears the singleton first so the next getInstance builds a new panel, then stops the timer
     * and drops the player.
     */
    public void releaseAll() {
        sInstance = null;
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (playerView != null) {
            playerView.pause();
            playerView.release();
            playerView = null;
        }
        playing = false;
    }

    /**
     * Consumes skipResume: when it was set, this call only clears it. Otherwise, unless the player
     * is in either tiny mode, playback pauses and the floating button is shown.
     */
    public void onPanelHidden() {
        if (!skipResume && !playerView.isTinyInScreen() && !playerView.isTinyScreen()) {
            playerView.pause();
            showFloatingButton();
        } else {
            skipResume = false;
        }
    }

    /**
     * Only dismisses a dialog that is showing, so repeated calls do nothing.
     */
    public void dismissDialog() {
        if (panelDialog != null && panelDialog.isShown()) {
            panelDialog.dismiss();
        }
    }

    public boolean isFloatingShowing() {
        return floatingButton != null && floatingButton.isShown();
    }

    public SuperPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Downloads the resolved play URL, first storing the entry's headers under it in
     * BrowserConfig.
     */
    public void downloadItem(UpdateInputEvent event) {
        String url = resolvePlayUrl(event);
        Map<String, String> headers = event.getHeaders();
        BrowserConfig.getInstance().putObject(url, headers);
        try {
            String userAgent = ((BrowserActivity) activity).getCurrentTab().getUA();
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "Mozilla/5.0 (Android 13; Mobile; rv:109.0) Gecko/124.0 Firefox/124.0";
            }
            // The tab's user agent, or a fixed fallback when empty, and the length as the size are
            // used; if the length is not an int or anything else in this attempt throws, a second
            // call uses the fallback agent and size 0.
            int size = Integer.parseInt(event.getLength());
            ((BrowserActivity) activity).downloadFile(url, userAgent,
                    "filename=" + event.getName(), "", size, "", event.getUrl(), true);
        } catch (Exception e) {
            ((BrowserActivity) activity).downloadFile(url,
                    "Mozilla/5.0 (Android 13; Mobile; rv:109.0) Gecko/124.0 Firefox/124.0",
                    "filename=" + event.getName(), "", 0L, "", event.getUrl(), true);
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread.
     */
    public void hideFloatingButton() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatingButton != null) {
                    floatingButton.dismiss();
                }
            }
        });
    }

    /**
     * Must run before showSniffPanel touches rootView; buildDialog wraps the freshly inflated
     * view.
     */
    public void showPanel() {
        inflateLayout();
        buildDialog();
    }

    public boolean isDialogShowing() {
        return panelDialog != null && panelDialog.isShown();
    }

    /**
     * Returns true only when it actually left fullscreen.
     */
    public boolean exitFullScreenIfNeeded() {
        boolean inFull = playerView != null && playerView.isFullScreen();
        if (inFull) {
            playerView.stopFullScreen();
        }
        return inFull;
    }

    public boolean isFullScreen() {
        return playerView != null && playerView.isFullScreen();
    }

    /**
     * Reloads with autoplay true, which reselects and loads the newest entry.
     */
    public void refreshList() {
        updateListOrder(true);
    }

    /**
     * Reloads the grid from the browser's captured entries. With autoplay false and an existing
     * selection the list is only reordered and replaced; otherwise the newest (last) entry is
     * selected and loaded.
     */
    public synchronized void updateListOrder(boolean autoplay) {
        // Does nothing before inflateLayout has set the grid adapter.
        if (gridView == null || gridView.getAdapter() == null) return;
        ArrayList<UpdateInputEvent> real = ((BrowserActivity) activity).getInputHistory().getUpdateInputs();
        ArrayList<UpdateInputEvent> copy = new ArrayList<>(real);
        // select the newest entry unless a selection should be kept
        boolean shouldAutoPlay = true;
        if (!autoplay) {
            for (UpdateInputEvent evt : copy) {
                if (evt.isSelected()) {
                    shouldAutoPlay = false;
                    break;
                }
            }
        }
        boolean sortBySize = BookmarkPrefs.getBoolean("RESORTSNIFFRESULT", false);
        // Keeping the selection: the player is resumed 300 ms later when auto-play is on.
        if (!shouldAutoPlay) {
            if (sortBySize) {
                sortEventsBySize(copy);
            }
            ((NewItemVideoAdapter) gridView.getAdapter()).updateList(copy);
            if (isAutoPlayOn()) {
                playerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the resume when dismissPanel or releaseAll cleared the timer in
                        // the meantime.
                        if (pollTimer == null) return;
                        resumePlayer();
                    }
                }, 300L);
            }
        } else {
            // With time order the last entry is played right where it is. With size order it is
            // played after sorting so the index matches its new place: entries A, B, C with sizes
            // 900, 100, 500 sort to A, C, B and C is played at index 1.
            try {
                for (int idx = 0; idx < copy.size(); idx++) {
                    if (idx == copy.size() - 1) {
                        copy.get(idx).setSelected(true);
                        if (!sortBySize) {
                            playItem(idx, copy, false);
                        }
                    } else {
                        copy.get(idx).setSelected(false);
                    }
                }
                if (sortBySize) {
                    sortEventsBySize(copy);
                    for (int idx = 0; idx < copy.size(); idx++) {
                        if (copy.get(idx).isSelected()) {
                            playItem(idx, copy, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((NewItemVideoAdapter) gridView.getAdapter()).updateList(copy);
        }
    }

    /**
     * Wraps rootView in a bottom-anchored AnyLayer dialog that closes on an outside tap or the
     * back key, sliding up and fading in, sliding down on exit.
     */
    public void buildDialog() {
        panelDialog = per.goweii.anylayer.AnyLayer.dialog(activity)
                .contentView(rootView)
                .avoidStatusBar(true)
                .backgroundColorInt(isNightMode() ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .gravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View view) {
                        return per.goweii.anylayer.utils.AnimatorHelper.createBottomAlphaInAnim(view);
                    }

                    @Override
                    public Animator createOutAnimator(View view) {
                        return per.goweii.anylayer.utils.AnimatorHelper.createBottomOutAnim(view);
                    }
                });
        panelDialog.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {
                // While the agreement view is visible, hiding the dialog does not pause playback
                // or show the floating button.
                View disclaimerView = rootView.findViewById(R.id.cl_xieyi);
                if (disclaimerView != null && disclaimerView.getVisibility() == View.VISIBLE) {
                    return;
                }
                onPanelHidden();
            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                // rootView is detached before buildDialog reuses it, because an Android view can
                // have only one parent.
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                // A fresh dialog is built right away, so panelDialog is ready for the next
                // showSniffPanel without inflating again.
                buildDialog();
                try {
                    // -1 is BRIGHTNESS_OVERRIDE_NONE, which hands brightness back to the system
                    // setting; -99 marks a failed read and skips the reset.
                    if (savedBrightness != -99) {
                        Window win = activity.getWindow();
                        WindowManager.LayoutParams wlp = win.getAttributes();
                        wlp.screenBrightness = -1.0f;
                        win.setAttributes(wlp);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * With background play off, remembers whether the player was playing and pauses it. With it
     * on, shows a tip until either button clears the tip flag and scrolls the content to the
     * bottom.
     */
    public void onBackgroundPlayClick() {
        if (playerView != null) {
            if (!BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true)) {
                playing = playerView.isPlaying();
                playerView.pause();
                return;
            }
            if (BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUDTIP", true)) {
                MessageDialog.show(((AppCompatActivity)activity), R.string.tip, R.string.back_play_settle, R.string.i_know, R.string.edit).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View view) {
                        BookmarkPrefs.setBoolean("VIDEOPLATBACKGROUDTIP", false);
                        if (settleAdapter != null && settleListView != null) {
                            scrollToBottom();
                        }
                        return false;
                    }
                }).setCancelButton(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View view) {
                        BookmarkPrefs.setBoolean("VIDEOPLATBACKGROUDTIP", false);
                        if (settleAdapter != null && settleListView != null) {
                            scrollToBottom();
                        }
                        return false;
                    }
                });
            }
        }
    }
    /**
     * Restarts playback only when there is a player, the dialog is visible and playing was set.
     */
    public void resumeIfPlaying() {
        if (playerView != null && isDialogShowing() && playing) {
            resumePlayer();
        }
    }
    /**
     * Raises suppressShow, and a handler clears it 5000 ms later.
     */
    public void suppressShowBriefly() {
        suppressShow = true;
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressShow = false;
            }
        }, 5000L);
    }
    public void setSniffToggled(boolean toggled) {
        sniffToggled = toggled;
    }

    public void setSkipResume(boolean skip) {
        skipResume = skip;
    }


    /**
     * manual is true for user-driven opens: it ignores suppressShow and the per-host deny stamp,
     * always shows the dialog, and reloads the list keeping any current selection. Automatic opens
     * reselect the newest entry and show the dialog only under the condition further down.
     */
    public void showSniffPanel(final boolean manual) {
        if (isDialogShowing() || (!manual && suppressShow)) {
            return;
        }
        // Any floating button is removed because the panel takes over.
        if (floatingButton != null) {
            floatingButton.dismiss();
        }
        // pages denied within the last ten days stay silent unless opened manually
        if (manual
                || BookmarkPrefs.getLong("DENYSNIFF"
                + ((BrowserActivity) activity).getCurrentHost(), 0L) <= System.currentTimeMillis() - 864000000L) {
            // The first call inflates the layout and builds the dialog.
            if (panelDialog == null) {
                showPanel();
            }
            // With the agreement stored the video area is shown; otherwise the agreement view is
            // shown and its two buttons are wired.
            if (isSniffAgreed()) {
                rootView.findViewById(R.id.cl_xieyi).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_video).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.cl_xieyi).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_video).setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is hidden first while a player exists; the agreement is
                        // stored before the delayed steps run.
                        if (playerView != null) {
                            dismissDialog();
                        }
                        BookmarkPrefs.setBoolean("GUANYINGMOSHIXIEYI", true);
                        // After 500 ms the video area replaces the agreement view, and after
                        // another 500 ms playback resumes or syncs with the auto-play preference
                        // and moves into the in-window tiny mode.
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
                                            if (playerView != null) {
                                                if (isAutoPlayOn()) {
                                                    resumePlayer();
                                                } else {
                                                    syncPlayingState();
                                                }
                                                playerView.startTinyScreenInwindow();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 500L);
                            }
                        }, 500L);
                    }
                });
                rootView.findViewById(R.id.tv_deny).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining turns the replacement web-video player off globally and closes the panel.
                        SettingsCache.getInstance().setInsteadMode(false);
                        dismissDialog();
                    }
                });
                ((TextView) rootView.findViewById(R.id.tv_xymsg)).setTextColor(
                        isNightMode() ? ThemeUtils.colorLight : Color.parseColor("#111827"));
            }
            applyTheme();
            // Runs every two seconds on the UI thread: pauses the panel player while the floating
            // button is shown, and otherwise, while the panel player plays, pauses the tab's own
            // video view and runs the pause script in the page. Exceptions are swallowed so a
            // missing tab does not stop the timer.
            TimerTask pollTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isFloatingShowing()) {
                                        if (playerView != null) {
                                            playerView.pause();
                                        }
                                    } else if (playerView != null && playerView.isPlaying()) {
                                        ((BrowserActivity) activity).getCurrentTab().getVideoview().pause();
                                        ((BrowserActivity) activity).getCurrentTab().loadJs(GlobalConstants.PAUSE_SCRIPT);
                                    }
                                } catch (Exception exc) {
                                }
                            }
                        });
                    } catch (Exception exc) {
                    }
                }
            };
            // Scheduled only once per session; when a timer already runs, the task built above is
            // never scheduled.
            if (pollTimer == null) {
                pollTimer = new Timer();
                pollTimer.schedule(pollTask, 0L, 2000L);
            }
            // Runs 500 ms later: sets the title, shows the loading view while no entries exist,
            // reloads the list and asks SearchApi whether the page is blocked.
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String title = activity.getString(R.string.video_mode);
                    try {
                        title = title + ((BrowserActivity) activity).getCurrentTab().getTitle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    titleView.setText(title);
                    if (((BrowserActivity) activity).getInputHistory().getUpdateInputs().size() == 0) {
                        rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                    // Manual opens pass false, keeping a selection; automatic opens pass true,
                    // which picks the newest entry.
                    updateListOrder(!manual);
                    try {
                        String pageUrl = ((BrowserActivity) activity).getCurrentTab().getUrl();
                        if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("http")) {
                            try {
                                // Only http or https page URLs are checked; the callback's result
                                // is applied on the UI thread.
                                SearchApi.getInstance().checkUrlBlocked(pageUrl, new SearchApi.UrlCheckCallback() {
                                    @Override
                                    public void onResult(final String status, final String urlHost) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A deny result stamps the host with the current
                                                // time, which the ten-day check above reads, and
                                                // shows a non-cancelable notice whose buttons close
                                                // the panel; any other result clears a stamp that
                                                // was set.
                                                if (TextUtils.equals(status, "deny")) {
                                                    BookmarkPrefs.setLong(
                                                            "DENYSNIFF" + urlHost,
                                                            System.currentTimeMillis());
                                                    MessageDialog.show(((AppCompatActivity) activity), R.string.tip, R.string.no_sniff)
                                                            .setOkButton(new OnDialogButtonClickListener() {
                                                                @Override
                                                                public boolean onClick(BaseDialog baseDialog, View view) {
                                                                    dismissDialog();
                                                                    return false;
                                                                }
                                                            })
                                                            .setOkButton(R.string.sure)
                                                            .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                                @Override
                                                                public boolean onClick(BaseDialog baseDialog, View view) {
                                                                    dismissDialog();
                                                                    return false;
                                                                }
                                                            })
                                                            .setCancelButton(R.string.cancel)
                                                            .setCancelable(false);
                                                } else if (BookmarkPrefs.getLong(
                                                        "DENYSNIFF" + urlHost, 0L) != 0L) {
                                                    BookmarkPrefs.setLong(
                                                            "DENYSNIFF" + urlHost, 0L);
                                                }
                                            }
                                        });
                                    }
                                });
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }, 500L);
            // Automatic opens show the dialog only when auto small mode is not 0 or the agreement
            // is missing; otherwise the panel is prepared but playback can stay in the tiny
            // window.
            if (manual || SettingsCache.getInstance().getAutoSmallMode() != 0
                    || !BookmarkPrefs.getBoolean("GUANYINGMOSHIXIEYI", false)) {
                panelDialog.show();
            }
            // The settings list is rebuilt on every show so the switches reflect the current host.
            refreshSettle();
            try {
                // Brightness is read on every show so onDismissed knows whether to restore it.
                savedBrightness = readScreenBrightness(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If the dialog is now showing and the player is in tiny-screen mode, that mode is
                // stopped.
                if (panelDialog.isShown()) {
                    if (playerView != null && playerView.isTinyScreen()) {
                        playerView.stopTinyScreen();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the player from any parent and adds it to the vertical or horizontal container;
     * only the active container and its CardView parent stay visible.
     */
    public synchronized void applyPlayerPosition(boolean verticalMode, boolean remember) {
        if (remember) {
            this.verticalMode = verticalMode;
        }
        // Before inflateLayout creates the player only the remembered mode can change.
        if (playerView == null) return;
        ViewParent parent = playerView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(playerView);
        }
        // Height is one third of the larger screen dimension: 1080x2340 in portrait gives 2340 / 3
        // = 780 px, and 2340x1080 in landscape gives 780 px as well.
        int screenHeight = ScreenUtils.getFullScreenHeight(activity);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int playerHeight = screenHeight / 3;
        if (screenWidth > screenHeight) {
            playerHeight = screenWidth / 3;
        }
        // Falls back to 240dp when the screen size reads as 0.
        if (playerHeight == 0) {
            playerHeight = ScreenUtils.dpToPx(240.0f);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
        if (verticalMode) {
            verticalContainer.addView(playerView, lp);
            horizontalContainer.setVisibility(View.GONE);
            verticalContainer.setVisibility(View.VISIBLE);
            if (horizontalContainer.getParent() instanceof View &&
                    horizontalContainer.getParent() instanceof CardView) {
                ((View) horizontalContainer.getParent()).setVisibility(View.GONE);
            }
            if (verticalContainer.getParent() instanceof View &&
                    verticalContainer.getParent() instanceof CardView) {
                ((View) verticalContainer.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            horizontalContainer.addView(playerView, lp);
            verticalContainer.setVisibility(View.GONE);
            horizontalContainer.setVisibility(View.VISIBLE);
            if (verticalContainer.getParent() instanceof View &&
                    verticalContainer.getParent() instanceof CardView) {
                ((View) verticalContainer.getParent()).setVisibility(View.GONE);
            }
            if (horizontalContainer.getParent() instanceof View &&
                    horizontalContainer.getParent() instanceof CardView) {
                ((View) horizontalContainer.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }
}

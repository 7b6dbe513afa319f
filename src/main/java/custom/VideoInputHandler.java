/*
 * Reacts to video events from web pages by loading their media into a native SuperPlayerView owned
 * by the current tab, but only while the settings cache is in instead mode. onVideoInput first
 * filters each event by per-site permission, a closed player and hostFilter. For filtered hosts
 * that have a pending good video, it posts attachTinyPlayer; other PLAY events reload the existing
 * player, and SIZE events create or reposition it using the page's video geometry. All view work
 * is posted to the activity's Handler. pendingEvents is shared with callers through
 * getPendingEvents, read here through snapshot copies and emptied by reset.
 */
package custom;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.BookmarkPrefs;
import app.util.UrlUtils;
import app.util.VideoFormatUtils;

import browser.api.BrowserActivity;
import com.norvanex.modulewebbase.impls.VideoInputImpls;
import browser.api.VideoViewWrapper;
import browser.api.WebTab;

import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.GeckoWebVideoController;
import com.norvanex.moduleplayer.videocontroller.component.GeckoWebVodControlView;

import app.permissions.PermissionManager;

import resolver.UrlResolver;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bound to one BrowserActivity, whose current tab, Handler and tab manager every event goes
 * through.
 */
public class VideoInputHandler implements VideoInputImpls {
    /**
     * Returned by reference from getPendingEvents, so outside code can change it; every scan here
     * works on a copy made with new ArrayList.
     */
    private ArrayList<UpdateInputEvent> pendingEvents = new ArrayList<>();
    /**
     * Matched with contains against the page's host, so it is a substring test. Example: a filter
     * of "v.example.com;m.example.org" matches the host "example.com", because that text occurs
     * inside it.
     */
    public String hostFilter = "";
    public BrowserActivity host;
    /**
     * Maps a resolved play URL to the page URL that loaded it; PLAY uses it to skip reloading a
     * player that is already playing that page's video.
     */
    private Map<String, String> urlToKey = new HashMap<>();
    /**
     * Has no overrides, so every callback keeps the behaviour its type declares by default; the
     * same instance is shared by every controller built here.
     */
    GeckoWebVodControlView.VodControlCallback callBack = new GeckoWebVodControlView.VodControlCallback() {
    };

    // True when the GOODVIDEO option is on and a good video for the event's page is pending.
    private boolean hasGoodVideo(VideoInputEvent event) {
        try {
            // The option defaults to on when it has never been stored.
            if (!BookmarkPrefs.getBoolean("GOODVIDEO", true))
                return false;
            ArrayList<UpdateInputEvent> copyList = new ArrayList<>(pendingEvents);
            if (copyList.size() > 0) {
                // Scans newest-first and stops at the first event whose page URL equals the
                // event's web URL and that is marked good.
                for (int i = copyList.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(copyList.get(i).getPageUrl(), event.getWeburl())
                            && copyList.get(i).isGoodVideo()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Latest pending good video for the event's page, or null.
    private UpdateInputEvent temp(VideoInputEvent event) {
        try {

            // Same newest-first match as hasGoodVideo, but without the GOODVIDEO check.
            ArrayList<UpdateInputEvent> copyList = new ArrayList<>(pendingEvents);
            if (copyList.size() > 0) {
                for (int i = copyList.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(copyList.get(i).getPageUrl(), event.getWeburl())
                            && copyList.get(i).isGoodVideo()) {
                        return copyList.get(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Offsets of the last SIZE layout, used to skip relayouts that would not move the player;
     * reset sets both to -1.
     */
    private int lastPaddingTop, lastPaddingLeft;

    /**
     * Shows the pending good video in an in-window tiny player, on the same lock as onVideoInput.
     * The tab's view is taken as the root and its last child as the container. A missing player is
     * created and registered with the wrapper, while an existing one is moved into the container.
     * If the tab has no video wrapper, nothing happens.
     */
    private synchronized void attachTinyPlayer(WebTab webTab, UpdateInputEvent last) {
        try {
            ViewGroup decorView = (ViewGroup) host.getCurrentTab().getView();
            ViewGroup mFoundationLeft = (ViewGroup) decorView.getChildAt(decorView.getChildCount() - 1);
            VideoViewWrapper videoViewWraper = host.getCurrentTab().getVideoview();
            if (videoViewWraper != null) {
                SuperPlayerView videoview = videoViewWraper.getVideoview();
                if (videoview == null) {
                    videoview = new SuperPlayerView(decorView.getContext());
                    videoview.setFromYouXuanClose(true);
                    host.getCurrentTab().getVideoview().addPlayerView(videoview);
                    // The player fills the container when the container is at least 200 px tall,
                    // otherwise it is 500 px high; for example, a 150 px container gives a 500 px
                    // player.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mFoundationLeft.getHeight() >= 200 ? ViewGroup.LayoutParams.MATCH_PARENT : 500);
                    mFoundationLeft.addView(videoview, params);
                    // The page script is run so the page's own video pauses while the native
                    // player takes over.
                    webTab.loadJs(GlobalConstants.PAUSE_SCRIPT);
                } else {
                    // An existing player is taken out of tiny mode and out of its current parent
                    // first, because a view can only have one parent before addView.
                    videoview = webTab.getVideoview().getVideoview();
                    if (videoview.isTinyScreen()) {
                        videoview.stopTinyScreen();
                    }
                    ((ViewGroup) videoview.getParent()).removeView(videoview);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mFoundationLeft.getHeight() >= 200 ? ViewGroup.LayoutParams.MATCH_PARENT : 500);
                    mFoundationLeft.addView(videoview, params);
                    webTab.loadJs(GlobalConstants.PAUSE_SCRIPT);
                    // Releases the old playback before the new controller and URL are set below.
                    videoview.release();
                }
                videoview.setScrollNoHide(true);
                videoview.startTinyScreenInwindow();

                String weburl = last.getWeburl();
                String url = last.getUrl();
                // A relative media URL is resolved against the event's web URL; an empty web URL
                // leaves it unchanged.
                if (!TextUtils.isEmpty(weburl)) {
                    url = UrlResolver.resolve(url, weburl);
                }
                GeckoWebVideoController controller = new GeckoWebVideoController(decorView.getContext());
                controller.setCallBack(callBack);
                controller.addDefaultControlComponent(last.getTitle(), false, url, last.getPageUrl());
                videoview.setVideoController(controller);
                videoview.setUrlWith(url, last.getExtra());
                videoview.start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VideoInputHandler(BrowserActivity b) {
        host = b;
    }


    @Override
    public ArrayList<UpdateInputEvent> getPendingEvents() {
        return pendingEvents;
    }

    @Override
    public synchronized void onVideoInput(VideoInputEvent event) {
        // Handler on which all view changes below are posted, since they run on its thread and not
        // on the caller's.
        Handler uiHandler = host.getHandler();
        // Can be null; the filter steps check for that, and in the switch a null tab throws, which
        // is caught and printed.
        final WebTab webTab = host.getTabManager().getCurrentTab();
        String fullUrl = event.getWeburl();
        try {
            // The root domain is the key for the notification permission lookup, while host2 is
            // the value tested against hostFilter.
            String webUrl = UrlUtils.getRootDomain(fullUrl);
            String host2 = UrlUtils.getHost2(fullUrl);
            // Outside instead mode every event is dropped.
            if (SettingsCache.getInstance().isInsteadMode()) {
                if (PermissionManager.getNotificationStatus(webUrl) == PowerBean.Status.deny) {
                    return;
                } else if (webTab != null && webTab.getVideoview() != null &&
                        webTab.getVideoview().isClosed()) {
                    return;
                } else if (hostFilter.contains(host2)
                        && !hasGoodVideo(event)) {
                    return;
                } else {
                    final UpdateInputEvent last = temp(event);
                    // Filtered hosts and one fixed extra host with a pending good video get the
                    // tiny player and skip the PLAY and SIZE handling. Other hosts fall through to
                    // the switch.
                    if ((hostFilter.contains(host2) || TextUtils.equals("pan.baidu.com", host2)) && last != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                attachTinyPlayer(webTab, last);
                            }
                        });

                        return;
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (event.getType()) {
            case PLAY:
                try {
                    // PLAY only reuses an existing player; creating one is left to SIZE.
                    if (webTab.getVideoview() == null || webTab.getVideoview().getVideoview() == null) {
                        return;
                    }
                    ArrayList<UpdateInputEvent> copyList = new ArrayList<>(pendingEvents);
                    if (copyList.size() > 0) {
                        // Only the newest pending event is used: if its URL extension is audio the
                        // whole event is dropped, otherwise one reload is posted and the loop
                        // breaks.
                        for (int i = copyList.size() - 1; i >= 0; i--) {
                            final UpdateInputEvent last = copyList.get(i);
                            String ex = getUrlExtension(copyList.get(i).getUrl());
                            boolean isAudio = VideoFormatUtils.isAudioUrl(ex);
                            if (isAudio) {
                                return;
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (webTab.getVideoview() != null && (TextUtils.equals(fullUrl, fullUrl))) {
                                            boolean playing = webTab.getVideoview().getVideoview().isPlaying();
                                            try {
                                                String url = webTab.getVideoview().getVideoview().getUrl();
                                                // Three checks skip the reload: the player already
                                                // has the raw URL, it has the resolved URL, or it is
                                                // playing a URL that urlToKey ties to this page.
                                                if (TextUtils.equals(url, last.getUrl())) {
                                                    return;
                                                }
                                                if (!TextUtils.isEmpty(last.getWeburl())
                                                        && TextUtils.equals(url, UrlResolver.resolve(last.getUrl(), last.getWeburl()))) {
                                                    return;
                                                }
                                                if (playing && TextUtils.equals(urlToKey.get(url), fullUrl)) {
                                                    return;
                                                }
                                            } catch (Exception ignored) {
                                                ignored.printStackTrace();
                                            }

                                            // The playing state was read before this release, so
                                            // it still decides below whether to start again.
                                            webTab.getVideoview().getVideoview().release();
                                            GeckoWebVideoController controller = new GeckoWebVideoController(webTab.getContext());
                                            controller.setCallBack(callBack);

                                            String weburl = last.getWeburl();
                                            String url = last.getUrl();
                                            // If resolving fails, the raw URL is kept.
                                            if (!TextUtils.isEmpty(weburl)) {
                                                try {
                                                    url = UrlResolver.resolve(last.getUrl(), weburl);
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            controller.addDefaultControlComponent(webTab.getTitle(), false, url, fullUrl);
                                            webTab.getVideoview().getVideoview().setVideoController(controller);
                                            // The resolved URL is used as the key, to match what
                                            // getUrl returns after setUrl.
                                            urlToKey.put(url, fullUrl);
                                            webTab.getVideoview().getVideoview().setUrl(url);
                                            // The new source starts only if the old one was
                                            // playing or the player is in tiny mode; otherwise it
                                            // stays loaded but paused.
                                            if (playing || webTab.getVideoview().getVideoview().isTinyScreen()) {
                                                webTab.getVideoview().getVideoview().start();
                                                webTab.getVideoview().getVideoview().setVisibility(View.VISIBLE);
                                            }
                                            webTab.loadJs(GlobalConstants.PAUSE_SCRIPT);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        }
                    }
                    copyList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The wrapper's getX, getY, getWidth and getHeight are used as fractions of the tab's
            // size, and the tab's vertical scroll is added to the top offset.
            case SIZE:
                try {
                    VideoViewWrapper videoWrapper = webTab.getVideoview();
                    if (videoWrapper == null) return;
                    SuperPlayerView sup = videoWrapper.getVideoview();
                    if (sup == null) {
                        // Example: with getY 0.25, a tab height of 2000 and a scroll of 300,
                        // paddingTop is 800. With getHeight 0.3, height is 800 + 600 = 1400, so
                        // the layout spans from the origin to the video's bottom edge and the
                        // padding puts the content at the video's place.
                        int paddingTop = (int) (webTab.getVideoview().getY() * webTab.getHeight() + webTab.getmScrollY());
                        int paddingLeft = (int) (webTab.getVideoview().getX() * webTab.getWidth());
                        int width = paddingLeft + (int) (webTab.getVideoview().getWidth() * webTab.getWidth());
                        int height = paddingTop + (int) (webTab.getVideoview().getHeight() * webTab.getHeight());
                        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SuperPlayerView videoview1 = new SuperPlayerView(webTab.getContext());
                                    // The new player starts hidden; PLAY's reload makes it visible
                                    // when it starts playback.
                                    videoview1.setVisibility(View.GONE);
                                    videoview1.setPadding(paddingLeft, paddingTop, 0, 0);
                                    webTab.getVideoview().addPlayView(videoview1, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // After the runnable that adds the player, so on this Handler it runs
                        // later and can find the player through getVideoview.
                        ArrayList<UpdateInputEvent> copyList = new ArrayList<>(pendingEvents);
                        if (copyList.size() > 0) {
                            // Runs in oldest-first order, skips audio URLs and prepares only the
                            // first non-audio event, without starting playback.
                            for (final UpdateInputEvent pending : copyList) {
                                String ex = getUrlExtension(pending.getUrl());
                                boolean isAudio = VideoFormatUtils.isAudioUrl(ex);
                                if (isAudio) {
                                } else {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                GeckoWebVideoController controller = new GeckoWebVideoController(webTab.getContext());
                                                controller.setCallBack(callBack);
                                                String weburl = pending.getWeburl();
                                                String url = pending.getUrl();
                                                if (!TextUtils.isEmpty(weburl)) {
                                                    try {
                                                        url = UrlResolver.resolve(pending.getUrl(), weburl);
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                controller.addDefaultControlComponent(pending.getTitle(), false, url, fullUrl);
                                                SuperPlayerView sup1 = webTab.getVideoview().getVideoview();
                                                sup1.setVideoController(controller);
                                                sup1.setUrl(url);
                                                webTab.loadJs(GlobalConstants.PAUSE_SCRIPT);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;

                                }
                            }
                        }
                        copyList.clear();
                        // Returns so that a freshly created player is not also repositioned in the
                        // same event.
                        return;
                    } else {
                        // A fullscreen player is left where it is.
                        boolean isFullScreen = sup.isFullScreen();
                        if (isFullScreen)
                            return;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Offsets are computed again when the runnable runs, so they
                                    // reflect the geometry and scroll at that moment rather than
                                    // when the event arrived.
                                    int paddingTop = (int) (webTab.getVideoview().getY() * webTab.getHeight() + webTab.getmScrollY());
                                    int paddingLeft = (int) (webTab.getVideoview().getX() * webTab.getWidth());
                                    // When neither offset has changed since the last layout,
                                    // nothing is done.
                                    if (paddingTop == lastPaddingTop && paddingLeft == lastPaddingLeft) {
                                    } else {
                                        int width = paddingLeft + (int) (webTab.getVideoview().getWidth() * webTab.getWidth());
                                        int height = paddingTop + (int) (webTab.getVideoview().getHeight() * webTab.getHeight());
                                        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                                        if (sup != null) {
                                            // The player is removed and added again with new
                                            // padding and size, using the same formula as when it
                                            // is created.
                                            videoWrapper.removePlayerView();
                                            sup.setPadding(paddingLeft, paddingTop, 0, 0);
                                            webTab.getVideoview().addPlayView(sup, params);
                                        }
                                        lastPaddingLeft = paddingLeft;
                                        lastPaddingTop = paddingTop;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    @Override
    public void setHostFilter(String hostFilter) {
        this.hostFilter = hostFilter;
    }

    /**
     * Gives the text after the last dot of the URL path, without the query. Example: a path of
     * "/a/b.mp3" gives "mp3". A path without a dot gives the whole path, because lastIndexOf
     * returns -1, and a malformed URL gives "".
     */
    public String getUrlExtension(String url) {
        try {
            URL rs = new URL(url);
            String path = rs.getPath();
            return path.substring(path.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    public void reset() {
        // With -1 stored, the next SIZE comparison fails for any non-negative offset, so the
        // player is laid out again; the cleared list is the same one that getPendingEvents hands
        // out.
        lastPaddingTop = lastPaddingLeft = -1;
        if (pendingEvents != null)
            pendingEvents.clear();
    }
}

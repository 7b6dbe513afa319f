/*
 * Generates the browser's local start page as two files, a stylesheet and an HTML document, and
 * gets the app to reload it once they are written. buildHomeCss assembles the fixed base CSS.
 * writeHomeCss appends the user's stored CSS and writes the file on a pool thread. refreshHomePage
 * resolves the HTML path, stores it as the home URL and hands off to generateHomePage, which waits
 * for launcher icons from LauncherIconManager, renders each as a bookmark tile and embeds a search
 * box and touch-gesture script. Both writers end the same way: a supplied CallBack is told,
 * otherwise a RELOADHOME event is posted on EventBus.
 */
package browser.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleuser.utils.LauncherIconManager;

import custom.PrivacyBackupHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.StringTools;

public class HtmlCssUtil {
    /**
     * Sample user stylesheet showing how the generated page's selectors can be restyled. The
     * nth-child(5n) rule gives every card except each fifth a 6% right margin, so five 15% cards
     * per row take 5×15 + 4×6 = 99% of the container.
     */
    public static String example_CSS = "body {\n" +
            "background-position:top center;\n" +
            "background-size: 100% auto;\n" +
            "padding-bottom:50px;\n" +
            "}\n" +
            "/* 展示内容整体 */\n" +
            "#content {\n" +
            "/* top可以调节显示内容距离手机顶部的距离 */\n" +
            "top: 100px;\n" +
            "}\n" +
            "/* 搜索框 */\n" +
            ".search_bar {\n" +
            "/* 阴影效果 */\n" +
            "box-shadow: 0 0 18px rgba(70,70,40,0.255);\n" +
            "/* 模糊效果 */\n" +
            "backdrop-filter: blur(5px);\n" +
            "/* 背景色 */\n" +
            "background-color: rgba(255,255,255,.100);\n" +
            "/* 圆角 */\n" +
            "border-radius: 10px;\n" +
            "display: table;\n" +
            "/* 宽度 */\n" +
            "width: 88%;\n" +
            "/* 高度 */\n" +
            "height: 30px;\n" +
            "max-width: 400px;\n" +
            "margin: 10px auto;\n" +
            "text-align:center;\n" +
            "font-size:30px;\n" +
            "border:0;\n" +
            "outline:none;\n" +
            "font-weight:560;\n" +
            "-webkit-transition-duration: 0.4s;\n" +
            "transition-duration: 0.4s;\n" +
            "animation:search-bar 1s;\n" +
            "}\n" +
            "/* 内部图标 */\n" +
            ".overlay{border-radius: 10px;}" +
            "/* 搜索框的动画 */\n" +
            "@keyframes search-bar {\n" +
            "0% {max-width: 100px;}\n" +
            "100% {max-width: 400px;}\n" +
            "}\n" +
            "/* 收纳所有收藏卡片的容器 */\n" +
            "#box_container {\n" +
            "width: 88%;\n" +
            "-webkit-transition-duration: 0.4s;\n" +
            "transition-duration: 0.4s;\n" +
            "animation:box-container 1s;\n" +
            "}\n" +
            "/* 单个收藏卡片（包括图标和文字区域） */\n" +
            ".box{\n" +
            "margin:0;\n" +
            "width:15%\n" +
            "}\n" +
            "/* 单个收藏卡片的图标区域 */\n" +
            ".title{\n" +
            "box-shadow: 0 0 18px rgba(70,70,40,0.255);\n" +
            "background-color: rgba(255,255,255,.100);\n" +
            "border-radius: 10px;\n" +
            "}\n" +
            "/* 用于设置卡片之间的间距（每行的第5列除外） */\n" +
            "#box_container>.box:not(:nth-child(5n)){\n" +
            "margin:0 6% 0 0;\n" +
            "}\n" +
            "/* 用于设置搜索时的词条联想框 */\n" +
            ".bdSug_wpr {\n" +
            "border:0px none #FFFFFF !important;\n" +
            "border-top:13px solid transparent !important;\n" +
            "background: rgba(255,255,255,0.2) !important;\n" +
            "backdrop-filter: blur(10px);\n" +
            "}"
            ;


    /**
     * Sample custom HTML: a div whose attributes carry a JSON widget configuration, followed by an
     * async script from a remote host that renders into that div by its id.
     */
    public static String example_HTML = "<div style='background: transparent;' id=\"ww_07733ca152305\" v='1.3' loc='id' a='{\"t\":\"horizontal\",\"lang\":\"zh\",\"sl_lpl\":1,\"ids\":[],\"font\":\"Arial\",\"sl_ics\":\"one_a\",\"sl_sot\":\"celsius\",\"cl_bkg\":\"image\",\"cl_font\":\"#FFFFFF\",\"cl_cloud\":\"#FFFFFF\",\"cl_persp\":\"#81D4FA\",\"cl_sun\":\"#FFC107\",\"cl_moon\":\"#FFC107\",\"cl_thund\":\"#FF5722\"}'><a href=\"https://weatherwidget.org/\" id=\"ww_07733ca152305_u\" target=\"_blank\">Free weather widget for website</a></div><script async src=\"https://app3.weatherwidget.org/js/?id=ww_07733ca152305\"></script>";

    /**
     * Returns the base stylesheet; only the .url caption colour and the optional background depend
     * on settings. A tile is 46px wide plus 9px side margins, 64px in all, and the container width
     * steps up 64px per 64px of viewport, so a 400px-wide screen matches min-width:384 and gets
     * 320px, five tiles per row. font-size:0 on the container removes whitespace gaps between the
     * inline-block tiles, and #content's top offset steps with viewport height in the same way.
     */
    public static String buildHomeCss() {
        // getFsColor is an ARGB int and substring(2) drops the alpha pair from its hex form, e.g.
        // opaque 0xFF333333 gives "ff333333", then "#333333".
        String appFsColor = "#" + Integer.toHexString(BrowserSettings.getFsColor()).substring(2);
        //公共css
        String normal = "* {padding:0;margin:0;box-sizing:border-box;}html{height:100%;-webkit-tap-highlight-color:rgba(0, 0, 0, 0.1);-webkit-focus-ring-color: rgba(0, 0, 0, 0);}body{min-height:100%;max-width:100%; width: 600px;background: translate;margin: auto;text-align: center;}#gesture-indicator{height:100%;left:0;right:0;position:absolute;top:0;bottom:0;z-index:0;overflow:hidden;word-break:break-all}#content{position: absolute;max-width: 600px;width: 100%;}#content{top:25%;transition:0.14s;overflow-y: auto;bottom:60px}@media only screen and (min-height:250px){#content{top:62px}}@media only screen and (min-height:350px){#content{top:87px}}@media only screen and (min-height:450px){#content{top:135px}}@media only screen and (min-height:650px){#content{top:195px}}@media only screen and (min-height:850px){#content{top:255px}}.logo{font-size:28px;font-weight:bold; white-space: normal; word-wrap: break-word; overflow: auto;text-decoration:none; color: #1b1b1b;}img.smaller{height:72px;border-radius:18px;object-fit: cover;}span {display: block;overflow: hidden;padding-left:5px;vertical-align:middle;}.search_part{margin-bottom:20px;}.search.icon {color: #1b1b1b; width: 12px; height: 12px; border: solid 2px currentColor; border-radius: 100%; -webkit-transform: rotate(-45deg); transform: rotate(-45deg); text-align: center; margin: auto; } .search.icon:before {content: ''; position: absolute; top: 10px; left: 3px; height: 5px; width: 2px; background-color: currentColor; }.search_bar{display:table; vertical-align:middle;width:90%;max-width:600px;margin:15px auto 0;}#search_input{height:46px;padding:0 12px;width:100%;outline:none;border:none; font-size: 15px;background-color:transparent;}#search_submit{display: none;outline:none;height:46px; width: 56px; float:right;font-size: 15px; font-weight:bold; border:none; background-color:transparent; padding: 0 10px;}.search_bar{border:1px solid rgba(0, 0, 0, 0.24); border-radius: 24px; background: rgba(255, 255, 255, 0.0);}#search_input,#search_submit{color:#1b1b1b;}.bdSug_wpr{overflow-y: scroll !important;max-height:30% !important;background:rgba(255, 255, 255, 1.0) !important;border:1px solid !important; border-color:rgba(0, 0, 0, 0.15) !important; border-radius:0 0 24px 24px;}.bdSug_wpr table{background:none !important;}.bdSug_wpr td{margin:4px !important;padding:10px !important;color:#1b1b1b; background:none; }.bdSug_sd{height: 0px !important;}.bdSug_app{display:none !important;}#bookmark_part {text-align: center; max-width:600px; background-color: transparent; margin: 0 auto; padding: 0; border-radius: 0px;}#box_container{text-align:left;margin:0 auto;font-size: 0;}.box {margin: 4px 9px 4px; width: 46px;border: 0; position:relative; display: inline-block;text-align: center;}.box a {width: 100%;height: 100%;position: absolute;left: 0;top: 0;}.overlay {margin: 0 auto;position: absolute;left: 0;top: 0;right: 0;border-radius: 23px;width:46px;height: 46px;}.title {border-radius: 23px; color: #ffffff; width:46px; line-height:46px; height: 46px; font-size: 15px;margin: 0 auto;}.url {margin: 2px auto;width: 46px; height: 20px;line-height: 20px;white-space: normal;word-wrap: break-word;overflow: hidden;text-overflow: clip;-o-text-overflow: clip;ms-text-overflow: clip;color: " + appFsColor + ";font-size: 10px;}@media only screen and (min-width:128px){#box_container{width:64px}}@media only screen and (min-width:192px){#box_container{width:128px}}@media only screen and (min-width:256px){#box_container{width:192px}}@media only screen and (min-width:320px){#box_container{width:256px}}@media only screen and (min-width:384px){#box_container{width:320px}}@media only screen and (min-width:448px){#box_container{width:384px}}@media only screen and (min-width:512px){#box_container{width:448px}}@media only screen and (min-width:576px){#box_container{width:512px}}.sort-ghost {opacity: 0.3;}";
        // With the flag on, a fixed, cover-scaled background is added; the root-relative URL
        // resolves against whatever origin the page is loaded from.
        if (DeviceUtils.isEnabled()) {
            normal += "\nhtml{background-image: url(/files_root/files/data/bg.jpg);\n" +
                    "    background-size: cover;\n" +
                    "    background-repeat: no-repeat;\n" +
                    "    background-position: center;background-attachment: fixed;}";
        }
        return normal;
    }


    /**
     * Completion hook for writeHomeCss and generateHomePage; onDone runs on the thread that
     * finished the write, and passing null makes those methods post a RELOADHOME event instead.
     */
    public interface CallBack {
        void onDone();
    }

    /**
     * Returns immediately; the stylesheet is written on a pool thread, so callers learn of
     * completion only through callBack or the event.
     */
    public static void writeHomeCss(CallBack callBack) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Any exception ends the task silently, so after a failure neither the callback
                // nor the event is delivered.
                try {

                    // User rules stored under CUSTCOMHTMLCSS; when nothing is saved the default
                    // empty string leaves just the base CSS.
                    String userCss = BookmarkPrefs.getString("CUSTCOMHTMLCSS", "");

                    File homePageFile = new File(BrowserConfig.getInstance().getHomepageCssPath());
                    // createNewFile throws if the parent directory does not exist, which sends
                    // control to the catch before anything is written or notified.
                    if (!homePageFile.exists()) {
                        homePageFile.createNewFile();
                    }
                    // User CSS comes after the base so that, by the cascade, its rules beat base
                    // rules of equal specificity, e.g. a user .box{width:15%} replaces width:46px.
                    FileUtils.writeToFile(homePageFile, buildHomeCss() + userCss);
                    // One notification per successful write: the callback if given, else the
                    // reload event.
                    if (null != callBack) {
                        callBack.onDone();
                    } else {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Rebuilds the HTML start page by queuing two independent tasks, a state sync on the
     * main-thread handler and file generation on the pool; nothing orders one against the other.
     */
    public static void refreshHomePage(CallBack callBack, Context context) {
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only with the flag on, the sync receives the bundled asset page's address under
                // a fixed prefix.
                if (DeviceUtils.isEnabled())
                    PrivacyBackupHelper.syncState("HOMEPGE:file:///android_asset/pages/homepage.html", context);
            }
        });
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String userHtml = BookmarkPrefs.getString("CUSTCOMHTML", "");
                    String path = BrowserConfig.getInstance().getHomepageHtmlPath();
                    SettingsCache.getInstance().setHomeUrl("https://m/" + path, true);
                    File homePageFile = new File(path);
                    // The file must exist before generateHomePage, which only writes to it; a
                    // failure here drops the whole refresh through the catch below.
                    if (!homePageFile.exists()) {
                        homePageFile.createNewFile();
                    }
                    // Returns before the page is written; the write happens once the icon loader
                    // calls back.
                    generateHomePage(homePageFile, callBack, context);
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * All work happens in the listener's onCacheLoaded, so writing the file and notifying follow
     * whenever LauncherIconManager delivers its cached lists; if that callback never runs, nothing
     * is written.
     */
    public static String generateHomePage(File homePageFile, CallBack callBack, Context context) {
        ArrayList<String> mTempUrlList = new ArrayList<>();

        LauncherIconManager.getInstance(null).loadLauncherIcons(context, new LauncherIconManager.LoadListener() {
            // Ignored; only the cached icon lists are used to build the page.
            @Override
            public void onIconsBuilt(ArrayList<LauncherIconBean> launcherIconBeans, int checkedPosition) {

            }

            @Override
            public void onCacheLoaded(ArrayList<LauncherIconBean> urlBeans,
                                      ArrayList<LauncherIconBean> systemBeans,
                                      ArrayList<MiniProgramEvent> listPro) {
                //URL数据
                ArrayList<LauncherIconBean> allIcons = new ArrayList<>();

                // User icons come first in page order, minus any whose URL is exactly "more";
                // TextUtils.equals treats a null URL as unequal, so such beans are kept.
                for (LauncherIconBean bean : urlBeans) {
                    if (!TextUtils.equals("more", bean.getUrl()))
                        allIcons.add(bean);
                }
                // System icons follow unfiltered, so a "more" entry among them would still be
                // rendered.
                allIcons.addAll(systemBeans);


                // With the flag on, the page defines its own yjbrowser.go, which navigates to a
                // fixed address followed by the argument, e.g. go('norvanex:gestureDown#') appends
                // norvanex:gestureDown# to it. With the flag off the string stays empty and the
                // page defines no yjbrowser itself; search() then alerts the thrown error and the
                // gesture handler logs it.
                String contentScript = "";
                if (DeviceUtils.isEnabled()) {
                    contentScript = "window.yjbrowser = { \"go\": function(e) { location.href = \"https://app.example/t\"+e;}}";
                }
                // Gathers one tile per icon: a .box holding a text title, a .overlay div drawing
                // the icon as its background, a .url caption and a transparent link.
                StringBuffer stringBufferRaw = new StringBuffer();
                for (LauncherIconBean bean : allIcons) {
                    try {

                        String url;
                        stringBufferRaw.append("  <div class=\"box\"><p class=\"title\" aria-hidden=\"true\" style=\"\">");
                        if (bean.getId() == -1) {
                            stringBufferRaw.append(escapeHtml(String.valueOf(StringTools.firstGlyph(bean.getTitle().getTitle()))));
                            bean.setUrl("norvanex:goLight#" + bean.getUrl());
                        } else {
                            // An image URL or absolute path leaves the title text empty so only
                            // the overlay image shows; any other image value, such as an icon
                            // name, keeps the short title text beneath the overlay.
                            if (!TextUtils.isEmpty(bean.getTitle().getImg()) && (bean.getTitle().getImg().startsWith("http") || bean.getTitle().getImg().startsWith("/"))) {
                            } else {
                                stringBufferRaw.append(escapeHtml(bean.getTitle().getStitle()));
                            }
                        }
                        // If getImg() returns null, an empty URL is used and no image is set.
                        url = bean.getTitle().getImg();
                        if (url == null)
                            url = "";
                        // Both branches resolve the image the same way. Files under the app root
                        // directory become FileProvider content URIs whose authority is the
                        // package name plus ".fileprovider". Other non-empty values not starting
                        // with http are icon names mapped to a remote PNG, with "bg" names
                        // prefixed "icon_", e.g. bg_blue gives .../rains/icon_bg_blue.png and star
                        // gives .../rains/star.png. Empty values, http(s) URLs and paths outside
                        // the root pass unchanged.
                        if (DeviceUtils.isEnabled()) {
                            // getUriForFile throws IllegalArgumentException for a file outside the
                            // provider's configured paths, and the per-tile catch then skips the
                            // rest of this tile.
                            if (url.startsWith(FileUtils.getRootDir() + "/")) {
                                File file = new File(url);
                                url = FileProvider.getUriForFile(context, BaseApplication.getAppContext().getPackageName() + ".fileprovider", file).toString();
                            } else if (!url.isEmpty() && !url.startsWith("http")) {
                                if (url.startsWith("bg"))
                                    url = "icon_" + url;
                                url = "http://icons.example/upload/static/rains/" + url + ".png";
                            }
                        } else {
                            // Same resolution as the branch above.
                            if (url.startsWith(FileUtils.getRootDir() + "/")) {
                                File file = new File(url);
                                Uri uri = FileProvider.getUriForFile(context, BaseApplication.getAppContext().getPackageName() + ".fileprovider", file);
                                url = uri.toString();
                            } else if (!url.isEmpty() && !url.startsWith("http")) {
                                if (url.startsWith("bg"))
                                    url = "icon_" + url;
                                url = "http://icons.example/upload/static/rains/" + url + ".png";
                            }
                        }
                        // The URL sits inside url('...') within a double-quoted style attribute;
                        // escapeHtml turns a double quote into an entity, so it cannot end the
                        // attribute.
                        stringBufferRaw.append("</p>\n" +
                                "<div class=\"overlay\"\n" +
                                "style=\"background: url('");
                        // The caption shows the full title, and the href is the bean URL, already
                        // prefixed for id -1 entries. The .box a rule stretches the anchor over
                        // the whole tile, so a tap anywhere opens it.
                        stringBufferRaw.append(escapeHtml(url))
                                .append("') no-repeat;background-size: cover;background-position:center center;\"></div>\n" +
                                        "<p class=\"url\" aria-hidden=\"true\">").append(escapeHtml(bean.getTitle().getTitle())).append("</p><a\n" +
                                        " href=\"").append(escapeHtml(bean.getUrl())).append("\" title=\"示例浏览器 - 不忘初心的全功能拓展支持浏览器\"></a></div>\n");
                    } catch (Exception e) {

                    }
                }


                // Page script: when the search field is unfocused and nothing is scrolled,
                // dragging down between 0 and 98px moves and fades the content, opacity = max(0.1,
                // 1 - dy/98), so dy 49 gives 0.5. On release, dy over 88.2 calls
                // norvanex:gestureDown#; the content then snaps back and fadeIn raises opacity by
                // a tenth of itself every 6ms, 0.5 → 0.55 → 0.605, until 1. Holding #bookmark_part
                // 500ms without moving calls norvanex:go_book#, and search sends norvanex:gourl#
                // plus the typed text.
                String html = "<html>\n" +
                        "<head>\n" +
                        "    <meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\">\n" +
                        "    <meta name=\"color-scheme\" content=\"light dark\">\n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\">\n" +
                        "    <title>主页</title>\n" +
                        "    <link rel=\"stylesheet\" href=\"" + (DeviceUtils.isEnabled() ? BrowserConfig.getInstance().getHomepageCssUri() : BrowserConfig.getInstance().getHomepageCssPath()) + "\">\n" +
                        "    <style></style>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "<div class=\"frosted-glass\" id=\"gesture-indicator\"></div>\n" +
                        "<div id=\"content\">\n" +
                        "    <div class=\"search_part\"><a class=\"logo\" title=\"书签\"><br>" +
                        BookmarkPrefs.getString("CUSTCOMHTML","")+
                        "</a>\n" +
                        "        <form onsubmit=\"return search()\" class=\"search_bar\" title=\"搜索\">\n" +
                        "            <button onclick=\"search()\" id=\"search_submit\" value=\"\" aria-label=\"搜索\">\n" +
                        "                <div class=\"search icon\"></div>\n" +
                        "            </button>\n" +
                        "            <span><input class=\"search\" onfocus=\"showButton()\" onblur=\"hideButton()\" type=\"text\" value=\"\"\n" +
                        "                         autocomplete=\"off\" id=\"search_input\" title=\"搜索\"></span></form>\n" +
                        "    </div>\n" +
                        "    <div id=\"bookmark_part\">\n" +
                        stringBufferRaw.toString() +
                        "        </div>\n" +
                        "    </div>\n" +
                        "    <script type=\"text/javascript\">" +
                        "function showButton() {\n" +
                        "        document.querySelector(\"#search_submit\").style.display = \"block\"\n" +
                        "    }\n" + contentScript + "\n" +
                        "    function hideButton() {\n" +
                        "        \"\" == document.querySelector(\"#search_input\").value && (document.querySelector(\"#search_submit\").style.display = \"none\")\n" +
                        "    }\n" +
                        "\n" +
                        "    function search() {\n" +
                        "        var a = document.querySelector(\"#search_input\");\n" +
                        "        if (\"\" != a.value) {\n" +
                        "            try {\n" +
                        "                yjbrowser.go('norvanex:gourl#'+(a.value))\n" +
                        "            } catch (b) {\n" +
                        "                alert(b)\n" +
                        "            }\n" +
                        "            a.value = \"\";\n" +
                        "            document.querySelector(\"#search_submit\").style.display = \"none\";\n" +
                        "            document.activeElement.blur()\n" +
                        "        }\n" +
                        "        return false\n" +
                        "    }\n" +
                        "\n" +
                        "    function fadeIn(element) {\n" +
                        "    if (element && element.style) {\n" +
                        "        var opacity = Math.max(0.05, parseFloat(element.style.opacity) || 1);\n" +
                        "        var interval = setInterval(function() {\n" +
                        "            if (opacity >= 1) {\n" +
                        "                clearInterval(interval);\n" +
                        "            }\n" +
                        "            element.style.opacity = Math.min(1, opacity);\n" +
                        "            opacity += 0.1 * opacity;\n" +
                        "        }, 6);\n" +
                        "    }\n" +
                        "}\n" +
                        "\n" +
                        "    function isGestureDisabled() {\n" +
                        "    if (document.activeElement && document.activeElement.id === \"search_input\") {\n" +
                        "        return true;\n" +
                        "    } else {\n" +
                        "        return (document.documentElement.scrollTop !== 0 || document.body.scrollTop !== 0||document.querySelector(\"#content\").scrollTop!== 0);\n" +
                        "    }\n" +
                        "}\n" +
                        "\n" +
                        "function longPress(id, func,timeout=500) {\n" +
                        "    var timeOutEvent;    \n" +
                        "    document.querySelector('#' + id).addEventListener('touchstart', function (e) {\n" +
                        "        // 开启定时器前先清除定时器，防止重复触发\n" +
                        "        clearTimeout(timeOutEvent);\n" +
                        "        // 开启延时定时器\n" +
                        "        timeOutEvent = setTimeout(function () {\n" +
                        "            // 调用长按之后的逻辑函数func\n" +
                        "            func();\n" +
                        "        }, timeout); \n" +
                        "    });\n" +
                        "    \n" +
                        "    document.querySelector('#' + id).addEventListener('touchmove', function (e) {\n" +
                        "        // 长按过程中，手指是不能移动的，若移动则清除定时器，中断长按逻辑\n" +
                        "        clearTimeout(timeOutEvent);\n" +
                        "        /* e.preventDefault() --> 若阻止默认事件，则在长按元素上滑动时，页面是不滚动的，按需求设置吧 */\n" +
                        "    });\n" +
                        "    \n" +
                        "    document.querySelector('#' + id).addEventListener('touchend', function (e) {\n" +
                        "        // 若手指离开屏幕时，时间小于我们设置的长按时间，则为点击事件，清除定时器，结束长按逻辑\n" +
                        "        clearTimeout(timeOutEvent);\n" +
                        "    });\n" +
                        "}" +
                        "    function initView(dom) {\n" +
                        "    var contentElement = document.querySelector(\"#content\");\n" +
                        "    var startY = 0;\n" +
                        "    var deltaY = 0;\n" +
                        "    var isDisabledGesture = false;\n" +
                        "\n" +
                        "    dom.addEventListener(\"touchstart\", function(event) {\n" +
                        "        isDisabledGesture = isGestureDisabled();\n" +
                        "        startY = event.touches[0].pageY;\n" +
                        "        deltaY = 0;\n" +
                        "    }, false);\n" +
                        "\n" +
                        "    dom.addEventListener(\"touchmove\", function(event) {\n" +
                        "        if (!isDisabledGesture) {\n" +
                        "            deltaY = event.touches[0].pageY - startY;\n" +
                        "            if (deltaY > 0 && deltaY < 98) {\n" +
                        "                var opacity = Math.max(0.1, 1 - Math.min(1, deltaY / 98));\n" +
                        "                contentElement.style.opacity = opacity;\n" +
                        "                contentElement.style.transform = \"translateY(\" + deltaY + \"px)\";\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }, false);\n" +
                        "\n" +
                        "    dom.addEventListener(\"touchend\", function() {\n" +
                        "        if (deltaY !== 0) {\n" +
                        "            if (deltaY > 88.2) {\n" +
                        "                try {\n" +
                        "                  yjbrowser.go('norvanex:gestureDown#');\n" +
                        "                } catch (error) {\n" +
                        "                   console.log(error)\n" +
                        "                }\n" +
                        "            }\n" +
                        "            contentElement.style.transform = \"translateY(0px)\";\n" +
                        "            fadeIn(contentElement);\n" +
                        "        }\n" +
                        "    }, false);\n" +
                        "}\n" +
                        "\n" +
                        "var gestureIndicator = document.querySelector(\"#gesture-indicator\");\n" +
                        "var content = document.querySelector(\"#content\");"

                        +"longPress('bookmark_part',()=>{yjbrowser.go('norvanex:go_book#');});\n\n" +

                        "initView(gestureIndicator);\n" +
                        "initView(content);" +
                        "</script>\n" +
                        "    <script charset=\"gbk\" src=\"https://cdn.example/static/js/opensug.js\"></script>\n" +
                        "    <script type=\"text/javascript\">" +
                        "function show(str) {\n" +
                        "        var searchbox = document.getElementById(\"search_input\");\n" +
                        "        searchbox.innerHTML = str;\n" +
                        "        searchbox.blur();\n" +
                        "        search();\n" +
                        "    }\n" +
                        "\n" +
                        "    var params = {\n" +
                        "        \"XOffset\": 0,\n" +
                        "        \"YOffset\": 0,\n" +
                        "        \"fontColor\": \"#666666\",\n" +
                        "        \"fontColorHI\": \"#FFF\",\n" +
                        "        \"fontSize\": \"14px\",\n" +
                        "        \"borderColor\": \"#eee\",\n" +
                        "        \"bgcolorHI\": \"#7B90E3\",\n" +
                        "        \"sugSubmit\": false\n" +
                        "    };\n" +
                        "    BaiduSuggestion.bind(\"search_input\", params, show); " +
                        "</script>\n" +
                        "</div>\n" +
                        "<iframe class=\"bdSug_sd\" style=\"display: none; position: absolute; border-width: 0px;\"></iframe>\n" +
                        "<div id=\"bdSug_1684985609743\" class=\"bdSug_wpr\" style=\"display: none;\"></div>\n" +
                        "</body>\n" +
                        "</html>\n";
                // The written page links the stylesheet by URI with the flag on and by file path
                // otherwise, and inserts the CUSTCOMHTML preference as raw markup inside the logo
                // link, so custom HTML renders as elements. A suggestion script from a CDN is
                // bound to search_input, with show() as its pick handler running search().
                FileUtils.writeToFile(homePageFile, html);
                // Same notification rule as writeHomeCss: the callback if given, otherwise
                // RELOADHOME on EventBus.
                if (null != callBack) {
                    callBack.onDone();
                } else {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                }
            }
        });
        // The HTML is only built inside the listener, so this method returns null rather than the
        // page text.
        return null;
    }

    /**
     * Escapes through TextUtils.htmlEncode, which encodes <, >, &, and both quote characters; null
     * stays null.
     */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }
}

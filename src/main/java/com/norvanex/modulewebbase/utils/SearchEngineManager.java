/*
 * Keeps the app's list of search engines: a base list parsed from a cached or built-in JSON array,
 * followed by user-defined engines parsed from the text saved under 'engine_0', and a closing
 * entry with an empty URL that the switcher uses to open the custom-engine editor. The constructor
 * builds this list, then on a pool thread waits 300 ms and asks a cloud client for a remote base
 * list, which replaces the built-ins and rebuilds the custom part the same way. applyCurrentEngine
 * maps the saved engine setting onto an entry, stores it as the search prefix and loads its icon.
 * showEngineSwitcher shows a snapshot of the list in a bottom dialog and hands it, with the
 * adapter and callbacks, to an EngineSwitcherBinder.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.R;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

import per.goweii.anylayer.AnyLayer;
import app.image.ImageLoader;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.urls.ApiUrls;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.StringTools;
import app.util.UrlUtils;

/**
 * One shared instance is kept through getInstance; release only drops the static reference, while
 * the static remote-load flag stays set.
 */
public class SearchEngineManager {
    final Context context;
    /**
     * Live engine list read by every lookup method; replaced wholesale by replaceEngines and
     * refilled in place by EngineInputClickListener.
     */
    ArrayList<SearchEnigneBean> engines = new ArrayList<>();

    private static SearchEngineManager instance;
    /**
     * Stays -1 until applyCurrentEngine runs with an icon view; afterwards it holds the matched
     * position, or the last index when no entry matches.
     */
    private int selectedIndex = -1;

    /**
     * Base engines without custom entries, kept so the custom part can be rebuilt on top of the
     * latest base list.
     */
    ArrayList<SearchEnigneBean> builtinEngines;

    /**
     * Sentinel icon value: entries carrying it get an icon URL derived from their own URL, with %s
     * removed, when they are displayed.
     */
    static final String WEB_ICON = "https://api.browser.example/static/images/webicon.png";

    // 构造函数,初始化搜索引擎数据
    public SearchEngineManager(Context context) {
        this.context = context;
        BrowserSettings.migrateFromPrefs(context);
        // A missing or empty cache falls back to the built-in JSON array below.
        String engine = MmkvPrefs.getString("enginecache", "");

        //原生引擎
        if (TextUtils.isEmpty(engine)) {
            engine = "[ { \"name\": \"百度\", \"url\": \"https://m.baidu.com/s?from=YOUR_BAIDU_CHANNEL_ID&word=%s\", \"urlpc\": \"https://www.baidu.com/s?wd=%s&from=YOUR_BAIDU_CHANNEL_ID\", \"icon\": \"http://icons.browser.example/engine_baidu.png\", \"intro\": \"老牌搜索\" }, { \"name\": \"示例搜索\", \"url\": \"yjsearch://go?q=%s\", \"icon\": \"http://icons.browser.example/icon_app.png\", \"intro\": \"聚合搜索引擎\" }, { \"name\": \"搜狗\", \"url\": \"https://wap.sogou.com/web/sl?bid=sogou-mobb-YOUR_SOGOU_BID&keyword=%s\", \"icon\": \"https://files.browser.example/sougou3.png\" }, { \"name\": \"谷歌\", \"url\": \"https://www.google.com/search?q=%s\", \"icon\": \"http://icons.browser.example/engine_google.png\" }, { \"name\": \"必应\", \"url\": \"http://cn.bing.com/search?q=%s\", \"icon\": \"http://icons.browser.example/engine_bing.png\" }]";
        }
        ArrayList<SearchEnigneBean> searchEnigneBeans = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // Each array element is deserialized by Gson; a failure ends the loop but keeps the
            // entries parsed so far.
            JSONArray array = new JSONArray(engine);
            for (int i = 0; i < array.length(); i++) {
                SearchEnigneBean s = gson.fromJson(array.getString(i), SearchEnigneBean.class);
                searchEnigneBeans.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied before custom entries are appended, so builtinEngines holds only the base list.
        builtinEngines = new ArrayList<>(searchEnigneBeans);


        //自定义引擎
        try {
            String userEngine = MmkvPrefs.getString("engine_0", "");
            if (!TextUtils.isEmpty(userEngine)) {
                // Multi-line text yields one entry per line; each line has its own catch, so a
                // malformed line is skipped while the rest are kept.
                if (userEngine.contains("\n")) {
                    String[] split = StringTools.splitByDelimiters(userEngine, "\n");
                    for (int i = 0; i < split.length; i++) {
                        try {
                            String user = split[i];
                            if (user.contains("$")) {
                                String[] split2 = StringTools.splitByDelimitersLimit(user, "$", 2);
                                if (!split2[1].contains("%s")) {
                                    split2[1] += "%s";
                                }
                                searchEnigneBeans.add(new SearchEnigneBean(split2[0], split2[1], WEB_ICON));
                            } else {
                                if (!user.contains("%s")) {
                                    user += "%s";
                                }
                                // Unnamed lines are labelled with the custom_h string plus the
                                // line index, so the second line gets the suffix 1.
                                searchEnigneBeans
                                        .add(new SearchEnigneBean(context.getString(R.string.custom_h) + i, user, WEB_ICON));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String custom = context.getResources().getString(R.string.custom_I);
                    if (userEngine.contains("$")) {
                        String[] split2 = StringTools.splitByDelimitersLimit(userEngine, "$", 2);
                        String name = split2[0];
                        if (!split2[1].contains("%s")) {
                            split2[1] += "%s";
                        }
                        // This single-line named case takes its icon from ApiUrls.getWebIconUrl()
                        // rather than WEB_ICON, so the icon substitution in the switcher applies
                        // only if the two values are equal.
                        searchEnigneBeans.add(
                                new SearchEnigneBean(name, split2[1], ApiUrls.getWebIconUrl()));
                    } else {
                        String user = userEngine;
                        if (!userEngine.contains("%s")) {
                            user += "%s";

                        }
                        searchEnigneBeans.add(
                                new SearchEnigneBean(custom, user, WEB_ICON));
                    }
                }
                // With custom text saved the closing entry uses the edit_jk label, without it
                // custom_I; either way its URL is empty and it sits last.
                searchEnigneBeans
                        .add(new SearchEnigneBean(context.getString(R.string.edit_jk), "", WEB_ICON));
            } else {
                searchEnigneBeans
                        .add(new SearchEnigneBean(context.getResources().getString(R.string.custom_I), "", WEB_ICON));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local list is in place before the remote fetch below starts.
        replaceEngines(searchEnigneBeans);
        //延期加载远程引擎
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The remote fetch begins after a 300 ms pause on a pool thread; an interrupt
                    // is only logged and the fetch still runs.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadRemoteEngines();
            }
        });

    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized SearchEngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchEngineManager(context);
        }
        return instance;
    }

    /**
     * Clears the previous list before swapping the reference, so a caller still holding the list
     * returned earlier by getEngines sees it emptied.
     */
    private synchronized void replaceEngines(ArrayList<SearchEnigneBean> engines) {
        this.engines.clear();
        this.engines = engines;
    }

    public void updateSafeIcon(String url) {
        try {
            String host = UrlUtils.getHost2(url);
            for (int i = 0; i < engines.size(); i++) {
                if (engines.get(i).url.contains(host)) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, engines.get(i).icon));
                    return;
                }
            }
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, url.startsWith("https") ? "safe" : "error"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void release() {
        instance = null;
    }

    // 获取搜索引擎列表
    public ArrayList<SearchEnigneBean> getEngines() {
        return this.engines;
    }

    /**
     * Compares the template exactly with each entry's url and returns that entry's urlpc when it
     * has one; a filled-in search URL matches nothing and comes back unchanged.
     */
    public String toPcUrl(String url) {
        for (SearchEnigneBean item : engines) {
            if (TextUtils.equals(item.url, url)) {
                url = TextUtils.isEmpty(item.urlpc) ? url : item.urlpc;
                break;
            }
        }
        return url;
    }

    public String getCurrentEngineName(Context context) {
        try {
            String s = "";
            // Chooses the fragment to look for: the path of the app's own scheme, or the host of
            // an http(s) prefix.
            if (SettingsCache.getInstance().getSearchUrlPrefix().startsWith("yjsearch://")) {
                s = "go?q=";
            } else {
                s = new URL(SettingsCache.getInstance().getSearchUrlPrefix()).getHost();
            }
            // The first entry whose url, or non-empty urlpc, contains the fragment supplies the
            // name.
            for (int i = 0; i < engines.size(); i++) {
                if (engines.get(i).url.contains(s)
                        || (!TextUtils.isEmpty(engines.get(i).urlpc) && engines.get(i).urlpc.contains(s))) {
                    return engines.get(i).getName();
                }
            }
            // No match yields an empty name; an exception, such as a prefix URL cannot parse,
            // yields the last entry's name instead.
            return "";
        } catch (Exception e) {
            return engines.get(engines.size() - 1).getName();
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Substring test on each entry's URL, so a host fragment also matches inside longer hosts and
     * paths.
     */
    public boolean containsEngine(String host) {
        for (int i = 0; i < engines.size(); i++) {
            if (engines.get(i).getUrl().contains(host)) {
                return true;
            }
        }
        return false;
    }

    // 构建百度搜索URL
    public String buildBaiduSearchUrl(String query) {
        // The fixed template is used unless some entry's URL contains the host fragment, in which
        // case the first such entry wins; String.format then puts the query in place of %s without
        // encoding it.
        String baiduUrl = "https://m.baidu.com/s?from=YOUR_BAIDU_CHANNEL_ID&word=%s";
        if (engines != null) {
            for (SearchEnigneBean item : engines) {
                if (item.getUrl().contains("baidu.com")) {
                    baiduUrl = item.getUrl();
                    break;
                }
            }
        }
        return String.format(baiduUrl, query);
    }


    // 构建搜狗搜索URL
    public String buildSogouSearchUrl(String query) {
        // Same lookup as buildBaiduSearchUrl, keyed on a different host fragment.
        String sogouUrl = "https://wap.sogou.com/web/sl?bid=sogou-mobb-YOUR_SOGOU_BID_2&keyword=%s";
        if (engines != null) {
            for (SearchEnigneBean item : engines) {
                if (item.getUrl().contains("wap.sogou.com")) {
                    sogouUrl = item.getUrl();
                    break;
                }
            }
        }
        return String.format(sogouUrl, query);
    }

    public String buildMetasoSearchUrl(String query) {
        // Same lookup again, with its own fallback template and host fragment.
        String metasoUrl = "https://metaso.cn?q=%s&s=YOUR_METASO_REFERRER&referrer_s=YOUR_METASO_REFERRER";
        if (engines != null) {
            for (SearchEnigneBean item : engines) {
                if (item.getUrl().contains("metaso.cn")) {
                    metasoUrl = item.getUrl();
                    break;
                }
            }
        }
        return String.format(metasoUrl, query);
    }

    /**
     * Static, so once a remote list succeeds no later call or new instance fetches again; a
     * failure leaves it false.
     */
    static boolean enginesLoaded;

    public void loadRemoteEngines() {
        if (enginesLoaded) return;
        CloudApiClient.getInstance().fetchSearchEngines(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The remote list becomes the new base, copied into builtinEngines, and the same
                // list object then has the custom entries appended.
                ArrayList<SearchEnigneBean> searchEnigneBeans = (ArrayList<SearchEnigneBean>) data;
                builtinEngines = new ArrayList<>(searchEnigneBeans);
                // The flag is set before the custom part is rebuilt, so a failure while parsing
                // custom text still counts as loaded.
                enginesLoaded = true;

                // 增加自定义引擎
                try {
                    String userEngine = MmkvPrefs.getString("engine_0", "");
                    if (!TextUtils.isEmpty(userEngine)) {
                        if (userEngine.contains("\n")) {
                            String[] split = StringTools.splitByDelimiters(userEngine, "\n");
                            for (int i = 0; i < split.length; i++) {
                                try {
                                    String user = split[i];
                                    if (user.contains("$")) {
                                        String[] split2 = StringTools.splitByDelimitersLimit(user, "$", 2);
                                        if (!split2[1].contains("%s")) {
                                            split2[1] += "%s";
                                        }
                                        searchEnigneBeans.add(new SearchEnigneBean(split2[0], split2[1], WEB_ICON));
                                    } else {
                                        if (!user.contains("%s")) {
                                            user += "%s";
                                        }
                                        searchEnigneBeans
                                                .add(new SearchEnigneBean(context.getString(R.string.custom_h) + i, user, WEB_ICON));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            String custom = context.getResources().getString(R.string.custom_I);
                            if (userEngine.contains("$")) {
                                String[] split2 = StringTools.splitByDelimitersLimit(userEngine, "$", 2);
                                String name = split2[0];
                                if (!split2[1].contains("%s")) {
                                    split2[1] += "%s";
                                }
                                searchEnigneBeans.add(
                                        new SearchEnigneBean(name, split2[1], ApiUrls.getWebIconUrl()));
                            } else {
                                String user = userEngine;
                                if (!userEngine.contains("%s")) {
                                    user += "%s";

                                }
                                searchEnigneBeans.add(
                                        new SearchEnigneBean(custom, user, WEB_ICON));
                            }
                        }
                        searchEnigneBeans
                                .add(new SearchEnigneBean(context.getString(R.string.edit_jk), "", WEB_ICON));
                    } else {
                        searchEnigneBeans
                                .add(new SearchEnigneBean(context.getResources().getString(R.string.custom_I), "", WEB_ICON));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After the swap, applyCurrentEngine(null) refreshes only the search prefix,
                // leaving the icon and selectedIndex untouched.
                replaceEngines(searchEnigneBeans);
                // 加载完成后同步当前引擎设置
                applyCurrentEngine(null);
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFailureMessage(String msg) {
                com.norvanex.modulefunc.utils.ViewHelper.apply(this, msg);
            }
        });
    }

    /**
     * 应用当前选中的搜索引擎设置
     * 根据保存的引擎设置更新当前搜索URL前缀，并更新显示图标
     */
    public void applyCurrentEngine(final ImageView imageView) {
        String engine = BrowserSettings.getEngine();

        if (TextUtils.equals(engine, "default")) {
            engine = engines.get(0).url;
        } else if (TextUtils.equals("yjsearch://go?q=%s", engine)) {
        } else {
            try {
                String host = UrlUtils.getHost2(engine);
                for (int i = 0; i < engines.size(); i++) {
                    String e = engines.get(i).getUrl();
                    if (!TextUtils.equals("yjsearch://go?q=%s", e)) {
                        try {
                            if (TextUtils.equals(host, UrlUtils.getHost2(e)) && !TextUtils.equals(host, "www.google.com")) {
                                engine = engines.get(i).getUrl();
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        SettingsCache.getInstance().setSearchUrlPrefix(engine, false);
        if (imageView != null) {
            // Defaults to the last index, the custom entry, in case no entry matches below.
            selectedIndex = engines.size() - 1;
            for (int i = 0; i < engines.size(); i++) {
                // Entries are compared with %s removed from both sides, so a match is found even
                // when only the placeholder differs.
                if (TextUtils.equals(engines.get(i).getUrl().replaceAll("%s", ""), engine.replaceAll("%s", ""))) {
                    try {
                        final int index = i;
                        // The icon load is posted through the application's handler, and the
                        // runnable looks the entry up by index when it runs.
                        BaseApplication.getAppContext().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                String url = engines.get(index).icon;
                                // Entries with the sentinel icon get an icon URL derived from
                                // their template; if that throws, the sentinel URL itself is
                                // loaded.
                                if (TextUtils.equals(url, WEB_ICON)) {
                                    try {
                                        url = UrlUtils.getIconUrl(engines.get(index).getUrl().replaceAll("%s", ""));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ImageLoader.getInstance().loadUrl(context,
                                        url,
                                        imageView, 0);
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * 显示搜索引擎切换对话框
     * 使用列表展示可用的搜索引擎，并支持选择新引擎
     *
     * @param context   上下文对象
     * @param iconView  需要更新图标的ImageView
     */
    public void showEngineSwitcher(final Context context, final ImageView iconView, final EngineSelectListener listener) {
        KeyboardUtils.hideKeyboard(iconView);
        // The dialog works on a copy, so a later replaceEngines or in-place refill does not change
        // rows already shown.
        final ArrayList<SearchEnigneBean> engineList = new ArrayList<>(engines);
        BaseAdapter engineAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return engineList.size();
            }

            @Override
            public Object getItem(int position) {
                // getItem returns the position, not the bean.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row view is inflated on every call; convertView is not reused.
                View view = LayoutInflater.from(SearchEngineManager.this.context).inflate(R.layout.item_engine_switcher, null);
                SearchEnigneBean bean = engineList.get(position);
                String url = bean.getIcon();
                View ll_bg = view.findViewById(R.id.ll_bg);
                View ll_icon_bg = view.findViewById(R.id.ll_icon_bg);
                ImageView ivIcon = view.findViewById(R.id.iv_icon);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                TextView tvIntro = view.findViewById(R.id.tv_intro);

                // Night mode builds rounded and oval backgrounds in code, while day mode uses
                // drawable resources.
                if (BaseApplication.getAppContext().getNightModeParent()) {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.parseColor("#1F2937"));
                    bg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                    ll_bg.setBackground(bg);

                    GradientDrawable iconBg = new GradientDrawable();
                    iconBg.setColor(Color.parseColor("#1F2937"));
                    iconBg.setShape(GradientDrawable.OVAL);
                    ll_icon_bg.setBackground(iconBg);
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    tvIntro.setTextColor(Color.parseColor("#9CA3AF"));
                } else {
                    ll_bg.setBackgroundResource(R.drawable.bg_dialog_engine_item_selector);
                    ll_icon_bg.setBackgroundResource(R.drawable.bg_dialog_engine_icon_circle);
                    tvTitle.setTextColor(Color.parseColor("#111827"));
                    tvIntro.setTextColor(Color.parseColor("#6B7280"));
                }

                if (TextUtils.equals(url, WEB_ICON)) {
                    try {
                        url = UrlUtils.getIconUrl(bean.getUrl().replaceAll("%s", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ImageLoader.getInstance().loadUrl(context,
                        url,
                        ivIcon,
                        0);
                // An empty name leaves the title as the layout supplies it; an empty intro hides
                // the intro line.
                if (!TextUtils.isEmpty(bean.getName())) {
                    tvTitle.setText(bean.getName());
                }
                if (!TextUtils.isEmpty(bean.getIntro())) {
                    tvIntro.setText(bean.getIntro());
                    tvIntro.setVisibility(View.VISIBLE);
                } else {
                    tvIntro.setVisibility(View.GONE);
                }
                return view;
            }
        };

        // Bottom dialog that closes on an outside touch, the back key or a downward swipe; the
        // binder receives the snapshot list, against which the item listener detects the last row.
        AnyLayer.dialog(context)
                .contentView(R.layout.dialog_engine_switcher)
                .gravity(Gravity.BOTTOM)
                .backgroundColorInt(Color.parseColor(BaseApplication.getAppContext().getNightModeParent() ? "#80000000" : "#370C0C0C"))
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(Gravity.BOTTOM)
                .bindData(new EngineSwitcherBinder(this, engineAdapter, engineList
                        , context, iconView, listener))
                .show();
    }

    /**
     * Called after a regular engine row is chosen and applied.
     */
    public interface EngineSelectListener {
        void onSelected();
    }
}

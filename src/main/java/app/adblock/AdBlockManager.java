/*
 * Decides whether web requests are ad traffic and keeps the host sets that decision consults,
 * while rule matching, subscriptions and custom rules are handled by AdManager.INSTANCE. Setup
 * runs through loadHosts or loadHostsFromNet: each rebuilds the exempt set, reloads allow entries
 * from RuleAllowStore and refills blockHosts from the supplied beans, and loadHosts also starts
 * rule loading through initRules. shouldBlockRequest then checks blockHosts fragments first and a
 * rule match second, lets allow-listed matches through, and logs hits to AdHistoryStore on a pool
 * thread. getInstance hands out one shared instance until reset drops it.
 */
package app.adblock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.example.moduledatabase.sql.model.RuleAllowBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblock.ad.AdReg;
import com.norvanex.moduleadblock.ad.AdUtils;
import com.norvanex.moduleadblock.ad.plug.UFile;
import com.norvanex.moduleadblock.ad.plug.UUrl;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.events.AdblockBeans;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.menu.AdBlockBase;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.HashUtils;

import app.rules.AdHistoryStore;
import app.rules.RuleAllowStore;

/**
 * Holds host sets that are rebuilt by the load methods; none of them are saved to storage from
 * here.
 */
public class AdBlockManager extends AdBlockBase {
    private static boolean initialized;
    private static AdBlockManager instance;
    private final ArrayList<AdblockBeans> adBeans = new ArrayList<>();
    /**
     * Hosts given with a "--" prefix; the load methods add to this set but never empty it, and
     * isIgnoredHost reads it.
     */
    private HashSet<String> denyHosts = new HashSet<>();
    /**
     * Stays null until a load method runs, so the exempt checks and add/remove calls depend on
     * that order.
     */
    private HashSet<String> exemptHosts;
    /**
     * Holds MD5 strings, either taken from a stored rule or computed from a host, never plain
     * hosts.
     */
    private HashSet<String> allowHosts = new HashSet<>();
    /**
     * Holds keys produced by AdUtils.getRuleKey, kept in step with allowHosts by every add and
     * remove.
     */
    private HashSet<String> allowRules = new HashSet<>();
    private AdHistoryStore historyStore;

    /**
     * Emptied by both load methods and by reset.
     */
    private Map<String, String> cache = new HashMap<>();
    // 从网络获取的直接拦截地址片段
    private HashSet<String> blockHosts = new HashSet<>();
    private int pendingCount = 0;
    /**
     * Server used for the default list when the ADBLOCKSERVER preference is missing.
     */
    private String whiteUrl = "https://api.browser.example/api/White/adblock";

    /**
     * Set to false once initRules has run.
     */
    boolean firstRun = true;

    /**
     * True only when the bean's url equals the configured ADBLOCKSERVER value, which falls back to
     * the same default address as whiteUrl.
     */
    public static boolean isWhiteListBean(AdRuleBeans bean) {
        if (bean == null) return false;
        return TextUtils.equals(MmkvPrefs.getString("ADBLOCKSERVER", "https://api.browser.example/api/White/adblock"), bean.getUrl());
    }

    /**
     * Builds fresh sets instead of clearing the old ones, and on any failure resets both to empty
     * so a partly read table is never used.
     */
    private void loadAllowRules() {
        try {
            allowHosts = new HashSet<>();
            allowRules = new HashSet<>();
            List<RuleAllowBean> adBlockBeans =
                    new RuleAllowStore(BaseApplication.getAppContext()).queryAll();
            for (RuleAllowBean data : adBlockBeans) {
                String rule = data.getRuleData();
                // A stored MD5 takes priority, and the rule text is hashed only when no MD5 is
                // stored; the rule text is indexed either way.
                if (!TextUtils.isEmpty(data.getRuleMd5())) {
                    allowHosts.add(data.getRuleMd5());
                } else if (!TextUtils.isEmpty(rule)) {
                    allowHosts.add(HashUtils.md5(rule));
                }
                updateRuleIndex(rule, true);
            }
        } catch (Exception e) {
            allowHosts = new HashSet<>();
            allowRules = new HashSet<>();
        }
    }

    /**
     * Refreshes remote subscriptions at most once every three days.
     */
    private void checkAdUpdates() {
        try {
            long time = System.currentTimeMillis();
            long lastCheck = BookmarkPrefs.getLong("adupdate_last_check", 0L);
            // 3*24*60*60*1000 is 259,200,000 ms, which fits in an int. The check time is saved
            // before any update starts, so a failed update is not retried until the next window.
            if (time - lastCheck > 3 * 24 * 60 * 60 * 1000) {
                BookmarkPrefs.setLong("adupdate_last_check", time);
                ArrayList<AdRuleBeans> adRuleBeans = loadBlockRules();
                for (AdRuleBeans bean : adRuleBeans) {
                    // Only subscriptions with an http or https url are refreshed, so local lists
                    // are skipped.
                    if (TextUtils.isEmpty(bean.getUrl()) || !bean.getUrl().startsWith("http")) continue;
                    AdManager.INSTANCE.updateSubscription(bean.getId(), new AdManager.OnUpdateListener() {
                        @Override
                        public void onSuccess() {
                            // Records the last successful refresh; failures leave the value
                            // unchanged.
                            BookmarkPrefs.setLong("adupdate", System.currentTimeMillis());
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values that give an empty key are ignored, so adding or removing them has no effect on
     * allowRules.
     */
    private void updateRuleIndex(String value, boolean add) {
        String key = AdUtils.getRuleKey(value);
        if (TextUtils.isEmpty(key)) return;
        if (add) {
            allowRules.add(key);
        } else {
            allowRules.remove(key);
        }
    }


    /**
     * Stamps both update times, then imports the default list from the configured server and
     * reloads all rules so they take effect.
     */
    private void updateDefaultList() {
        long time = System.currentTimeMillis();
        BookmarkPrefs.setLong("adupdate", time);
        BookmarkPrefs.setLong("adupdate_last_check", time);
        AdManager.INSTANCE.importRules("easylist-china", MmkvPrefs.getString("ADBLOCKSERVER", whiteUrl), null, false);
        AdManager.INSTANCE.reloadAllRules();
    }

    public static String convertRule(String rule) {
        return AdManager.htmlToCssSelector(rule);
    }

    /**
     * Synchronized lazy singleton; after reset, the next call builds a new instance with empty
     * sets.
     */
    public static synchronized AdBlockManager getInstance() {
        if (instance == null) {
            instance = new AdBlockManager();
        }
        return instance;
    }

    // 去掉第一个点之前的部分（只有一个点时原样返回）
    public static String stripSubdomain(String url) {
        if (url != null) {
            int firstDom;
            // Example: "a.b.com" gives first 1 and last 3, so "b.com" is returned; "b.com" has one
            // dot and is returned as is, and with no dot both indexes are -1, so the trimmed input
            // comes back.
            int lastDom = url.lastIndexOf('.');
            int simpDom = (firstDom = url.indexOf('.'));
            if (simpDom == lastDom) return url.trim();
            if (lastDom > simpDom) return url.substring(firstDom + 1).trim();
            else return url.trim();
        }
        // A null input gives null.
        return null;
    }

    @Override
    public Object lookup(String hostname, String referer) {
        // Passes referer first and hostname second, the reverse of this method's parameter order.
        return AdManager.INSTANCE.findRule(referer, hostname);
    }

    @Override
    public boolean shouldBlockRequest(String requestType, String referer, String hostname,
                                      boolean isHttps, boolean isRedirect,
                                      String referrerType, Map<String, String> requestFields) {

        boolean isBlocked = false;
        AdReg adReg = null;
        try {
            // Plain substring match, so a fragment such as a path prefix blocks any URL that
            // contains it, before any rule is consulted.
            for (String hosts : blockHosts) {
                if (hostname.contains(hosts)) {
                    isBlocked = true;
                    return true;
                }
            }
            // A non-null AdReg means a rule matched this request with the given type, scheme,
            // redirect and header details.
            adReg = AdManager.INSTANCE.findRuleWithOptions(hostname, requestType, isHttps, isRedirect, referrerType, requestFields);
            if (adReg != null) {
                // A match whose getA value is on the allow list lets the request through, and
                // nothing is logged for it.
                if (isAllowedHost(adReg.getA())) {
                    return false;
                }
                // Logs one hit; the write happens on a pool thread, so blocking does not wait for
                // the database.
                recordBlockedAd(adReg.getA(), stripSubdomain(referer), requestType, hostname, 1);
            }
        } catch (Exception ignored) {

        }

        return adReg != null || isBlocked;
    }

    /**
     * Exact match only, unlike the substring test used for blockHosts.
     */
    public boolean isIgnoredHost(String hostname) {
        if (TextUtils.isEmpty(hostname)) return false;

        return denyHosts != null && denyHosts.contains(hostname);
    }


    /**
     * Any error while reading the config counts as disabled.
     */
    public boolean isConfigEnabled() {
        try {
            return BrowserConfig.getInstance().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAllowedHost(String hostname) {
        if (TextUtils.isEmpty(hostname)) return false;
        // Hosts are compared by hash because allowHosts stores only HashUtils.md5 values.
        return allowHosts != null && allowHosts.contains(HashUtils.md5(hostname));
    }

    /**
     * Compares the trimmed input with keys from getRuleKey, so callers must pass text already in
     * that key form.
     */
    public boolean isAllowedRule(String hostname) {
        if (TextUtils.isEmpty(hostname)) return false;
        return allowRules != null && allowRules.contains(hostname.trim());
    }


    @Override
    public boolean isExemptHost(String hostname) {
        // Returns false until a load method has set exemptHosts.
        if (TextUtils.isEmpty(hostname)) return false;

        return exemptHosts != null && exemptHosts.contains(hostname);
    }

    /**
     * Injected on readystatechange: on the first event, state 0 becomes 2, the comma-separated
     * selectors from getAdblockElement become a style sheet of display:none, and then each
     * selector is applied inline. Later events find state 1 and apply the selectors again. State 2
     * stops a reentrant call during the first pass, a bad selector is skipped by its own try, and
     * the matching selectors are reported with a full-width comma.
     */
    static String hideElementScript = "javascript:(function(){var webmx_elRules=[];var isLoadad=0;" +
            "function webmx_hideElement(){" +
            "if(isLoadad===2){" +
            "return}" +
            "if(isLoadad===0){" +
            "isLoadad=2;var domlist=window.JSInterface.getAdblockElement();" +
            "webmx_elRules=domlist.split(\",\");" +
            "var text=\"\";" +
            "for(var i=0;i<webmx_elRules.length;i++){" +
            "if(webmx_elRules[i]){" +
            "text=text+webmx_elRules[i].trim()+\"{display:none !important}\"" +
            "}" +
            "}" +
            "var style=document.createElement(\"style\");" +
            "style.innerText=text;" +
            "document.head.appendChild(style)" +
            "}else{if(isLoadad===5){" +
            "isLoadad=6;" +
            "window.JSInterface.readyState(document.readyState+'gouzi');" +
            "return" +
            "}" +
            "}" +
            "isLoadad=1;" +
            "var webmx_eqRules=[];" +
            "for(var i=0;i<webmx_elRules.length;i++){" +
            "try{" +
            "var v=webmx_elRules[i];" +
            "var els=document.querySelectorAll(v);" +
            "if(els.length!=0){" +
            "webmx_eqRules.push(v);" +
            "els.forEach(function(el){" +
            "el.setAttribute(\"style\",\"display:none!important\")" +
            "})" +
            "}" +
            "}catch(e){" +

            "}" +
            "}" +
            "window.JSInterface.onHideElementRules(webmx_eqRules.join(\"，\"))" +
            "};" +
            "document.addEventListener(\"readystatechange\",function(e){" +
            "webmx_hideElement();" +
            "window.JSInterface.readyState(document.readyState)" +
            "})" +
            "}())";

    @Override
    public String getHideElementScript() {
        return hideElementScript;
    }


    @Override
    public String addCustomRule(String host, String rule) {
        return AdManager.INSTANCE.addCustomRule(host, rule);
    }

    /** The lines of the custom rule file (custom.txt), blank lines left out. */
    public ArrayList<String> getCustomRules() {
        ArrayList<String> rules = new ArrayList<>();
        // A missing file gives an empty list.
        String text = UFile.INSTANCE.read(AdManager.INSTANCE.getCustomRulePath());
        if (text == null) return rules;
        for (String line : text.split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) rules.add(line.trim());
        }
        return rules;
    }

    /**
     * Replaces the custom rules with the given newline-joined text: the custom file is emptied and
     * each line is added again through addCustomRule, so lines that parse to no rule are dropped.
     */
    public void updateCustomRules(String text) {
        // Old rules are cleared first so that only the lines passed in survive; lines are split on
        // "\n" alone.
        AdManager.INSTANCE.clearCustomFile();
        UFile.INSTANCE.write(AdManager.INSTANCE.getCustomRulePath(), "");
        for (String line : text.split("\n")) {
            AdManager.INSTANCE.addCustomRule(line, null);
        }
    }

    @Override
    public void applyRules(String adjustedHost) {
        // Adds the given text as one custom rule with no separate host.
        AdManager.INSTANCE.addCustomRule(adjustedHost, null);
    }

    /**
     * The history store is created lazily on the worker thread, and a failure is printed and
     * dropped, so the caller never sees it.
     */
    public void recordBlockedAd(String rule, String currentPageUrl, String referer, String hostname, int count) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {

                try {
                    if (historyStore == null)
                        historyStore = new AdHistoryStore(BaseApplication.getAppContext());
                    historyStore.recordHit(rule, currentPageUrl, referer, hostname, count);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });

    }


    /**
     * Deletes the file whose name comes from the url and reloads, so rules from that file stop
     * matching.
     */
    public void clearRuleFile(String url) {
        String fileName = AdUtils.getFileName(url);
        FileUtils.deleteFile(new File(FileUtils.ruleDir()), fileName);
        AdManager.INSTANCE.reloadAllRules();
    }


    @Override
    public void onReady() {

    }

    /**
     * Updates both the hash set and the key index, as loadAllowRules does; the change lasts in
     * memory only until the next load.
     */
    public void addAllowHost(String host) {
        if (TextUtils.isEmpty(host)) return;
        allowHosts.add(HashUtils.md5(host));
        updateRuleIndex(host, true);
    }

    /**
     * Call only after a load method has set exemptHosts.
     */
    public void addExemptHost(String host) {
        exemptHosts.add(host);
    }

    /**
     * Removes only expired history records.
     */
    public void startHistory() {
        if (historyStore == null)
            historyStore = new AdHistoryStore(BaseApplication.getAppContext());
        historyStore.deleteExpired();
    }

    /**
     * Removes all history records.
     */
    public void stopHistory() {
        if (historyStore == null)
            historyStore = new AdHistoryStore(BaseApplication.getAppContext());
        historyStore.clear();
    }



    /**
     * Casts the argument to AdReg and deletes that rule from AdManager; any other type throws
     * ClassCastException.
     */
    public void recordRegHit(Object adReg) {
        AdManager.INSTANCE.deleteRule((AdReg) adReg);
    }


    /**
     * Reverses addAllowHost by removing both the hash and the key.
     */
    public void removeAllowHost(String host) {
        if (TextUtils.isEmpty(host)) return;
        allowHosts.remove(HashUtils.md5(host));
        updateRuleIndex(host, false);
    }

    public void removeExemptHost(String host) {
        exemptHosts.remove(host);
    }

    /**
     * Clears adBeans, cache and blockHosts and drops the singleton and history store; the allow,
     * exempt and deny sets stay on this object.
     */
    @Override
    public void reset() {
        this.adBeans.clear();
        cache.clear();
        this.blockHosts.clear();
        instance = null;
        historyStore = null;
    }


    @Override
    public void openHistoryPage(Context context) {
        Intent intent = new Intent();
        // The context must be an Activity, or the cast throws ClassCastException.
        // The ad-block settings screen shows the block history as its page 1.
        intent.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleadblockview.AdSettleActivity"));
        // Opens the settings screen on its history page.
        intent.putExtra("where", 1);
        ((Activity) context).startActivity(intent);
    }

    public ArrayList<AdRuleBeans> loadBlockRules() {
        String value = MmkvPrefs.getString("blockruleV2", "");
        // The preference holds JSON objects joined by commas with no brackets; wrapping it makes
        // an array, so "{...},{...}" gives two beans and an empty value gives "[]", an empty list.
        ArrayList<AdRuleBeans> adRuleBeans = new Gson().fromJson("[" + value + "]", new TypeToken<ArrayList<AdRuleBeans>>() {
        }.getType());
        int s = adRuleBeans.size();
        for (int a = 0; a < s; a++) {
            AdRuleBeans ruleBeans = adRuleBeans.get(a);
            String path = new File(app.util.FileUtils.getRuleDir(), ruleBeans.getName()).getPath();
            if (!(new File(path).exists())) {
                continue;
            }
        }
        return adRuleBeans;
    }

    @Override
    public String resolveRule(String id) {
        // Returns the title of the subscription, or null when the id matches none.
        AdRuleBeans bean = findSubscription(id);
        return bean == null ? null : AdManager.INSTANCE.getSubscriptionTitle(bean);
    }

    @Override
    public String resolveRuleUrl(String id) {
        AdRuleBeans bean = findSubscription(id);
        return bean == null ? null : bean.getUrl();
    }

    /** The subscription whose id is the given number, or null. */
    private AdRuleBeans findSubscription(String id) {
        ArrayList<AdRuleBeans> subscriptions = AdManager.INSTANCE.loadSubscriptions();
        if (subscriptions == null || TextUtils.isEmpty(id)) return null;
        for (AdRuleBeans bean : subscriptions) {
            if (String.valueOf(bean.getId()).equals(id.trim())) return bean;
        }
        return null;
    }

    /**
     * Adds up the rule counts of subscriptions with state 0; a count that is not a number is
     * skipped.
     */
    @Override
    public int countRules() {
        int total = 0;
        ArrayList<AdRuleBeans> adRuleBeans = AdManager.INSTANCE.loadSubscriptions();
        for (AdRuleBeans bean : adRuleBeans) {
            try {
                if (bean.getState() == 0)
                    total = total + Integer.parseInt(bean.getRuleCount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    /**
     * Adds up hit counts, and each unreadable count adds 1, so "5", "x" and "2" give 8.
     */
    @Override
    public int countBlockedAds() {
        int total = 0;
        List<AdBlockHistoryBean> adBlockHistoryBeans = AdHistoryStore.queryHistory(false);
        for (AdBlockHistoryBean bean : adBlockHistoryBeans) {
            try {
                total = total + Integer.parseInt(bean.getHitTimes());
            } catch (Exception e) {
                total++;
            }
        }
        return total;
    }

    @Override
    public String getBaseUrl(String domain) {
        return UUrl.INSTANCE.extractHost(domain);
    }


    /**
     * Unlike loadHosts, this starts a new empty exempt set and does not call initRules.
     */
    @Override
    public void loadHostsFromNet(ArrayList<HostFromNetBean> domainBeans) {
        //创建一个容器先
        this.exemptHosts = new HashSet<>();
        loadAllowRules();
        cache.clear();
        this.blockHosts.clear();
        if (domainBeans != null) {
            for (HostFromNetBean bean : domainBeans) {
                if (bean.getHost().startsWith("http")) {
                    int indexOf = bean.getHost().indexOf("://");
                    if (indexOf >= 0)
                        bean.setHost(bean.getHost().substring(indexOf + 3));
                }
                // A "--" entry becomes both exempt and denied and is never used as a block
                // fragment.
                if (bean.getHost().startsWith("--")) {
                    try {
                        String host = bean.getHost().substring(2);
                        this.exemptHosts.add(host);
                        this.denyHosts.add(host);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else this.blockHosts.add(bean.getHost());
            }
        }
        // These two fragments are added on every load, even when domainBeans is null.
        this.blockHosts.add("statres.quickapp.cn/quickapp/js");
        this.blockHosts.add("hapjs.org");
        initialized = true;
    }


    @Override
    public void loadHosts(ArrayList<HostFromNetBean> domainBeans,
                          ArrayList<AdBlockBean> domainLordBeans,
                          HashSet<String> exemptHosts) {
        // Uses the caller's set itself, so the "--" hosts added below also appear in the caller's
        // set.
        this.exemptHosts = exemptHosts;
        loadAllowRules();
        cache.clear();
        this.blockHosts.clear();
        if (domainBeans != null) {
            for (HostFromNetBean bean : domainBeans) {
                if (bean.getHost().startsWith("http")) {
                    int indexOf = bean.getHost().indexOf("://");
                    if (indexOf >= 0)
                        bean.setHost(bean.getHost().substring(indexOf + 3));
                }
                if (bean.getHost().startsWith("--")) {
                    try {
                        String host = bean.getHost().substring(2);
                        this.exemptHosts.add(host);
                        this.denyHosts.add(host);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else this.blockHosts.add(bean.getHost());
            }
        }
        this.blockHosts.add("statres.quickapp.cn/quickapp/js");
        this.blockHosts.add("hapjs.org");
        // Starts rule loading only after the host sets are built.
        initRules();
        initialized = true;
    }

    public void initRules() {
        // An empty subscription preference means nothing has been saved yet, so the default list
        // is imported; otherwise saved rules are reloaded and the three-day refresh check runs.
        if (TextUtils.isEmpty(MmkvPrefs.getString("blockruleV2", ""))) {
            updateDefaultList();
        } else {
            AdManager.INSTANCE.reloadAllRules();
            checkAdUpdates();
        }
        firstRun = false;
    }
}

/*
 * Routes browser ad-blocking through one shared instance. An init call loads a network host list
 * into a substring blocklist and a whitelist, and the three-argument init also brings in
 * subscription rules through AdManager, importing a default list on first run or refreshing lists
 * older than three days. isAd checks a request URL against the substring list first and then
 * against AdManager rules. A rule hit is written to block history on a pool thread through a
 * lazily created BlockHistoryProviderWrapper. Element hiding uses a JavaScript URL that asks a
 * page-side JSInterface for selectors and hides the matching nodes.
 */
package com.norvanex.moduleadblock;

import android.text.TextUtils;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.utils.AdBlockerBase;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblock.ad.AdReg;
import com.norvanex.moduleadblock.ad.plug.UFile;
import com.norvanex.moduleadblock.ad.plug.UUrl;
import com.norvanex.moduleadblock.sql.BlockHistoryProviderWrapper;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.events.AdblockBeans;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import com.norvanex.modulebase.utils.FileUtil;

import app.prefs.BrowserSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AdBlocker extends AdBlockerBase {

    /**
     * Created lazily by getInstance and set back to null by destory, so the first getInstance
     * after destory builds a fresh instance.
     */
    private static AdBlocker mInstance = null;

    private static boolean inited = false;

    private final ArrayList<AdblockBeans> nwlists = new ArrayList<>();
    /**
     * Holds hosts from entries marked with a leading "--"; init adds to it but never clears it, so
     * entries build up over repeated init calls.
     */
    private HashSet<String> nwlists_white_force = new HashSet<>();
    /**
     * Exact-match host whitelist. It is null until an init runs, which isWhite treats as no match.
     * The three-argument init adopts the caller's set, so later additions change that set.
     */
    private HashSet<String> nwlists_white;
    private Map<String, String> nwlists_dom = new HashMap<>();
    /**
     * Substrings that mark a URL as an ad without asking AdManager; isAd checks them before any
     * rule lookup.
     */
    private HashSet<String> nwlists_map = new HashSet<>();
    private int blocknum = 0;


    private String defaultad = "https://api.browser-vendor.example/api/White/adblock";

    private BlockHistoryProviderWrapper mBlockHistoryProviderWrapper;

    /**
     * Stays true until initFromDingyue returns, so callers can tell whether subscription rules
     * have been set up.
     */
    boolean isRuleImport = true;

    public boolean isRuleImport() {
        return isRuleImport;
    }

    public static String getElementCssSelectCode(String rule){
        return AdManager.htmlToCssSelector(rule);
    }

    public synchronized static AdBlocker getInstance() {
        if (null == mInstance) {
            mInstance = new AdBlocker();
        }
        return mInstance;
    }

    /**
     * The match is exact, so a subdomain of a whitelisted host does not pass this check.
     */
    public boolean isWhite(String nexthost) {
        if (TextUtils.isEmpty(nexthost))
            return false;
        if (nwlists_white == null)
            return false;
        return nwlists_white.contains(nexthost);
    }

    public boolean isForceWhite(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        if (nwlists_white_force == null)
            return false;
        return nwlists_white_force.contains(path);
    }

    public void deleteWhite(String nexthost) {
        nwlists_white.remove(nexthost);
    }

    public void delete(Object o) {
        AdManager.INSTANCE.deleteRule(((AdReg) o));
    }

    public void set(String txt) {
        AdManager.INSTANCE.addCustomRule(txt, null);
    }

    public boolean isOpne() {
        try {
            return AppAllUseUtil.getInstance().isOpenadblock();
        } catch (Exception e) {
        }
        return false;
    }

    public void uploadSetting() {

    }

    public static String stripLeadingSubdomain(String host) {
        if (host != null) {
            int lastDotIndex = host.lastIndexOf('.');
            int fistDotIndex = host.indexOf('.');
            if (fistDotIndex == lastDotIndex) {
                return host.trim();
            } else if (lastDotIndex > fistDotIndex) {
                return host.substring(fistDotIndex + 1).trim();
            } else {
                return host.trim();
            }
        } else {
            return null;
        }
    }

    public ArrayList<String> getCustom() {
        // The lines of the custom rule file, as AdManager keeps no list of them.
        String text = UFile.INSTANCE.read(AdManager.INSTANCE.getCustomRulePath());
        // A missing file yields an empty list. split drops trailing empty strings, so "a\nb\n"
        // gives [a, b].
        return text == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }

    /**
     * Overwrites the whole custom rule file, then reloads every rule so the next lookup sees the
     * new text.
     */
    public void updateCustom(String txt) {
        FileUtil.saveText(new File(AdManager.INSTANCE.getCustomRulePath()), txt);
        AdManager.INSTANCE.reloadAllRules();
    }

    /**
     * A substring hit returns true without recording history. Only an AdManager rule hit is
     * logged, as type 1, with the host reduced by stripLeadingSubdomain. Any exception, such as a
     * null currentUrl meeting a non-empty substring list, is swallowed, and the result falls back
     * to whether a rule had been found.
     */
    public boolean isAd(String lasturl, String lastHost, String currentUrl) {
        AdReg adReg = null;
        try {

            for (String s : nwlists_map) {
                if (currentUrl.contains(s)) {
                    return true;
                }
            }
            adReg = AdManager.INSTANCE.findRule(currentUrl, lasturl);
            if (adReg!=null) {
                String singledianmainhost = stripLeadingSubdomain(lastHost);
                startHistoryUpdaterRunnable(adReg.getA(), singledianmainhost, lasturl, currentUrl, 1);
            }
        } catch (Exception e) {

        }
        return adReg != null;
    }

    /**
     * Does the rule lookup only: it skips the substring list, records no history and returns the
     * matching AdReg or null.
     */
    public Object isAd(String lasturl, String currentUrl) {
        AdReg adReg = null;
        adReg = AdManager.INSTANCE.findRule(currentUrl, lasturl);
        return adReg;
    }

    /**
     * Runs the database write on a pool thread so the caller is not blocked; failures there are
     * printed and dropped.
     */
    public void startHistoryUpdaterRunnable(final String mrule_data, final String mhost, final String morigin_url, final String mblock_url, final int type) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBlockHistoryProviderWrapper == null) {
                        mBlockHistoryProviderWrapper = new BlockHistoryProviderWrapper(BaseApplication.getAppContext());
                    }
                    mBlockHistoryProviderWrapper.set(mrule_data, mhost, morigin_url, mblock_url, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void init(final ArrayList<HostFromNetBean> list) {
        nwlists_white = new HashSet<>();
        nwlists_dom.clear();
        nwlists_map.clear();
        if (list != null) {
            for (HostFromNetBean host : list) {
                if (host.getHost().startsWith("http")) {
                    int i = host.getHost().indexOf("://");
                    if (i >= 0) {
                        host.setHost(host.getHost().substring(i + 3));
                    }
                }
                if (host.getHost().startsWith("--")) {
                    try {
                        String h = host.getHost().substring(2);
                        nwlists_white.add(h);
                        nwlists_white_force.add(h);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    nwlists_map.add(host.getHost());
                }
            }
        }
        // These two substrings are added on every init, even when the list is null.
        nwlists_map.add("statres.quickapp.cn/quickapp/js");
        nwlists_map.add("hapjs.org");

        inited = true;
    }


    public String getWebsiteUrl(String url) {
        return UUrl.INSTANCE.extractHost(url);
    }


    /**
     * Parses hosts the same way as the one-argument init, but whitelist entries go into the
     * caller's set, which becomes this instance's whitelist. Subscription rules are loaded before
     * inited is set.
     */
    public void init(final ArrayList<HostFromNetBean> list, ArrayList<AdBlockBean> adblockBeans, HashSet<String> whitelist) {
        nwlists_white = whitelist;
        nwlists_dom.clear();
        nwlists_map.clear();
        if (list != null) {
            for (HostFromNetBean host : list) {
                if (host.getHost().startsWith("http")) {
                    int i = host.getHost().indexOf("://");
                    if (i >= 0) {
                        host.setHost(host.getHost().substring(i + 3));
                    }
                }
                if (host.getHost().startsWith("--")) {
                    try {
                        String h = host.getHost().substring(2);
                        nwlists_white.add(h);
                        nwlists_white_force.add(h);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    nwlists_map.add(host.getHost());
                }
            }
        }

        nwlists_map.add("statres.quickapp.cn/quickapp/js");
        nwlists_map.add("hapjs.org");
        initFromDingyue();
        inited = true;
    }


    /**
     * Meant to be loaded as a javascript: URL. On the first readystatechange it fetches
     * comma-separated selectors from window.JSInterface.getAdblockElement() and appends one style
     * tag that hides them. On that event and every later one it runs querySelectorAll per
     * selector, hides the nodes inline and skips selectors that throw. It reports the matching
     * selectors through onHideElementRules, joined with a full-width comma rather than the ASCII
     * comma used for splitting.
     */
    static String DOMJS = "javascript:" + "(function(){" +
            "var webmx_elRules=[];" +
            "var isLoadad=0;" +
            "function webmx_hideElement(){" +
            "if(isLoadad===2){" +
            "return" +
            "}" +
            "if(isLoadad===0){" +
            "isLoadad=2;" +
            "var domlist=window.JSInterface.getAdblockElement();" +
            "webmx_elRules=domlist.split(\",\");" +
            "var text=\"\";" +
            "for(var i=0;" +
            "i<webmx_elRules.length;" +
            "i++){" +
            "if(webmx_elRules[i]){" +
            "text=text+webmx_elRules[i].trim()+\"{display:none !important}\"" +
            "}" +
            "}" +
            "var style=document.createElement(\"style\");" +
            "style.innerText=text;" +
            "document.head.appendChild(style)}" +
            "else{if(" +
            "isLoadad===5){isLoadad=6;" +
            "window.JSInterface.readyState(document.readyState+'gouzi');" +
            "return}" +
            "}" +
            "isLoadad=1;" +
            "var webmx_eqRules=[];" +
            "for(var i=0;" +
            "i<webmx_elRules.length;" +
            "i++){" +
            "try{" +
            "var v=webmx_elRules[i];" +
            "var els=document.querySelectorAll(v);" +
            "if(els.length!=0){" +
            "webmx_eqRules.push(v);" +
            "els.forEach(function(el){" +
            "el.setAttribute(\"style\",\"display:none!important\")" +
            "})" +
            "}" +
            "}" +
            "catch(e){" +
            "}" +
            "}" +
            "window.JSInterface.onHideElementRules(webmx_eqRules.join(\"，\"))" +
            "};" +
            "document.addEventListener(\"readystatechange\",function(e){" +
            "webmx_hideElement();" +
            "window.JSInterface.readyState(document.readyState)" +
            "})" +
            "}())";


    /**
     * An empty stored subscription list means first run, so the default list is imported.
     * Otherwise the stored rules are reloaded and stale subscriptions are refreshed.
     */
    public void initFromDingyue() {
        String blockrule = BrowserSettings.getString("blockruleV2", "");
        if (TextUtils.isEmpty(blockrule)) {
            firstInit();
        } else {
            AdManager.INSTANCE.reloadAllRules();
            outdateUpdate();
        }
        isRuleImport = false;
    }


    private void firstInit() {
        // Setting the timestamp at import makes outdateUpdate count its three days from here.
        UserPreference.save("adupdate", System.currentTimeMillis());
        AdManager.INSTANCE.importRules("easylist-china", defaultad, null, false);
        AdManager.INSTANCE.reloadAllRules();
    }


    private void outdateUpdate() {
        try {
            long adupdate = UserPreference.read("adupdate", 0L);
            // 1000*60*60*24*3 = 259,200,000 ms, which is three days and fits in an int. This
            // method rewrites "adupdate" when it refreshes, and its listeners do nothing.
            if (System.currentTimeMillis() - adupdate > 1000 * 60 * 60 * 24 * 3) {
                // The timestamp is saved before the updates start, so a failed update still waits
                // three more days before the next try.
                UserPreference.save("adupdate", System.currentTimeMillis());
                ArrayList<AdRuleBeans> list = getAllRule();
                for (AdRuleBeans item : list) {
                    AdManager.INSTANCE.updateSubscription(item.getId(), new AdManager.OnUpdateListener() {
                        @Override
                        public void onSuccess() {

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
     * Subscriptions are stored as JSON objects with the outer brackets removed, so they are
     * wrapped again before parsing; an empty value becomes "[]" and an empty list.
     */
    public ArrayList<AdRuleBeans> getAllRule() {
        String blockrule = BrowserSettings.getString("blockruleV2", "");
        Gson gson = new Gson();
        ArrayList<AdRuleBeans> o = gson.fromJson("[" + blockrule + "]",
                new TypeToken<ArrayList<AdRuleBeans>>() {
                }.getType());
        int l = o.size();
        for (int i = 0; i < l; i++) {
            AdRuleBeans adReg = o.get(i);
            String localurl = adReg.getName();
            File f = new File(app.util.FileUtils.getRuleDir(), localurl);
            f.exists();
        }
        return o;
    }

    /**
     * Clears the lists and drops the singleton; neither whitelist is touched.
     */
    public void destory() {
        nwlists.clear();
        nwlists_dom.clear();
        nwlists_map.clear();
        mInstance = null;
        mBlockHistoryProviderWrapper = null;
    }

    public void clearHistory() {
        if (mBlockHistoryProviderWrapper == null) {
            mBlockHistoryProviderWrapper = new BlockHistoryProviderWrapper(BaseApplication.getAppContext());
        }
        mBlockHistoryProviderWrapper.clear();

    }

    /**
     * Sums the rule counts of subscriptions in state 0 only, and skips any count that is not a
     * number. For example, "1200" and "300" in state 0 plus "50" in another state give 1500.
     */
    public int getRulekNum() {
        int total = 0;
        ArrayList<AdRuleBeans> adRuleBeans = AdManager.INSTANCE.loadSubscriptions();
        for (AdRuleBeans adRuleBean : adRuleBeans) {
            if(adRuleBean.getState() == 0) {
                try {
                    total += Integer.parseInt(adRuleBean.getRuleCount());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return total;
    }

    public void addWhite(String inputString) {
        nwlists_white.add(inputString);
    }

    public void clearOld() {
        if (mBlockHistoryProviderWrapper == null) {
            mBlockHistoryProviderWrapper = new BlockHistoryProviderWrapper(BaseApplication.getAppContext());
        }
        mBlockHistoryProviderWrapper.clearOld();
    }

    public String getDomList(String host) {
        return AdManager.INSTANCE.getHideSelectors(host);
    }

    public String removeAdDom() {
        return DOMJS;
    }
}

/*
 * Holds configuration values, mostly URL fragment lists, messages and flags, and answers whether a
 * given URL matches them. Matching is by substring. Most checks look for a configured fragment
 * inside the URL, while the two juststart checks look for the URL inside a configured string. The
 * comma-separated Chrome and origin user-agent strings are split on first use and cached by
 * synchronized getters, so later changes to chromeua or originua do not reach the cached copies.
 */
package com.norvanex.modulebase.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SettleBean implements Serializable {

    /**
     * Each inner list is a pair: index 0 is a URL fragment and index 1 is the script getPagejs
     * returns for it.
     */
    private List<List<String>> pagejs;
    private List<List<String>> replacejs;
    String juststartua;
    String chromeua;
    public String juststartchromeua;
    /**
     * Built lazily from chromeua by getChromeuaSets and then reused.
     */
    String[] chromeuaSets;
    /**
     * Built lazily from originua by getOriginuaSets; it stays null until that runs.
     */
    HashSet<String> originuaSets;
    String hotmsg;
    String hoturl;
    String preloadUrl;


    String msg;
    String fhbcz;
    String fc;

    ArrayList<String> jswhite;
    HashSet<String> keybordwhite;

    ArrayList<String> noplugpage;

    ArrayList<String> whitevideo;
    String youhouurl;

    boolean dyappdirect = false;
    boolean canEditCros = true;
    boolean resumePlugTwice = false;
    boolean usexiaomi = true;
    boolean usexiaomi2 = true;
    boolean runtime = false;
    boolean fozhidefull = true;
    String onceTongji;
    String originDownload;
    /**
     * Starts empty, so getOriginuaSets yields an empty set when nothing is configured.
     */
    String originua = "";

    /**
     * A format template with one %s slot; this class only returns it.
     */
    String icon = "http://icon.host.example/iconv2.php?host=http://%s";


    /**
     * Splits chromeua on commas once and caches the array. A null or empty chromeua, or any
     * exception, caches an empty array instead. Synchronization keeps concurrent first calls from
     * racing on the cache. For example, "a.com,b.com" gives two entries.
     */
    public synchronized String[] getChromeuaSets() {
        try {

            if (chromeuaSets == null) {
                if (!TextUtils.isEmpty(chromeua)) {
                    chromeuaSets = chromeua.split(",");
                } else {
                    chromeuaSets = new String[]{};
                }
            }
        } catch (Exception e) {
            chromeuaSets = new String[]{};
            e.printStackTrace();
        }
        return chromeuaSets;
    }

    public String getFc() {
        return fc;
    }

    public String getFhbcz() {
        return fhbcz;
    }

    public String getHotmsg() {
        return hotmsg;
    }

    public String getHoturl() {
        return hoturl;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<String> getJswhite() {
        return jswhite;
    }

    public HashSet<String> getKeybordwhite() {
        // Creates the set on first read, so callers get an empty set rather than null and can add
        // to it directly.
        if (keybordwhite == null) keybordwhite = new HashSet<>();
        return keybordwhite;
    }


    public String getMsg() {
        return msg;
    }

    public ArrayList<String> getNoplugpage() {
        return noplugpage;
    }

    public String getOnceTongji() {
        return onceTongji;
    }

    public String getOriginua() {
        return originua;
    }

    /**
     * Follows the same lazy pattern as getChromeuaSets but builds a set, so duplicates collapse:
     * "a,a,b" gives two elements. The set is assigned before splitting, so an exception keeps
     * whatever was added up to that point.
     */
    public synchronized HashSet<String> getOriginuaSets() {
        if (originuaSets == null) {
            originuaSets = new HashSet<>();
            try {
                if (!TextUtils.isEmpty(originua)) {
                    for (String s : originua.split(",")) {
                        originuaSets.add(s);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originuaSets;
    }

    /**
     * Returns the script of the first pair, in list order, whose fragment appears in url. A null
     * pagejs, no match, or an exception such as a pair shorter than two elements returns null.
     */
    public String getPagejs(String url) {
        try {
            if (pagejs != null) {
                for (List<String> list : pagejs) {
                    if (url.contains(list.get(0))) {
                        return list.get(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<List<String>> getReplacejs() {
        return replacejs;
    }

    public ArrayList<String> getWhitevideo() {
        return whitevideo;
    }

    public String getYouhouurl() {
        return youhouurl;
    }

    public boolean isCanEditCros() {
        return canEditCros;
    }

    /**
     * True when any chromeua entry is a substring of url. An empty entry, as "a,,b" produces,
     * matches every URL, and an empty chromeua matches none.
     */
    public boolean isChromeUa(String url) {
        String[] chromes = getChromeuaSets();
        for (String chrome : chromes) {
            if (url.contains(chrome)) return true;
        }
        return false;
    }

    public boolean isDyappdirect() {
        return dyappdirect;
    }

    public boolean isFozhidefull() {
        return fozhidefull;
    }

    /**
     * Tests whether url appears inside the configured string, the reverse of isChromeUa. An empty
     * setting returns false.
     */
    public boolean isJuststartChromeua(String url) {
        if (TextUtils.isEmpty(juststartchromeua)) return false;
        return juststartchromeua.contains(url);
    }

    /**
     * Uses the same reverse substring test against juststartua.
     */
    public boolean isJuststartua(String url) {
        if (TextUtils.isEmpty(juststartua)) return false;
        return juststartua.contains(url);
    }

    /**
     * Splits originDownload on every call without caching, then returns true when any entry
     * appears in url.
     */
    public boolean isOriginDownload(String url) {
        String[] origindownload = originDownload.split(",");
        for (String ori : origindownload) {
            if (url.contains(ori)) return true;
        }
        return false;
    }

    /**
     * Scans the cached origin set; any exception during the scan returns false.
     */
    public boolean isOriginUa(String url) {
        try {
            HashSet<String> ugins = getOriginuaSets();
            for (String s : ugins) {
                if (url.contains(s)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isResumePlugTwice() {
        return resumePlugTwice;
    }

    public boolean isRuntime() {
        return runtime;
    }

    public boolean isUsexiaomi() {
        return usexiaomi;
    }

    public boolean isUsexiaomi2() {
        return usexiaomi2;
    }

    public void setDyappdirect(boolean dyappdirect) {
        this.dyappdirect = dyappdirect;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public void setHotmsg(String hotmsg) {
        this.hotmsg = hotmsg;
    }

    public void setHoturl(String hoturl) {
        this.hoturl = hoturl;
    }

    public void setJswhite(ArrayList<String> jswhite) {
        this.jswhite = jswhite;
    }

    /**
     * Adds one entry to the set rather than replacing it, so repeated calls accumulate values.
     */
    public void setKeybordwhite(String keybordwhite) {
        if (this.keybordwhite == null) this.keybordwhite = new HashSet<>();
        this.keybordwhite.add(keybordwhite);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNoplugpage(ArrayList<String> noplugpage) {
        this.noplugpage = noplugpage;
    }

    /**
     * The cached origin set is not rebuilt here, so a new value takes effect only if
     * getOriginuaSets has not run yet.
     */
    public void setOriginua(String originua) {
        this.originua = originua;
    }

    public void setReplacejs(List<List<String>> replacejs) {
        this.replacejs = replacejs;
    }

    public void setRuntime(boolean runtime) {
        this.runtime = runtime;
    }

    public void setUsexiaomi(boolean usexiaomi) {
        this.usexiaomi = usexiaomi;
    }

    public void setWhitevideo(ArrayList<String> whitevideo) {
        this.whitevideo = whitevideo;
    }

    public void setYouhouurl(String youhouurl) {
        this.youhouurl = youhouurl;
    }
}

/*
 * Adds CSS to a tab's page as a style element with a fixed id. The generated JavaScript checks for
 * that id first, so repeat runs add nothing. Pages on the sniff whitelist are skipped.
 */
package app.search;

import android.text.TextUtils;

import com.norvanex.modulefunc.activitys.BaseApplication;

import browser.api.BrowserActivity;
import browser.api.WebTab;

import app.util.UrlUtils;

/**
 * 运行时注入 CSS（<style> 标签）；嗅探白名单页面跳过，页面进度未过半时延迟重试。
 */
class ScriptInjectTask implements Runnable {

    final JsBridge bridge;
    final WebTab tab;
    final String styleId;
    /**
     * Raw CSS text. escapeJava turns quotes, backslashes and newlines into escapes so the text
     * fits inside the double-quoted JavaScript string.
     */
    final String script;
    final int mode;

    ScriptInjectTask(JsBridge bridge, WebTab tab, String styleId, String script, int mode) {
        this.bridge = bridge;
        this.tab = tab;
        this.styleId = styleId;
        this.script = script;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            String url = tab.getUrl();
            if (!TextUtils.isEmpty(url)) {
                String hostAndPath = UrlUtils.getHostAndPath(url);
                if (BaseApplication.getAppContext().getIsSniffWhite(url, hostAndPath)) {
                    return;
                }
            }
            if (tab.getProgress() > 50) {
                // styleId is inserted unescaped into both the selector and the id attribute, so it
                // must be a plain CSS identifier.
                String js = "javascript:if(!document.querySelector(\"#" + styleId + "\")){"
                        + "var style=document.createElement(\"style\");"
                        + "style.id=\"" + styleId + "\";"
                        + "style.innerHTML=\"" + org.apache.commons.lang3.StringEscapeUtils.escapeJava(script) + "\";"
                        + "document.head.appendChild(style)}";
                tab.loadJs(js);
                return;
            }
            // At progress 50 or less, the retry after 800 ms goes through bridge.executeInTab with
            // mode instead of this task, so the whitelist and progress checks are not repeated.
            BaseApplication.getAppContext().getHandler().postDelayed(new ScriptInjectRetry(this), 800L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

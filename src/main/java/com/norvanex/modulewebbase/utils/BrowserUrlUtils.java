/*
 * Static helpers for the browser. They decide whether a page's root domain is on the blocked list,
 * fill URL templates, wrap keyword matches in red font tags, launch intent-style links with a
 * per-host confirmation, and check whether cookies can be used. isBlockedView and openIntentUrl
 * both rely on isBlockedUrl. Exceptions are caught and logged, so callers get false, the input
 * text, or no action instead of a crash.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.globalvariable.TemplateParams;
import com.norvanex.modulefunc.utils.ConfigManager;
import com.norvanex.modulewebbase.R;

import browser.api.WebTab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.permissions.PermissionManager;
import app.urls.ApiUrls;
import app.util.DeviceUtils;
import app.util.UrlUtils;

public class BrowserUrlUtils {

    /**
     * Returns false for a null tab or an empty URL; otherwise the result of isBlockedUrl on the
     * tab's current URL.
     */
    public static boolean isBlockedView(WebTab webTab) {
        if (webTab == null) {
            return false;
        }
        String url = webTab.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            return isBlockedUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isBlockedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // The root domain is compared exactly as UrlUtils returns it, with no case folding or
            // trimming.
            String host = UrlUtils.getRootDomain(url);
            String[] arr = ApiUrls.apiHosts;
            for (String s : arr) {
                // The leading dot and the end match whole labels only: the host "b.com" matches
                // "a.b.com", but "xb.com" and "b.co" do not.
                if (s.endsWith("." + host)) {
                    return true;
                }
            }
            // Only the exact home root domain matches here.
            if (TextUtils.equals("sitehome.example", host)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //考虑webtab为空
    public static String fillTemplateForView(WebTab webTab, String url) {
        if (webTab == null || TextUtils.isEmpty(webTab.getUrl())) return "";
        url = url.replace("yujianobj_url", webTab.getUrl());
        // The loop is bounded by the values array, so keys must have at least as many entries. The
        // tab URL is substituted before the keys, so a key appearing inside that URL is replaced
        // as well.
        for (int i = 0; i < TemplateParams.values.length; i++) {
            url = url.replace(TemplateParams.keys[i], TemplateParams.values[i]);
        }
        return url;
    }

    public static String fillTemplate(String tab_url, String url) {
        url = url.replace("yujianobj_url", tab_url);
        for (int i = 0; i < TemplateParams.values.length; i++) {
            url = url.replace(TemplateParams.keys[i], TemplateParams.values[i]);
        }
        return url;
    }

    /**
     * With a null keyword array, the url argument itself becomes the single keyword. Each keyword
     * runs on the output of the previous one, so a later keyword such as "font" can also match
     * inside tags already inserted.
     */
    public static String highlightKeywords(String[] keywords, String tmp_cleanText, String url) {
        if (keywords != null) {
            for (int j = 0; j < keywords.length; j++) {
                tmp_cleanText = highlightKeyword(tmp_cleanText, keywords[j]);
            }
        } else {
            tmp_cleanText = highlightKeyword(tmp_cleanText, url);
        }

        return tmp_cleanText;
    }

    public static String highlightKeyword(String text, String keyword) {
        try {
            // The keyword is used as a raw regex, so characters like "." or "+" act as operators.
            // An invalid pattern throws and the catch returns the text unchanged. For example,
            // keyword "ab" on "xABy" gives "x<font color="#CD0000">AB</font>y".
            String convertStr = "(?i)" + keyword;
            // 匹配的模式
            Pattern p = Pattern.compile(convertStr);
            Matcher m = p.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // m.group() 返回上一个匹配操作中的输入子序列。
                m.appendReplacement(sb, "<font color=\"#CD0000\">" + m.group() + "</font>");
            }
            m.appendTail(sb);
            // 返回字符序列的字符串。
            return sb.toString();
        } catch (Exception e) {
            return text;
        }

    }

    public static void openIntentUrl(String bt, Context context, String source_url) {
        try {
            String temp = null;
            try {
                if (bt.contains("scheme=") && bt.contains(";package")) {
                    if (bt.lastIndexOf(";package") > bt.lastIndexOf("scheme=") + 7) {
                        temp = bt.replace("intent", bt.substring(bt.lastIndexOf("scheme=") + 7, bt.lastIndexOf(";package")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Intent intent = TextUtils.isEmpty(temp) ? new Intent(
                    Intent.ACTION_VIEW, Uri.parse(bt)) : new Intent(
                    Intent.ACTION_VIEW, Uri.parse(temp));
            // If no installed activity can handle the intent, the method does nothing and shows no
            // message.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // Blocked-list sources open the app without any prompt or permission check.
                if (isBlockedUrl(source_url)) {
                    context.startActivity(intent);
                    return;
                }
                final String host = UrlUtils.getHost(source_url);
                // douyin search pages may open the app directly when the setting allows it
                boolean douyinAllow = false;
                try {
                    douyinAllow = ConfigManager.getInstance().getConfig()
                            .isDyappdirect()
                            && TextUtils.equals(host, "so.douyin.com");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "allow" or the Douyin setting opens directly. "deny" returns silently. Any other
                // status shows the confirmation dialog.
                if (PermissionManager.getPopupStatus(host) != PowerBean.Status.allow && !douyinAllow) {
                    if (PermissionManager.getPopupStatus(host) == PowerBean.Status.deny) return;
                    // The cast requires context to be an AppCompatActivity. Otherwise the outer
                    // catch logs the exception and nothing is shown.
                    MessageDialog.show((AppCompatActivity) context, R.string.tip,
                            R.string.HomeActivity_if_openapp,
                            R.string.sure, R.string.cancel,
                            R.string.no_alert).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            context.startActivity(intent);
                            return false;
                        }
                    }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // The third button stores a record for the host through
                            // PermissionManager; an empty host is skipped.
                            if (!TextUtils.isEmpty(host))
                                PermissionManager.upsertRecord(host, host,
                                        "APP", 1);
                            return false;
                        }
                    });
                } else {
                    context.startActivity(intent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when DeviceUtils.isEnabled() is true. Otherwise CookieManager.getInstance() is
     * called only to see whether it throws.
     */
    public static boolean isCookieAvailable() {
        try {
            if (DeviceUtils.isEnabled()) {
                return false;
            }
            CookieManager.getInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Decides whether a page URL belongs to the app's own service hosts, and uses that to choose
 * whether to open external-app links directly, by a stored per-host choice, or after asking the
 * user. It also wraps search words in a red font tag within titles, and rewrites injected script
 * text for a page. All methods are static and share no state of their own; the link check reads
 * the service host list and the per-host store.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.globalvariable.PluginConstants;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulenetrequest.ServiceApi;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyUtils {

    /**
     * Returns false when there is no web view or it has no URL yet; otherwise the answer comes
     * from the string overload.
     */
    public static boolean checkSource(YjWebViewImpls currentWebView) {
        if (currentWebView != null) {
            String url = currentWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    return checkSource(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Any failure while pulling the host or scanning the list gives false rather than an
     * exception.
     */
    public static boolean checkSource(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Compare by the registrable host so subdomains of a service host count as the same source
                String singledianHost = UrlUtils.getSingledianHost(url);
                if (TextUtils.isEmpty(singledianHost)) {
                    return false;
                }
                for (String single : ServiceApi.SERVICE) {
                    if (endsWithHost(single, singledianHost)) {
                        return true;
                    }
                }
                if ("browser-vendor.example".equals(singledianHost)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean endsWithHost(String source, String host) {
        if (source == null) {
            return false;
        }
        String needle = "." + host;
        int from = 0;
        int idx;
        while ((idx = source.indexOf(needle, from)) >= 0) {
            int end = idx + needle.length();
            if (end == source.length() || "/:?#".indexOf(source.charAt(end)) >= 0) {
                return true;
            }
            from = idx + 1;
        }
        return false;
    }

    /**
     * The context must be an activity for the dialog cast; any failure, including a null url, ends
     * in the outer catch with nothing opened.
     */
    public static void onExternalApplicationUrl(String url, Context mct, String fromUrl) {
        try {
            String result_url = null;
            try {
                // Turn an intent:// url into the scheme given in its "scheme=" part
                if (url.contains("scheme=") &&
                        url.contains(";package") &&
                        url.lastIndexOf(";package") > url.lastIndexOf("scheme=") + 7) {

                    String poke = url.substring(url.lastIndexOf("scheme=") + 7, url.lastIndexOf(";package"));
                    result_url = url.replace("intent", poke);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            final Intent i = TextUtils.isEmpty(result_url) ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : new Intent(Intent.ACTION_VIEW, Uri.parse(result_url));
            // Nothing happens when no installed activity can handle the intent.
            if (i.resolveActivity(mct.getPackageManager()) != null) {
                if (checkSource(fromUrl)) {
                    mct.startActivity(i);
                    return;
                } else {
                    String host = UrlUtils.getHost(fromUrl);
                    // A stored allow or deny for the source host skips the dialog; any other
                    // status falls through to asking.
                    if (PowerProviderWrapper.getAppStatus(host) == PowerBean.Status.allow) {
                        mct.startActivity(i);
                        return;
                    } else if (PowerProviderWrapper.getAppStatus(host) == PowerBean.Status.deny) {
                        return;
                    }
                    MessageDialog.show((AppCompatActivity) mct,
                            R.string.tip,
                            R.string.HomeActivity_if_openapp,
                            R.string.sure,
                            R.string.cancel,
                            R.string.no_alert).setOnOkButtonClickListener((baseDialog, v) -> {
                        mct.startActivity(i);
                        return false;
                    }).setOnOtherButtonClickListener((baseDialog, v) -> {
                        // The third button records the host with "APP" and 1; an empty host is not
                        // stored.
                        if (!TextUtils.isEmpty(host))
                            PowerProviderWrapper.add(host, host, "APP", 1);

                        return false;
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each word in the list is applied in turn to the already-marked title; with no list, only the
     * single word is used.
     */
    public static String matcherSearchTitle(String[] mWd_lists, String title, String mWd1) {
        if (mWd_lists != null) {
            for (int i = 0; i < mWd_lists.length; i++) {
                title = matcherSearchTitleSingle(title, mWd_lists[i]);
            }
            return title;
        } else {
            return matcherSearchTitleSingle(title, mWd1);
        }


    }

    public static String matcherSearchTitleSingle(String content, String mWd) {
        try {
            // The word is used as a case-insensitive regex as given, so an invalid pattern ends in
            // the catch and returns the content unchanged.
            String wordReg = "(?i)" + mWd;
            StringBuffer sb = new StringBuffer();
            Pattern p = Pattern.compile(wordReg);
            Matcher m = p.matcher(content);
            while (m.find()) {
                // Keeps the matched text's own case: "Java tips" with word "java" becomes the
                // red-tagged "Java" followed by " tips".
                m.appendReplacement(sb, "<font color=\"#CD0000\">" + m.group() + "</font>");
            }
            m.appendTail(sb);
            content = sb.toString();
            return content;
        } catch (Exception e) {
            return content;
        }
    }

    /**
     * Gives an empty script when there is no web view or it has no URL.
     */
    public static String dealJs(YjWebViewImpls mCurrentWebView, String js) {
        String newJs = "";
        if (mCurrentWebView != null && !TextUtils.isEmpty(mCurrentWebView.getUrl())) {
            newJs = js.replace("yujianobj_url", mCurrentWebView.getUrl());
            String[] type = PluginConstants.SysYUJIANOBJMothed;
            for (int i = 0; i < type.length; i++) {
                // Replaces names index by index, so YUJIANOBJMothed must hold at least as many
                // entries as SysYUJIANOBJMothed.
                newJs = newJs.replace(PluginConstants.YUJIANOBJMothed[i], PluginConstants.SysYUJIANOBJMothed[i]);
            }

        }
        return newJs;
    }

    /**
     * Same rewrite, but with a given URL and no check for an empty one.
     */
    public static String dealJs(String url, String js) {
        js = js.replace("yujianobj_url", url);
        String[] type = PluginConstants.SysYUJIANOBJMothed;
        for (int i = 0; i < type.length; i++) {
            js = js.replace(PluginConstants.YUJIANOBJMothed[i], PluginConstants.SysYUJIANOBJMothed[i]);
        }
        return js;
    }
}

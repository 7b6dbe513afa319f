/*
 * String helpers for URLs: a scheme check, host and domain extraction, icon URL building, and
 * pulling web links out of free text. Parsing goes through java.net.URL, while getDomain and
 * getDomainwithttp slice the string directly. Several checks match the URL by substring against
 * lists from AppAllUseUtil's settle bean. Failures mostly come back as "", the input, null or
 * false instead of an exception, while getIcon throws MalformedURLException.
 */
package com.norvanex.modulebase.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.equals("file:///android_asset/pages/homepage.html") ||
                url.equals("file:///android_asset/pages/homepage.html")
                || url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file://")
                || url.startsWith("moz-extension://")
                || url.startsWith("yj-extension://")
                || url.startsWith("view-source:")
                || url.startsWith("about:")
                || url.startsWith("data:")
                || url.startsWith("content://")
                || url.startsWith("yjsearch://go?q="))//仅支持这几种，别的就是输入文字搜索了（如：www.baidu.com，这种就是搜索）
            return true;
        return false;
    }

    public static String getHost(String url) {
        try {
            if (!url.startsWith("http")) return "";
            URL myURL = new URL(url);
            return myURL.getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getHostAndPath(String url) {
        try {
            URL myURL = new URL(url);
            return myURL.getHost() + myURL.getPath();
        } catch (Exception e) {
            return url;
        }
    }

    public static String getDomain(String url) {
        String domain = url.replace("http://", "").replace("https://", "");
        if (domain.contains("/"))
            domain = domain.substring(0, domain.indexOf('/'));
        return domain;
    }

    public static String getDomainwithttp(String url) {
        String top = "";
        if (url.contains("http://"))
            top = "http://";
        else top = "https://";
        String domain = url.replace("http://", "").replace("https://", "");
        if (domain.contains("/"))
            domain = domain.substring(0, domain.indexOf('/'));
        return top + domain;
    }

    public static String getIcon(String url) throws MalformedURLException {
        URL myURL = new URL(url);
        return "http://" + myURL.getHost() + "/favicon.ico";
    }

    public static String getLastName(String url) {
        String def_url = url;
        try {
            URL myURL = new URL(url);
            String page = myURL.getPath();
            while (page.endsWith("/")) {
                page = page.substring(0, page.length() - 1);
            }
            if (page.contains("/")) page = page.substring(page.lastIndexOf("/") + 1);
            return !TextUtils.isEmpty(page) ? page : def_url;
        } catch (Exception e) {
            return def_url;
        }
    }

    public static ArrayList<String> getUrlFromString(String content) {
        ArrayList<String> jiexi = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(content);
        while (matcher.find()) {
            if (matcher.group().startsWith("http")
                    && !matcher.group().endsWith("="))
                jiexi.add(matcher.group() + "=");
        }
        return jiexi;
    }

    public static boolean checkIsWhitePage(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // True when the URL contains any entry of the noplugpage list; a null bean or list
                // is caught and yields false.
                ArrayList<String> movies_url = AppAllUseUtil.getInstance().getSettleBean().getNoplugpage();
                for (int i = 0; i < movies_url.size(); i++) {
                    if (url.contains(movies_url.get(i))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkIsVideoNetwork_d(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // Same substring check as checkIsWhitePage, against the whitevideo list.
                ArrayList<String> movies_url = AppAllUseUtil.getInstance().getSettleBean().getWhitevideo();
                for (int i = 0; i < movies_url.size(); i++) {
                    if (url.contains(movies_url.get(i))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getProtocolAndHost(String urlString) {
        try {
            URL url = new URL(urlString);

            String protocol = url.getProtocol(); // 获取协议部分
            String host = url.getHost(); // 获取主机名部分

            return protocol + "://" + host; // 返回协议和主机名部分的组合
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getIconByUrlNet(String url) {
        try {
            String host = UrlUtils.getHost(url);
            if (url.startsWith("chrome://")) {
                if (url.contains("://bookmarks")) host = "bookmarks2.browser.example";
                else if (url.contains("://download")) host = "download.browser.example";
                else if (url.contains("://history")) host = "history.browser.example";
            } else {
                if (url.contains("://bookmarks")) host = "bookmarks.browser.example";
                else if (url.contains("://download")) host = "download.browser.example";
                else if (url.contains("://history")) host = "history.browser.example";
            }
            String iconurl = AppAllUseUtil.getInstance().getSettleBean().getIcon();
            // The settings icon string is used as a format template with the host as its one
            // argument; any failure falls back to a fixed icon URL carrying the raw url.
            return String.format(iconurl, host);
        } catch (Exception e) {
            e.printStackTrace();
            return "http://icon.browser.example/get.php?url=" + url;
        }
    }

    public static boolean isIP(String addr) {
        // Anything shorter than 7 or longer than 15 characters is rejected before the regex runs.
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        /**
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(addr);

        boolean ipAddress = mat.find();

        return ipAddress;
    }

    public static String getSingledianHost(String url) {
        String host = null;
        try {
            host = new URL(url).getHost();
            // An IP host is returned as-is; a parse failure leaves host null, and the
            // NullPointerException below is caught and returns "".
            if (isIP(host)) return host;
        } catch (Exception e) {
        }
        try {
            // At most two leading labels are dropped, each only while more than one dot remains:
            // "a.b.example.com" becomes "b.example.com" and then "example.com".
            if (host.indexOf(".") != host.lastIndexOf("."))
                host = host.substring(host.indexOf(".") + 1);
            if (host.indexOf(".") != host.lastIndexOf("."))
                host = host.substring(host.indexOf(".") + 1);
            return host;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkIsGreasyWhite(String currenturl) {
        try {
            // True when currenturl contains any jswhite entry; a null URL, bean or list falls into
            // the empty catch and returns false.
            ArrayList<String> whitevideo = AppAllUseUtil.getInstance().getSettleBean().getJswhite();
            for (String subitem : whitevideo) {
                if (currenturl.contains(subitem)) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}

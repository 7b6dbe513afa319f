/*
 * Static, stateless string helpers that classify URLs and take them apart for a browser. Three
 * predicates match a URL by substring against lists read from BrowserConfig settings. Most
 * extractors parse with java.net.URL and return a fixed fallback when parsing throws. Others strip
 * schemes by plain text replacement. getIconUrl combines host and port extraction with special
 * hosts for built-in pages to build an icon-service address. The remaining predicates recognise
 * blank pages and supported schemes.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    /**
     * Any exception, such as a null url or a missing settings list, is swallowed and yields false.
     * A match is any list entry found anywhere in the url.
     */
    public static boolean isJsWhite(String url) {
        try {
            ArrayList<String> iphoneflag = BrowserConfig.getInstance().getSettleBean().getJswhite();
            for (String str : iphoneflag) {
                if (url.contains(str))
                    return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * An empty url returns false before the settings are read.
     */
    public static boolean isWhiteVideo(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                ArrayList<String> allows = BrowserConfig.getInstance().getSettleBean().getWhitevideo();
                for (int i = 0; i < allows.size(); i++) {
                    if (url.contains(allows.get(i)))
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNoPlugPage(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                ArrayList<String> allows = BrowserConfig.getInstance().getSettleBean().getNoplugpage();
                for (int i = 0; i < allows.size(); i++) {
                    if (url.contains(allows.get(i)))
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getHostName(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            return url.substring(0, url.indexOf('/'));
        }
        return url;
    }

    public static String getSchemeAndHost(String url) {
        String scheme = "https://";
        if (url.startsWith("http://")) {
            scheme = "http://";
        }
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            return scheme + url.substring(0, url.indexOf('/'));
        }
        return scheme + url;
    }

    public static String getHost2(String url) {
        try {
            // Only strings starting with "http" are parsed. Anything else, and any parse failure,
            // gives "".
            if (!url.startsWith("http"))
                return "";
            URL myURL = new URL(url);
            return myURL.getHost();
        } catch (Exception e) {

        }
        return "";
    }


    /**
     * 获取包含主机名和路径的字符串
     */
    public static String getHostAndPath(String url) {
        try {
            // When parsing fails, the input comes back unchanged.
            URL parsedUrl = new URL(url);
            return parsedUrl.getHost() + parsedUrl.getPath();
        } catch (Exception e) {

        }
        return url;
    }

    public static String getHostWithPort(String url) {
        try {
            URL myURL = new URL(url);
            String host = myURL.getHost();
            int port = myURL.getPort();
            if (port > 0)
                return host + ":" + port;
            return host;
        } catch (Exception e) {
            try {
                // The retry with an https prefix lets a bare "a.com:81" parse.
                URL myURL = new URL("https://" + url);
                String host = myURL.getHost();
                int port = myURL.getPort();
                if (port > 0)
                    return host + ":" + port;
                return host;
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getFaviconUrl(String url) throws MalformedURLException {
        URL myURL = new URL(url);
        String host = myURL.getHost();

        // The result always uses http, whatever the input scheme. A malformed url throws to the
        // caller.
        return "http://" + host + "/favicon.ico";
    }

    public static String getIconUrl(String url) {
        String icon;
        try {
            String host = getHost2(url);
            if (url.startsWith("chrome://")) {
                if (url.contains("://bookmarks")) {
                    host = "bookmarks2.browser.example";
                } else if (url.contains("://download")) {
                    host = "download.browser.example";
                } else if (url.contains("://history")) {
                    host = "history.browser.example";
                }
            } else {
                if (url.contains("://bookmarks")) {
                    host = "bookmarks.browser.example";
                } else if (url.contains("://download")) {
                    host = "download.browser.example";
                } else if (url.contains("://history")) {
                    host = "history.browser.example";
                }
            }
            // If parsing fails, protocol stays null and the icon base keeps http.
            String protocol = null;
            try {
                URL myURL = new URL(url);
                protocol = myURL.getProtocol();
                int port = myURL.getPort();
                if (port != -1)
                    host = host + ":" + port;
            } catch (Exception e2) {
            }
            icon = String.format("http://%s", host);
            if (TextUtils.equals(protocol, "https")) {
                icon = icon.replace("http://", "https://");
            }
            // Base64.DEFAULT appends a newline, which the trim below removes.
            icon = "https://icon.iconservice.example/iconv2.php?base=" + Base64.encodeToString(icon.getBytes(), Base64.DEFAULT);
            return icon.trim();
        } catch (Exception e) {
        }
        // This is reached only when something above throws.
        return "http://icon.browser.example/get.php?url=" + url;
    }


    public static String getFileName(String url) {
        String path = "";
        try {
            URL myURL = new URL(url);
            path = myURL.getPath();
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.contains("/")) {
                path = path.substring(path.lastIndexOf("/") + 1);
            }
            if (!TextUtils.isEmpty(path))
                return path;
        } catch (Exception e) {

        }
        return url;
    }

    public static String getQueryParam(String url, String paramName) {
        try {
            String query = new URL(url).getQuery();

            if (query == null || query.isEmpty()) {
                return null;
            }

            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // A limit of 2 keeps any '=' inside the value. A pair without '=' gets the value
                // "". The first matching key wins, and its decoded value is trimmed. A missing
                // query or key gives null.
                String[] keyValue = pair.split("=", 2);
                String key = URLDecoder.decode(keyValue[0], "UTF-8");
                String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
                if (key.equals(paramName)) {
                    return value.trim();
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getOrigin(String source) {
        try {
            URL url = new URL(source);
            return url.getProtocol() + "://" + url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 主域名
     */
    public static String getRootDomain(String reference_url) {
        String host = null;
        try {
            URL myURL = new URL(reference_url);
            host = myURL.getHost();
            // IP hosts are returned whole, because dropping labels would break them.
            if (isIpAddress(host)) {
                return host;
            }
        } catch (Exception e) {
        }

        // If parsing failed, host is null and indexOf throws, which is caught and yields "". Each
        // step drops the first label while two or more dots remain, so "a.b.example.com" gives
        // "b.example.com" and then "example.com".
        try {
            if (host.indexOf(".") != host.lastIndexOf(".")) {
                host = host.substring(host.indexOf(".") + 1);
            }
            if (host.indexOf(".") != host.lastIndexOf(".")) {
                host = host.substring(host.indexOf(".") + 1);
            }

            return host;
        } catch (Exception e) {

        }
        return "";
    }


    public static boolean isBlankPage(String url) {
        return TextUtils.equals(url, "about:blank")
                || TextUtils.equals(url, "file:///android_asset/pages/homepage.html")
                || TextUtils.equals(url, "about:newtab")
                || TextUtils.equals(url, "chrome-native://newtab/")
                || TextUtils.equals(url, "chrome://newtab/");
    }


    public static boolean isIpAddress(String Address) {
        // The first octet must be 1–255 and the others 0–255. find() accepts a match anywhere
        // inside the string.
        if (Address.length() < 7 || Address.length() > 15 || "".equals(Address)) {
            return false;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(Address);
        return mat.find();
    }


    //判断是否支持的url
    public static boolean isSupportedUrl(String url) {
        // An empty or null url is never supported.
        if (TextUtils.isEmpty(url))
            return false;
        return url.equals("file:///android_asset/pages/homepage.html") ||
                url.equals("file:///android_asset/pages/homepage.html") ||
                URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) ||
                URLUtil.isFileUrl(url) ||
                url.startsWith("moz-extension://") ||
                url.startsWith("yj-extension://") ||
                url.startsWith("chrome-extension") ||
                url.startsWith("view-source:") ||
                URLUtil.isAboutUrl(url) ||
                URLUtil.isAssetUrl(url) ||
                URLUtil.isDataUrl(url) ||
                URLUtil.isContentUrl(url) ||
                url.startsWith("yjsearch://go?q=");
    }

    /**
     * Host only, parsed with URL, so the port is dropped and non-http input gives "".
     */
    public static String getHost(String url) {
        return getHost2(url);
    }

    /**
     * Text-stripped, so the port is kept and non-URL input is returned as is.
     */
    public static String getDomain(String url) {
        return getHostName(url);
    }

    public static boolean isHomeUrl(String url) {
        return isBlankPage(url);
    }

    public static boolean isHttpOrHttpsUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}

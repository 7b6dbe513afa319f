/*
 * Bridges extension cookie calls onto the WebView CookieManager. handle takes the operation from
 * parts[1] and a details object from args[0]. get and getAll read the cookie header for a URL and
 * turn its pairs into cookie objects. set and remove write an attribute string and answer from the
 * CookieManager callback, after handle has returned. Since the header carries only names and
 * values, returned cookies take their domain and path from the URL and get fixed flags. Every
 * cookie carries storeId "0", the single store that getAllCookieStores reports.
 */
package app.extension.bridge;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookiesApi implements ExtensionApi {

    private Context context;

    public CookiesApi(Context context) {
        this.context = context;
    }

    /**
     * Builds a cookie string for CookieManager from the cookie details.
     */
    private String toCookieString(JSONObject details) {
        // Builds "name=value" followed by each attribute present in details; a missing name or
        // value becomes empty text. Example: name "a", value "b", path "/", secure true gives
        // "a=b; Path=/; Secure".
        StringBuilder cookie = new StringBuilder();
        
        cookie.append(details.optString("name", ""));
        cookie.append("=");
        cookie.append(details.optString("value", ""));
        
        if (details.has("domain")) {
            cookie.append("; Domain=");
            cookie.append(details.optString("domain"));
        }
        
        if (details.has("path")) {
            cookie.append("; Path=");
            cookie.append(details.optString("path"));
        }
        
        // Secure
        if (details.optBoolean("secure", false)) {
            cookie.append("; Secure");
        }
        
        // HttpOnly
        if (details.optBoolean("httpOnly", false)) {
            cookie.append("; HttpOnly");
        }
        
        // expirationDate is in seconds
        if (details.has("expirationDate")) {
            // The seconds value may be fractional and is truncated before scaling to milliseconds:
            // 90.7 becomes 90 seconds, then 90000 ms.
            long expirationDate = (long)details.optDouble("expirationDate");
            Date date = new Date(expirationDate * 1000L);
            // The US locale keeps day and month names in English whatever the device locale, and
            // the GMT zone keeps the time matching the literal 'GMT' suffix instead of shifting to
            // local time.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            cookie.append("; Expires=");
            cookie.append(sdf.format(date));
        }
        
        return cookie.toString();
    }

    /**
     * Creates a cookie object for the given URL, name and value.
     */
    private JSONObject buildCookie(String url, String name, String value) {
        // Header pairs carry no attributes, so every cookie built here is reported as a
        // non-secure, non-httpOnly session cookie.
        JSONObject cookie = new JSONObject();
        try {
            cookie.put("name", name);
            cookie.put("value", value);
            
            // Domain and path come from the URL
            try {
                // A malformed URL falls back to an empty domain and path "/"; a well-formed URL
                // with no path gives an empty path from getPath.
                java.net.URL parsedUrl = new java.net.URL(url);
                cookie.put("domain", parsedUrl.getHost());
                cookie.put("path", parsedUrl.getPath());
            } catch (Exception e) {
                cookie.put("domain", "");
                cookie.put("path", "/");
            }
            
            cookie.put("secure", false);
            cookie.put("httpOnly", false);
            cookie.put("hostOnly", false);
            cookie.put("session", true);
            cookie.put("storeId", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookie;
    }

    /**
     * Parses a cookie header into cookie objects, optionally filtered by name.
     */
    private JSONArray parseCookies(String url, JSONObject filter, String cookieStr) {
        // Splits the header on ";" and keeps pairs whose "=" is not the first character; the value
        // is everything after the first "=". Example: "a=1; b=x=y; flag" yields a with "1" and b
        // with "x=y", and flag is skipped.
        JSONArray cookies = new JSONArray();
        if (cookieStr == null || cookieStr.isEmpty()) {
            return cookies;
        }
        
        String nameFilter = null;
        if (filter != null) {
            // The null default means an absent name gives no filter; an empty name also lets every
            // cookie through below.
            nameFilter = filter.optString("name", null);
        }
        
        String[] cookiePairs = cookieStr.split(";");
        for (String pair : cookiePairs) {
            pair = pair.trim();
            int eqIndex = pair.indexOf("=");
            if (eqIndex > 0) {
                String name = pair.substring(0, eqIndex);
                String value = pair.substring(eqIndex + 1);
                
                if (nameFilter == null || nameFilter.isEmpty() || name.equals(nameFilter)) {
                    JSONObject cookie = buildCookie(url, name, value);
                    cookies.put(cookie);
                }
            }
        }
        
        return cookies;
    }

    /**
     * Finds the named cookie in a cookie header.
     */
    private JSONObject findCookie(String url, String name, String cookieStr) {
        // Uses the same splitting as parseCookies and returns the first pair whose name matches
        // exactly and case-sensitively. Returns null when nothing matches or when the header is
        // null or empty.
        if (cookieStr == null || cookieStr.isEmpty()) {
            return null;
        }
        
        String[] cookiePairs = cookieStr.split(";");
        for (String pair : cookiePairs) {
            pair = pair.trim();
            int eqIndex = pair.indexOf("=");
            if (eqIndex > 0) {
                String cookieName = pair.substring(0, eqIndex);
                String value = pair.substring(eqIndex + 1);
                
                if (cookieName.equals(name)) {
                    return buildCookie(url, cookieName, value);
                }
            }
        }
        
        return null;
    }

    @Override
    public void handle(String[] parts, JSONArray args, String tabKey, ApiCallback callback) {
        // parts[1] names the operation; a shorter parts array gets a null response.
        if (parts.length < 2) {
            callback.respond(null);
            return;
        }

        String method = parts[1];
        JSONObject details = args.optJSONObject(0);

        // Only getAllCookieStores works without a details object.
        if (details == null && !method.equals("getAllCookieStores")) {
            callback.respond(null);
            return;
        }

        // get(details) -> cookie
        if ("get".equals(method)) {
            String url = details.optString("url");
            String name = details.optString("name");
            
            // optString returns "" for a missing key, so the isEmpty checks also catch absent
            // fields.
            if (url == null || url.isEmpty() || name == null || name.isEmpty()) {
                callback.respond(null);
                return;
            }
            
            // getCookie gives the "name=value; ..." header for the URL, or null when there are
            // none; findCookie turns null into a null response.
            String cookieStr = CookieManager.getInstance().getCookie(url);
            JSONObject cookie = findCookie(url, name, cookieStr);
            callback.respond(cookie);
            return;
        }

        // getAll(details) -> cookies
        if ("getAll".equals(method)) {
            String url = details.optString("url");
            
            if (url == null || url.isEmpty()) {
                callback.respond(new JSONArray());
                return;
            }
            
            String cookieStr = CookieManager.getInstance().getCookie(url);
            JSONArray cookies = parseCookies(url, details, cookieStr);
            callback.respond(cookies);
            return;
        }

        // set(details) -> cookie
        if ("set".equals(method)) {
            String url = details.optString("url");
            String name = details.optString("name");
            String value = details.optString("value");
            
            if (url == null || url.isEmpty()) {
                callback.respond(null);
                return;
            }
            
            // The stored string carries the domain, path, flags and expiry from details, not only
            // the name and value.
            String cookieValue = toCookieString(details);
            
            CookieManager.getInstance().setCookie(url, cookieValue, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean success) {
                    // The response echoes the request details instead of reading the cookie back,
                    // defaulting to an empty domain, path "/" and false flags. A null or false
                    // success gives a null response.
                    if (success != null && success) {
                        try {
                            JSONObject cookie = new JSONObject();
                            cookie.put("name", name != null ? name : "");
                            cookie.put("value", value != null ? value : "");
                            cookie.put("domain", details.optString("domain", ""));
                            cookie.put("path", details.optString("path", "/"));
                            cookie.put("secure", details.optBoolean("secure", false));
                            cookie.put("httpOnly", details.optBoolean("httpOnly", false));
                            cookie.put("storeId", "0");
                            
                            // expirationDate is passed back in seconds as received, without the
                            // truncation that toCookieString applies.
                            if (details.has("expirationDate")) {
                                cookie.put("expirationDate", details.getDouble("expirationDate"));
                            }
                            
                            callback.respond(cookie);
                        } catch (Exception e) {
                            callback.respond(null);
                        }
                    } else {
                        callback.respond(null);
                    }
                }
            });
            return;
        }

        // remove(details) -> (url, name, storeId)
        if ("remove".equals(method)) {
            String url = details.optString("url");
            String name = details.optString("name");
            
            if (url == null || url.isEmpty() || name == null || name.isEmpty()) {
                callback.respond(null);
                return;
            }
            
            // Removes the cookie by expiring it
            String expireCookie = name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
            // Only the name and the expiry are sent, with no Domain or Path. On success the
            // response carries url, name and storeId "0"; otherwise it is null.
            CookieManager.getInstance().setCookie(url, expireCookie, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if (value != null && value) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("url", url);
                            result.put("name", name);
                            result.put("storeId", "0");
                            callback.respond(result);
                        } catch (Exception e) {
                            callback.respond(null);
                        }
                    } else {
                        callback.respond(null);
                    }
                }
            });
            return;
        }

        // getAllCookieStores() -> cookie stores
        if ("getAllCookieStores".equals(method)) {
            // One fixed store with id "0" and an empty tabIds array, matching the storeId on every
            // cookie returned above.
            JSONArray stores = new JSONArray();
            try {
                JSONObject store = new JSONObject();
                store.put("id", "0");
                JSONArray tabIds = new JSONArray();
                store.put("tabIds", tabIds);
                stores.put(store);
            } catch (Exception e) {
                // ignore
            }
            callback.respond(stores);
            return;
        }
        
        // Unknown operations get a null response.
        callback.respond(null);
    }
}

// Stand-in for the cookie-store library (package cookies) the app keeps its server cookies in, which
// no registry serves: keeps them in the WebView's CookieManager.
package cookies;

import android.webkit.CookieManager;

public class CookieStore {
    private static final CookieStore INSTANCE = new CookieStore();

    public static CookieStore getInstance() {
        return INSTANCE;
    }

    public void add(String host, String cookie) {
        CookieManager.getInstance().setCookie(host, cookie);
    }

    public void save() {
        CookieManager.getInstance().flush();
    }
}

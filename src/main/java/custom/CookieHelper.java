/*
 * Keeps one lazily created instance and passes cookie flush, removal and setting straight to the
 * platform CookieManager, with no state of its own beyond that instance.
 */
package custom;

import android.webkit.CookieManager;

public class CookieHelper {
    private static CookieHelper instance;
    
    public static CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper();
        }
        return instance;
    }
    
    public void flush2() {
        CookieManager.getInstance().flush();
    }
    
    public void clearCookies(Object callback) {
        CookieManager.getInstance().removeAllCookies(null);
    }
    
    public void setCookie2(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }
}

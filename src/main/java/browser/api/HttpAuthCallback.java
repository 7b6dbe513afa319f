package browser.api;

/**
 * Callback for HTTP authentication requests keyed by host and realm.
 */
public interface HttpAuthCallback {
    void handlePermission(String host, String realm);

    boolean isGranted();
}

package browser.api;

/**
 * Answers a permission request for an origin.
 */
public interface HttpAuthHandler2 {
    void onOriginPermission(String newOrigin, boolean allow, boolean retain);
}

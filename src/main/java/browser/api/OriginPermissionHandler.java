/*
 * Receives one origin's permission decision and whether it should be retained.
 */
package browser.api;

public interface OriginPermissionHandler {
    void onOriginPermission(String newOrigin, boolean allow, boolean retain);
}

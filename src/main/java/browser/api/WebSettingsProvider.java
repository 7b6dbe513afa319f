/*
 * Gives access to a page view's user-agent mode, touch flag, URL, key, video wrapper and stored
 * HTTP auth credentials, and takes a callback for over-scroll events.
 */
package browser.api;

public interface WebSettingsProvider {
    interface OverScrollCallback {
        /**
         * Gets the scroll start and end, the limits, the current positions and whether a touch
         * caused it.
         */
        boolean onOverScroll(int sx, int sy, int ex, int ey, int maxX, int maxY, int cx, int cy, boolean isTouch);
    }

    boolean isSingleUa();

    boolean isTrueouchByUser();

    String getUrl();


    void setOverScrollByCallBack(OverScrollCallback overScrollByCallBack);

    String getWebkey();

    VideoViewWrapper getVideoview();

    String[] getHttpAuthUsernamePassword(String host, String realm);
}

package browser;

/**
 * A web view that reports its over-scrolls to a callback.
 */
public interface ExtendedWebView {
    void setOverScrollByCallBack(OverScrollCallBack overScrollCallBack);

    /**
     * Whether this view keeps its own user agent instead of the one set for all tabs.
     */
    boolean isSingleUa();

    /**
     * Whether the current navigation was started by the user touching the page.
     */
    boolean isTrueouchByUser();

    interface OverScrollCallBack {
        void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }
}

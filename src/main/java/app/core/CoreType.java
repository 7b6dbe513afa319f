package app.core;

/**
 * The engines a tab's page can be shown with; each maps to the integer state stored as the tab's
 * core tag (-1 stays free: it means "the default core" to TabManagerImpl.createTab).
 */
public enum CoreType {
    X5WEBVIEW(0),
    SYSWEBVIEW(1),
    GECKOVIEW(2),
    CHROMEVIEW(3),
    UCWEBVIEW(4),
    YJSEARCHVIEW(5),
    HOMEVIEW(6);

    private int mState = 0;

    CoreType(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}

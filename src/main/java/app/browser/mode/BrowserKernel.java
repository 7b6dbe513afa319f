/*
 * Browser kernel options, each with a fixed integer code from 0 to 4 returned by getState.
 */
package app.browser.mode;

public enum BrowserKernel {
    OLD(0),
    NEWMIMICRY(1),
    QUARK(2),
    CHROME(3),
    VIA(4);

    private int mState = 0;

    BrowserKernel(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}

/*
 * Layout options; FLAT has code 0 though declared second, so codes differ from ordinals.
 */
package app.browser.mode;

public enum LayoutMode {
    NEWMIMICRY(1),
    FLAT(0);

    private int mState = 0;

    LayoutMode(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}

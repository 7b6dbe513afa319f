/*
 * User-agent modes with fixed codes; the codes are not contiguous (CUSTOM is 999), so getState and
 * ordinal differ.
 */
package app.browser.mode;

public enum UaMimicryMode {
    NEWMIMICRY(1),
    OLD(0),
    LINE(2),
    DINARY(3),
    SMALL(4),
    NEORDER(5),
    OLDORDER(6),
    V8NEWBOTTOM(8),
    CUSTOM(999); //自定义

    private int mState = 0;

    UaMimicryMode(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}

package app.util;

/**
 * Ids for the custom-action keys "CUTOMBOTTOM_<type>_<num>": the type names the control (a bottom
 * key, the floating ball, the gesture ball, the home page) and the num names the gesture on it.
 * The settings screens save under the same ids the controls read, so the KEY_*, SWIPE_* and slide*
 * names are the same values as the controls' own names.
 */
public class ActionType {

    // Controls. BACK, MENU, NONE, MULTI_WINDOW and HOME keep the ids of the old widget table, so
    // SettleMenu.mapActionId passes them through unchanged.
    public static final int NONE = -2;
    public static final int MULTI_WINDOW = 4;
    public static final int HOME = 9;
    public static final int BACK = 15;
    public static final int MENU = 26;
    public static final int CENTER = 30;
    public static final int WEB_TITLE = 31;
    public static final int NEW_TAB = 32;
    public static final int REFRESH = 33;
    public static final int LEFT_BUTTON = 34;
    public static final int BOTTOM_BALL = 35;
    public static final int GESTURE = 36;
    public static final int tabsAction = 37;
    public static final int homePage = 38;

    // Gestures on a control.
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int LONG_CLICK = 5;

    // The bottom-key settings list the same controls.
    public static final int KEY_BACK = BACK;
    public static final int KEY_MENU = MENU;
    public static final int KEY_CENTER = CENTER;
    public static final int KEY_MULTI = MULTI_WINDOW;
    public static final int KEY_HOME = HOME;

    // The action picker offers the same gestures; the gesture ball is the one control with a
    // down gesture, so it shows "down scroll" in place of long press.
    public static final int DOWN_SCROLL_POS = GESTURE;
    public static final int DOWN_SCROLL = DOWN;
    public static final int LONG_PRESS = LONG_CLICK;
    public static final int SWIPE_LEFT = LEFT;
    public static final int SWIPE_RIGHT = RIGHT;
    public static final int SWIPE_UP = UP;

    // The home page's own gestures; the page fires its down gesture as GESTURE_TYPE/GESTURE_VALUE.
    public static final int slideDown = DOWN;
    public static final int slideUp = UP;
    public static final int GESTURE_TYPE = homePage;
    public static final int GESTURE_VALUE = slideDown;
}

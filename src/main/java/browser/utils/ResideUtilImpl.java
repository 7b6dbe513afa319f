package browser.utils;

import android.view.View;

/**
 * The side menu as HomeActivity sees it, whichever form ResideUtil.getInstance picked: the drawer
 * (ResideOldUtil, ResideOldPadUtil) or the bottom sheet (ResideSimpleUtil).
 */
public interface ResideUtilImpl {

    void showMenu();

    void dismiss();

    boolean isShowing();

    /**
     * The menu's content view; the extension list is built into it while the menu is showing.
     */
    View getMenuView();

    /**
     * Shows or hides the hand (one-handed mode) entry of the menu's function box.
     */
    void setHandleVisible(boolean visible);

    void setNightTheme();

    void setDayTheme();

    void setCallBack(CallBack callBack);

    /**
     * The page actions the menu's entries run (ResideUtil).
     */
    CallBack getResideUtil();

    void destory();

    /**
     * Page actions the menu runs, and the menu's open/close notifications.
     */
    interface CallBack {
        void startAutoScroll(int time);

        void stopAutoScroll();

        void viewSource();

        void toggleCoreMode();

        void reloadPage();

        void sendMessage49();

        void sendMessage50();

        void applyFlag(boolean flag);

        void startScreenCapture();

        void showAutoMenu();

        void changeUserAgent();

        void readAloud();

        void manageSavedInputs();

        void translatePage();

        default void onMenuOpening() {
        }

        default void onMenuOpened() {
        }

        default void onMenuClose() {
        }

        default void notifyChanged() {
        }

        default void onTipClick() {
        }
    }
}

package home;

import android.view.View;

/**
 * Base of the home pages that keep their own inflated root view (web home, QR home). The view is
 * inflated once by the subclass and reused; the hooks below are called by the host as the page is
 * shown, hidden, left or re-themed, and do nothing here.
 */
public class BaseHomeFragment extends HomeFragment {

    /** Bar colour codes read by StatusIconColorTask: 0 and 1 pick light or dark, others the default. */
    public int topBarColor;
    public int bottomBarColor;

    public void attachHomeView() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onLeave() {
    }

    public void onHomeStart() {
    }

    public void onHomeHidden() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onNightModeChanged(boolean nightMode) {
    }

    public void showPreviewImage() {
    }

    public void applyTheme() {
    }

    public void setUserVisible(boolean visibleToUser) {
    }

    public void onResumeWeb() {
    }

    public void onPauseWeb() {
    }

    public boolean canGoBack() {
        return false;
    }

    public void saveHomeSnapshot() {
    }
}

/*
 * Sets the bottom bar icon tint, the bottom bar background, the status bar icon mode and the
 * status bar color for the current page, using night or day defaults. Home pages (HomePageFragment
 * or HomePageFragment2) are read as BaseHomeFragment, and their bottomBarColor and topBarColor
 * codes override the defaults. A code of 0 picks light icons or a non-light status bar, 1 picks
 * black icons or light status bar mode, and any other value falls back to the mode's default.
 * skipStyle turns off the bottom bar part and skipStatusBar turns off the status bar part;
 * statusBarBusy is cleared at the end of either mode.
 */
package browser.ui.activities;

import android.app.Activity;

import app.prefs.BrowserSettings;

import app.util.StatusBarUtils;

import browser.view.HomePageFragment;

import app.home.HomePageFragment2;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import home.HomeFragment;

class StatusIconColorTask implements Runnable {
    StatusIconColorTask(final StatusBarUpdateTask statusBarUpdateTask) {
        this.statusBarTask = statusBarUpdateTask;
    }

    @Override
    public void run() {
        try {
            if (BaseApplication.getAppContext().isNightMode()) {
                // The night default for bottom icons is light, so only a home page code of 1 gives
                // black icons.
                if (!statusBarTask.skipStyle) {
                    try {
                        if (statusBarTask.activity.currentPage instanceof HomePageFragment2
                                || statusBarTask.activity.currentPage instanceof HomePageFragment) {
                            home.BaseHomeFragment currentPage = (home.BaseHomeFragment) (statusBarTask.activity.currentPage);
                            if (currentPage.bottomBarColor == 0) {
                                statusBarTask.bottomView.iconChangetoLight();
                            } else if (currentPage.bottomBarColor == 1) {
                                statusBarTask.bottomView.iconChangetoBlack();
                            } else {
                                statusBarTask.bottomView.iconChangetoLight();
                            }

                        } else {
                            statusBarTask.bottomView.iconChangetoLight();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The background is set only when isV8Bottom is false. HomePageFragment, and
                    // HomePageFragment2 when isMobileHome or isWebHomeToBottom holds, get
                    // background 0; other pages get the SettingsCache theme mode value.
                    if (!statusBarTask.activity.isV8Bottom()) {
                        if (statusBarTask.activity.currentPage instanceof HomePageFragment) {
                            statusBarTask.bottomView.setmBackgroundColor(0);
                        } else if (statusBarTask.activity.currentPage instanceof HomePageFragment2
                                && (((HomePageFragment2) statusBarTask.activity.currentPage).isMobileHome
                                || BrowserSettings.isWebHomeToBottom())) {
                            statusBarTask.bottomView.setmBackgroundColor(0);

                        } else {
                            statusBarTask.bottomView.setmBackgroundColor(SettingsCache.getInstance().getThemeMode());
                        }

                    }

                }
                // The night default for the status bar is setLightMode false, which a topBarColor
                // of 1 switches to true. The bar color is then animated to the theme mode value.
                if (!statusBarTask.skipStatusBar) {
                    if (statusBarTask.activity.currentPage instanceof HomePageFragment2
                            || statusBarTask.activity.currentPage instanceof HomePageFragment) {
                        home.BaseHomeFragment currentPage = (home.BaseHomeFragment) (statusBarTask.activity.currentPage);
                        if (currentPage.topBarColor == 0) {
                            StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, false);
                        } else if (currentPage.topBarColor == 1) {
                            StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, true);
                        } else {
                            StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, false);
                        }
                    } else {
                        StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, false);
                    }
                    statusBarTask.activity.setStatusBarColorAnimated(SettingsCache.getInstance().getThemeMode());
                }
                // Reached only if nothing above threw outside the inner try; the outer catch
                // ignores errors silently, which leaves statusBarBusy as it was.
                statusBarTask.activity.statusBarBusy = false;
            } else {
                // The day default for bottom icons is black, so only a home page code of 0 gives
                // light icons.
                if (!statusBarTask.skipStyle) {
                    try {
                        if (statusBarTask.activity.currentPage instanceof HomePageFragment2
                                || statusBarTask.activity.currentPage instanceof HomePageFragment) {
                            home.BaseHomeFragment currentPage = (home.BaseHomeFragment) (statusBarTask.activity.currentPage);
                            if (currentPage.bottomBarColor == 0) {
                                statusBarTask.bottomView.iconChangetoLight();
                            } else if (currentPage.bottomBarColor == 1) {
                                statusBarTask.bottomView.iconChangetoBlack();
                            } else {
                                statusBarTask.bottomView.iconChangetoBlack();
                            }

                        } else {
                            statusBarTask.bottomView.iconChangetoBlack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Uses the same home page test as night mode, but here the window's navigation
                    // bar color is also set to 0. Other pages get the daygray resource color.
                    if (!statusBarTask.activity.isV8Bottom()) {
                        if (statusBarTask.activity.currentPage instanceof HomePageFragment2
                                &&
                                (((HomePageFragment2) statusBarTask.activity.currentPage).isMobileHome
                                        || BrowserSettings.isWebHomeToBottom())
                        ) {
                            statusBarTask.bottomView.setmBackgroundColor(0);
                            ((Activity) statusBarTask.activity.context).getWindow().setNavigationBarColor(0);
                        } else if (statusBarTask.activity.currentPage instanceof HomePageFragment) {
                            statusBarTask.bottomView.setmBackgroundColor(0);
                            ((Activity) statusBarTask.activity.context).getWindow().setNavigationBarColor(0);
                        } else {
                            statusBarTask.bottomView.setmBackgroundColor(statusBarTask.activity.getResources()
                                    .getColor(R.color.daygray));

                        }
                    }
                }
                // The day default is setLightMode true, which a topBarColor of 0 switches to
                // false. The bar color is then animated to daygray.
                if (!statusBarTask.skipStatusBar) {
                    if (statusBarTask.activity.currentPage instanceof HomePageFragment2
                            || statusBarTask.activity.currentPage instanceof HomePageFragment) {
                        home.BaseHomeFragment currentPage = (home.BaseHomeFragment) (statusBarTask.activity.currentPage);
                        if (currentPage.topBarColor == 0) {
                            StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, false);
                        } else if (currentPage.topBarColor == 1) {
                            StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, true);
                        } else {
                            StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, true);
                        }
                    } else {
                        StatusBarUtils.setLightMode((Activity) statusBarTask.activity.context, true);
                    }
                    statusBarTask.activity.setStatusBarColorAnimated(statusBarTask.activity.getResources().getColor(R.color.daygray));
                }

                statusBarTask.activity.statusBarBusy = false;

            }
        } catch (Exception e) {
        }
    }

    final StatusBarUpdateTask statusBarTask;
}

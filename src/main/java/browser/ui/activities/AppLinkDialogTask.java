/*
 * Shows the app-link prompt as a snackbar with open, cancel and a third action. Each action is
 * handled by its own listener, and each listener reads this task's final fields back through the
 * reference it is given. One run shows the prompt once. If no action is tapped first, the prompt
 * hides itself after five seconds.
 */
package browser.ui.activities;

import android.content.Intent;

import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.R;

import browser.api.BrowserActivity;

class AppLinkDialogTask implements Runnable {
    final HomeActivity activity;
    final String linkText;
    final boolean fromAppLink;
    final BrowserActivity.AppLinkCallback callback;
    final Intent intent;
    final String fallbackUrl;

    AppLinkDialogTask(final HomeActivity activity, final String linkText, final boolean fromAppLink, final BrowserActivity.AppLinkCallback callback, final Intent intent, final String fallbackUrl) {
        this.activity = activity;
        this.linkText = linkText;
        this.fromAppLink = fromAppLink;
        this.callback = callback;
        this.intent = intent;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void run() {
        SnackBarManager manager = SnackBarManager.getInstance();
        // The second text is the current tab title, with _formapplink appended only when
        // fromAppLink is true.
        manager.showWithActions(activity.context,
                this.linkText, activity.webTab.getTitle() + (fromAppLink ? "_formapplink" : ""),
                activity.getResources().getString(R.string.HomeActivity_if_openapp),
                activity.getResources().getString(R.string.open),
                new AppLinkOpenClickListener(this),
                new AppLinkCancelClickListener(this),
                new AppLinkInputClickListener(this));
        // The delay is 5000 ms, measured from when the prompt is shown.
        manager.hideDelayed(5000);
    }
}

/*
 * Clears the saved login message and shows the login-invalid toast; LoginCallback posts it to the
 * UI thread when a cloud call fails.
 */
package browser.ui.activities;

import app.prefs.BookmarkPrefs;

import app.util.ToastUtils;

import com.norvanex.modulemain.R;

class LoginInvalidTask implements Runnable {
    final LoginCallback owner;

    LoginInvalidTask(final LoginCallback u) {
        owner = u;
    }

    @Override
    public void run() {
        BookmarkPrefs.setLoginMsg("");
        ToastUtils.showToastResource(R.string.loginInvalid);
    }
}

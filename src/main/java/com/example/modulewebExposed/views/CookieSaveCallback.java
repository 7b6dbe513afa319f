/*
 * Stores a freshly fetched cookie and its fetch time in preferences, then calls hotnew again on
 * the view reached through the retry runnable's callback.
 */
package com.example.modulewebExposed.views;

import com.example.moduledatabase.prefs.PrefsHelper;
import com.example.moduledatabase.prefs.PrefsStore;
import com.norvanex.modulefunc.utils.CookieFetcher;

class CookieSaveCallback implements CookieFetcher.CookieCallback {
    final HotNewCallback.RetryRunnable retry;

    CookieSaveCallback(final HotNewCallback.RetryRunnable retry){
        this.retry = retry;
    }
    @Override
    public void onCookie(String cookie) {
        PrefsStore.putString("hcookie", cookie);
        PrefsHelper.putLong("hcookietime",System.currentTimeMillis());
        retry.callback.view.hotnew();
    }
}

/*
 * Decides for each incoming intent between two activities in this package that are named by
 * string. It forwards a copy of the original intent, so action, data and extras reach the target
 * unchanged. Only the selector is cleared, and for the main screen the task flags are adjusted.
 */
package com.norvanex.modulemain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import app.prefs.BookmarkPrefs;

/**
 * 外部链接入口：把收到的 intent 转发给自定义标签页或主界面，然后立即 finish。
 */
public class ExternalUrlDispatchActivity extends AppCompatActivity {

    /**
     * Copies the source intent, or uses a bare VIEW intent when it is null, and points it at this
     * activity. The selector is cleared because a set selector is used instead of the explicit
     * class when the target is resolved.
     */
    public static Intent createIntent(Context context, Intent source) {
        Intent forward = source == null ? new Intent(Intent.ACTION_VIEW) : new Intent(source);
        forward.setClass(context, ExternalUrlDispatchActivity.class);
        forward.setSelector(null);
        return forward;
    }

    public static Intent createViewIntent(Context context, String url) {
        Intent forward = new Intent(Intent.ACTION_VIEW);
        // A null or empty URL gives a VIEW intent without data, which isCustomTabIntent rejects,
        // so the main screen opens.
        if (url != null && !url.isEmpty()) {
            forward.setData(Uri.parse(url));
        }
        forward.setClass(context, ExternalUrlDispatchActivity.class);
        return forward;
    }

    private void applyNewTaskFlag(Intent forward) {
        int incomingFlags = forward.getFlags();
        // For example, incoming flags NEW_DOCUMENT|EXCLUDE_FROM_RECENTS leave as
        // NEW_DOCUMENT|NEW_TASK.
        int outgoingFlags = incomingFlags
                & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        forward.setFlags(outgoingFlags | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private boolean isCustomTabIntent(Intent intent) {
        // An intent counts as a custom tab only if all of these hold: it is a VIEW with data, the
        // CUSTOMTAB preference is on (it defaults to true), the caller did not ask for the full
        // browser UI, and a custom tabs session extra is present.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return false;
        }
        if (!BookmarkPrefs.getBoolean("CUSTOMTAB", true)) {
            return false;
        }
        if (CustomTabsIntent.shouldAlwaysUseBrowserUI(intent)) {
            return false;
        }
        return intent.hasExtra(CustomTabsIntent.EXTRA_SESSION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent incoming = getIntent();
        boolean launchCustomTab = isCustomTabIntent(incoming);
        Intent forward = incoming == null ? new Intent() : new Intent(incoming);
        forward.setSelector(null);
        ComponentName target = new ComponentName(
                getPackageName(),
                launchCustomTab
                        ? "browser.ui.activities.CustomTabDemoActivity"
                        : "cn.vellanex.MainActivity");
        forward.setComponent(target);
        // A custom tab keeps the caller's flags untouched.
        if (!launchCustomTab) {
            applyNewTaskFlag(forward);
        }
        startActivity(forward);
        // Finishes at once so this dispatcher never stays in the back stack.
        finish();
    }
}

/*
 * A ProgressBar whose showing is gated by the boolean preference "botmpro": each constructor runs
 * the preference migration before any read, and setVisibility rereads the flag on every call.
 */
package com.norvanex.moduleplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import app.prefs.BookmarkPrefs;

public class BottomProgressBar extends ProgressBar {
    private boolean mBotmpro;

    public BottomProgressBar(Context context) {
        super(context);
        init(context);

    }

    private void init(Context context) {
        BookmarkPrefs.migrateFromPrefs(context);
    }


    @Override
    public void setVisibility(final int v) {
        // Reread on each call with a default of true, so a changed preference takes effect at the
        // next visibility change.
        mBotmpro = BookmarkPrefs.getBoolean("botmpro", true);
        // Only showing is blocked: with the flag false, VISIBLE is ignored, while INVISIBLE and
        // GONE still pass through.
        if (v == View.VISIBLE && !mBotmpro)
            return;
        super.setVisibility(v);
    }

    public BottomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public BottomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BottomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}

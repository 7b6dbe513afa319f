package com.norvanex.moduletheme.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.fragment.app.Fragment;

/**
 * Root layout of the home page. It keeps the home fragment it belongs to; the search list clears
 * it while a finger is down and sets it again on release.
 */
public class HomeRootView extends ConstraintLayout {

    private Fragment home;

    public HomeRootView(Context context) {
        super(context);
    }

    public HomeRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHome(Fragment home) {
        this.home = home;
    }

    public Fragment getHome() {
        return home;
    }
}

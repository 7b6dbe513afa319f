/*
 * Supplies two fixed pages to a ViewPager: a LocalTabsFragment built from the activity, label and
 * bitmap, and an OtherTabsFragment built from the activity. References to both are cached whenever
 * a page is created or reattached, so callers can reach the live pages through the getters, which
 * return null until that page has been instantiated.
 */
package com.norvanex.modulefunc.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.browser.tabs.LocalTabsFragment;
import app.browser.tabs.OtherTabsFragment;

public class ModulePagerAdapter extends FragmentPagerAdapter {

    private final Activity activity;

    private final String label;
    private final Bitmap bitmap;
    private LocalTabsFragment firstFragment;
    private OtherTabsFragment secondFragment;

    public ModulePagerAdapter(FragmentManager fm, Activity acitivty, String label, Bitmap bitmap) {
        super(fm);
        this.activity = acitivty;
        this.label = label;
        this.bitmap = bitmap;
    }

    /**
     * Does not call super, so a page is never detached once created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 防止销毁Fragment，保持加载状态
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from the FragmentManager without calling
        // getItem, so the cached fields are refreshed here as well.
        Object item = super.instantiateItem(container, position);
        if (item instanceof LocalTabsFragment) {
            firstFragment = (LocalTabsFragment) item;
        } else if (item instanceof OtherTabsFragment) {
            secondFragment = (OtherTabsFragment) item;
        }
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                firstFragment = new LocalTabsFragment(activity, label, bitmap);
                return firstFragment;
            case 1:
                secondFragment = new OtherTabsFragment(activity);
                return secondFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    public LocalTabsFragment getFirstFragment() {
        return firstFragment;
    }

    public OtherTabsFragment getSecondFragment() {
        return secondFragment;
    }
}

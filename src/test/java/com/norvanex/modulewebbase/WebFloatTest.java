package com.norvanex.modulewebbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.urls.ApiUrls;
import browser.api.WebTab;
import cn.vellanex.MainActivity;

/**
 * S9: the menu action "window page" (DIFINEDFUC 1) moves the page's tab into the floating window
 * (WebFloat) over other apps, and its close button puts the tab back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFloatTest {
    private MainActivity main;
    private WebTab tab;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/page"));
        ShadowLooper.idleMainLooper();
        tab = main.getTabManager().getCurrentTab();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main);
    }

    @Test
    public void theWindowMenuActionFloatsThePageAndCloseBringsItBack() {
        ViewParent home = ((View) tab).getParent();

        WebFloat window = floatTheTab();
        assertNotNull(window);
        assertTrue(tab.isTinyScreen());
        assertEquals("https://example.org/page", tab.getUrl());

        window.findViewById(R.id.btn_hide).performClick();
        assertFalse(tab.isTinyScreen());
        assertSame(home, ((View) tab).getParent());
    }

    /** After the window is dragged by its tab icon, the home button still opens the home page. */
    @Test
    public void homeWorksAfterTheWindowIsDragged() {
        WebFloat window = floatTheTab();
        View handle = window.findViewById(R.id.iv_tab);

        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 400, 0));
        window.findViewById(R.id.iv_home).performClick();

        assertEquals(ApiUrls.getSolightUrl(), tab.getUrl());
    }

    /** Closing the tab that floats, from the tab list, takes its window away too. */
    @Test
    public void closingTheFloatingTabRemovesItsWindow() {
        WebFloat window = floatTheTab();
        assertTrue(window.isAttachedToWindow());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "" + main.getTabManager().getCurrentIndex()));
        ShadowLooper.idleMainLooper();
        assertFalse(window.isAttachedToWindow());
    }

    /** Without the overlay permission the system screen granting it is asked for, and nothing floats. */
    @Test
    public void withoutOverlayPermissionItsSettingsScreenIsOpened() {
        ShadowSettings.setCanDrawOverlays(false);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "1"));
        ShadowLooper.idleMainLooper();

        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(tab.isTinyScreen());
        assertNull(floatingWindowOf((View) tab));
    }

    /** With the overlay permission granted, the menu's window action; the window the tab then floats in. */
    private WebFloat floatTheTab() {
        ShadowSettings.setCanDrawOverlays(true);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "1"));
        ShadowLooper.idleMainLooper();
        return floatingWindowOf((View) tab);
    }

    private static WebFloat floatingWindowOf(View view) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof WebFloat) return (WebFloat) p;
        }
        return null;
    }
}

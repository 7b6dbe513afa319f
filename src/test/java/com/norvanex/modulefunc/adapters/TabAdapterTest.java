package com.norvanex.modulefunc.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import app.browser.nav.TabManagerImpl;
import browser.api.WebTab;
import browser.ui.activities.HomeActivity;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

/**
 * S4 through the tab switcher's adapter: tapping a card switches to that tab, swiping one away
 * closes it in the tab manager and drops its thumbnail with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabAdapterTest {
    private TabManagerImpl manager;
    private HomeActivity host;
    private final ArrayList<String> destroyed = new ArrayList<>();
    private final ArrayList<HomeActivityEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(HomeActivityEvent event) {
        events.add(event);
    }

    /** A tab that only knows its address and records being destroyed. */
    private WebTab tab(String url) {
        return (WebTab) Proxy.newProxyInstance(WebTab.class.getClassLoader(), new Class<?>[]{WebTab.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "getUrl":
                        case "getTitle":
                        case "toString": return url;
                        case "destroy": destroyed.add(url); return null;
                    }
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
    }

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
        host = Robolectric.buildActivity(HomeActivity.class).get();
        manager = new TabManagerImpl(host);
        host.tabManager = manager;
        manager.tabs.addAll(Arrays.asList(tab("https://a.example/"), tab("https://b.example/"), tab("https://c.example/")));
        manager.switchToTab(1);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void tappingACardSwitchesAndSwipingItAwayClosesTheTab() {
        ArrayList<String> thumbnails = new ArrayList<>(Arrays.asList("revovery", "revovery", "revovery"));
        TabAdapter adapter = new TabAdapter(thumbnails, host, position -> { }, manager.getCurrentIndex());

        Context app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(2).findViewById(R.id.iv_full).performClick();
        assertEquals(HomeActivityEvent.Type.SELECTPAGE, events.get(0).getType());
        assertEquals("2", events.get(0).getMsg());

        WebTab a = manager.getTab(0);
        WebTab c = manager.getTab(2);
        adapter.onItemSwiped(1);

        assertEquals(Arrays.asList(a, c), manager.getTabs());
        assertEquals(Arrays.asList("https://b.example/"), destroyed);
        assertSame(c, manager.getCurrentTab());
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, thumbnails.size());
    }
}

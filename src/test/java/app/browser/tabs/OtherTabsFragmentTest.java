package app.browser.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.utils.PanelUtils;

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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

/**
 * C8: the other devices' tabs page lists each device's tabs, opens one in a new tab, and falls
 * back to the "no other device" placeholder when the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherTabsFragmentTest {
    private AppCompatActivity activity;
    private OtherTabsFragment fragment;
    private final ArrayList<HomeActivityEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(HomeActivityEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        fragment = new OtherTabsFragment(activity);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PanelUtils.destroyInstance(activity);
    }

    private void layout() {
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aRemoteTabOpensInANewTabAndAnEmptyListShowsThePlaceholder() {
        HistoryChildBean tab = new HistoryChildBean(1, "Example", "https://example.com/page", "", 1000L);
        fragment.setData(new ArrayList<>(Collections.singletonList(
                new HistoryGroupBean(Collections.singletonList(tab), "Laptop${pc}"))));
        layout();

        RecyclerView list = fragment.recyclerView;
        assertEquals(View.VISIBLE, list.getVisibility());
        View card = list.getChildAt(0);
        assertEquals("Laptop", ((TextView) card.findViewById(R.id.tv_device_name)).getText().toString());
        ((ViewGroup) card.findViewById(R.id.tabs_container)).getChildAt(0).performClick();

        assertEquals(1, events.size());
        assertEquals(HomeActivityEvent.Type.TOURLADDTAB, events.get(0).getType());
        assertEquals("https://example.com/page", events.get(0).getMsg());

        fragment.setData(new ArrayList<>());
        assertEquals(View.GONE, list.getVisibility());
        TextView intro = fragment.getView().findViewById(R.id.tv_intro);
        assertEquals(View.VISIBLE, ((View) intro.getParent()).getVisibility());
        assertEquals(activity.getString(R.string.no_other_device), intro.getText().toString());
    }
}

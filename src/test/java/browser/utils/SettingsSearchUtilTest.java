package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvanex.modulebase.adapters.SettleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.prefs.BrowserSettings;
import browser.ui.activities.settle.WebSettleActivity;

/** Q4: a keyword typed in the settings search finds the row of a sub-screen and names that screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchUtilTest {

    @Test
    public void keywordFindsCustomTabRowOnWebSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // The search runs inside the settings screen, whose base activity has opened this store.
        BrowserSettings.migrateFromPrefs(context);
        String keyword = "自定义标签页";
        List<SettingsSearchUtil.SearchResultBean> hits = new ArrayList<>();
        for (SettingsSearchUtil.SearchResultBean r : SettingsSearchUtil.collectSearchResults(context)) {
            if (r.bean.getName().contains(keyword)) hits.add(r);
        }
        assertEquals(1, hits.size());
        SettingsSearchUtil.SearchResultBean hit = hits.get(0);
        assertEquals(WebSettleActivity.class, hit.targetActivity);
        assertEquals(506, hit.bean.getPos());
        // Results open the screen rather than toggle in place, and section headers are left out.
        assertEquals(SettleAdapter.ItemType.SELECT, hit.bean.getType());
        assertTrue(hit.bean.getIntro().isEmpty());
    }
}

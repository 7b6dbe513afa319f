package com.norvanex.moduleuser.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norvanex.modulebase.events.HomeHistoryBean;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseManager;
import app.db.BrowserDbHelper;
import app.db.SearchHistoryDao;
import app.prefs.BookmarkPrefs;

/** Q1: searches recorded through the DAO come back as recent searches and as suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        // No engine suggestions (network), no bookmark or history matches mixed in.
        BookmarkPrefs.setBoolean("SEARCHRELAENGINED", false);
        BookmarkPrefs.setBoolean("SEARCHRELATABS", false);
        SearchHistoryManager.getInstance().clearHistory();
    }

    @After
    public void tearDown() {
        SearchHistoryManager.getInstance().clearHistory();
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private List<String> titles(String query) {
        List<String> out = new ArrayList<>();
        SearchHistoryManager.getInstance().querySuggestions(query, (keyword, list, flag) -> {
            for (HomeHistoryBean bean : list) {
                out.add(bean.getTitle());
            }
        });
        return out;
    }

    @Test
    public void recentSearchesAreListedNewestFirstAndMatchedByKeyword() throws Exception {
        SearchHistoryDao.saveSearch("kotlin tips");
        Thread.sleep(5);
        SearchHistoryDao.saveSearch("java streams");

        List<String> recent = titles("");
        assertEquals(2, recent.size());
        assertEquals("java streams", recent.get(0));

        // The cache keeps the list until it is cleared, as recordSearch does before saving.
        SearchHistoryDao.saveSearch("kotlin coroutines");
        assertEquals(2, titles("").size());
        SearchHistoryManager.getInstance().clearHistory();

        List<String> matches = titles("kotlin");
        assertEquals(2, matches.size());
        assertEquals("kotlin coroutines", matches.get(0));
        assertEquals("kotlin tips", matches.get(1));
    }
}

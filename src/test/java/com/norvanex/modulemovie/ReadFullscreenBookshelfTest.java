package com.norvanex.modulemovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

import com.example.moduledatabase.utils.UserPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.BookShelf;
import com.norvanex.modulemovie.ui.activitys.ReadFullscreenActivity;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** N2: the reader's "add to bookshelf" stores the book where the bookshelf reads it. */
@RunWith(RobolectricTestRunner.class)
public class ReadFullscreenBookshelfTest {

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
    }

    @After
    public void tearDown() {
        UserPreferences.putString("bookshelf", "");
    }

    @Test
    public void addingTwiceKeepsOneEntryWithTheLatestPage() throws Exception {
        UserPreferences.putString("bookshelf", "");
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/book/1.html");
        ReadFullscreenActivity activity = Robolectric.buildActivity(ReadFullscreenActivity.class, intent).create().get();

        set(activity, "bookPageUrl", "http://127.0.0.1/book/1.html");
        set(activity, "bookName", "Book One");
        saveAndWait(activity);
        assertTrue((Boolean) call(activity, "isInBookshelf"));

        set(activity, "bookPageUrl", "http://127.0.0.1/book/1/ch2.html");
        saveAndWait(activity);
        ArrayList<BookShelf> shelf = shelf();
        assertEquals(1, shelf.size());
        assertEquals("http://127.0.0.1/book/1/ch2.html", shelf.get(0).getUrl());
        assertEquals("Book One", shelf.get(0).getTitle());
    }

    private static void saveAndWait(ReadFullscreenActivity activity) throws Exception {
        String before = UserPreferences.getString("bookshelf", "");
        call(activity, "saveToBookshelf");
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && TextUtils.equals(before, UserPreferences.getString("bookshelf", ""))) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static ArrayList<BookShelf> shelf() {
        return new Gson().fromJson(UserPreferences.getString("bookshelf", ""),
                new TypeToken<ArrayList<BookShelf>>() { }.getType());
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = ReadFullscreenActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object call(Object o, String name) throws Exception {
        Method m = ReadFullscreenActivity.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }
}

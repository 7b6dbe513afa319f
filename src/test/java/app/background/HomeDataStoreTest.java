package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.norvanex.rainhome.beans.HomeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home sync (H4): the local copy of the home data and the unsent-changes flag. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataStoreTest {

    @Before
    public void setUp() {
        HomeDataStore.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedHomeDataAndPendingFlagSurvive() {
        assertNull(HomeDataStore.loadHomeData());
        assertFalse(HomeDataStore.isPendingSync());

        HomeData data = new HomeData();
        data.setContent("[{\"title\":\"a\"}]");
        data.setBackgroundv2("https://bg/1.png");
        data.setUpdatetime(42L);
        HomeDataStore.save(data);
        HomeDataStore.setPendingSync(true);

        HomeData back = HomeDataStore.load();
        assertEquals("[{\"title\":\"a\"}]", back.getContent());
        assertEquals("https://bg/1.png", back.getBackgroundv2());
        assertEquals(42L, back.getUpdatetime());
        assertTrue(HomeDataStore.isPendingSync());
    }

    @Test
    public void clearedBackgroundLeavesNoPath() {
        HomeDataStore.savePersistedBackground("https://bg/2.png", "/data/bg/2.png");
        assertEquals("/data/bg/2.png", HomeDataStore.getPersistedBackgroundPath());
        HomeDataStore.clearPersistedBackground();
        assertEquals("", HomeDataStore.getPersistedBackgroundUrl());
        assertEquals("", HomeDataStore.getPersistedBackgroundPath());
    }
}

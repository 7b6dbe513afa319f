package app.readaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bifan.txtreaderlib.read.ReadAloudService;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkPrefs;

/**
 * S17 read aloud: the panel splits the page text into sentences and has the read-aloud service
 * speak them one by one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudPanelTest {
    private Activity activity;
    private final List<String> spoken = new ArrayList<>();
    private final List<Integer> repeats = new ArrayList<>();
    private boolean finished;

    private final ReadAloudPanel.PlaybackListener listener = new ReadAloudPanel.PlaybackListener() {
        @Override
        public void onSentence(String sentence, int index) {
            spoken.add(sentence);
            repeats.add(index);
        }

        @Override
        public void finish() {
            finished = true;
        }

        @Override
        public void stop() {
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BookmarkPrefs.migrateFromPrefs(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startReadingSpeaksFirstSentenceThroughService() {
        new ReadAloudPanel(activity).startReading("[\"第一句。第二句\\n...\", \"--\"]", listener);

        assertEquals(1, spoken.size());
        assertEquals("第一句", spoken.get(0));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReadAloudService.class.getName(), intent.getComponent().getClassName());
        assertEquals("第一句", intent.getStringExtra("content"));
    }

    @Test
    public void repeatedTextIsCountedAndEndOfListFinishes() {
        ReadAloudPanel panel = new ReadAloudPanel(activity);
        panel.startReading("[\"hi\", \"hi there\", \"hi\"]", listener);
        panel.playNext();
        panel.playNext();
        assertEquals(2, (int) repeats.get(2));

        panel.playNext();
        assertTrue(finished);
        assertEquals(3, spoken.size());
    }
}

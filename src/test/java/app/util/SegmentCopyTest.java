package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baoyz.bigbang.core.BigBangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.Screens;

/**
 * Segment copy (a search result's long-press menu, ActivityLauncher.startBigBangActivity): the
 * result's text opens split into words; the picked words are copied.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentCopyTest {

    @Test
    public void pickedWordsOfTheResultAreCopied() throws Exception {
        ActivityLauncher.startBigBangActivity(Robolectric.buildActivity(Activity.class).setup().get(), "Hello, world 你好");
        BigBangActivity words = Screens.openStarted();
        List<View> shown = new ArrayList<>();
        collect(words.getWindow().getDecorView(), shown);
        assertEquals("Hello world 你 好 Copy", String.join(" ", shown.stream().map(v -> ((Button) v).getText()).toArray(CharSequence[]::new)));

        shown.get(0).performClick();
        shown.get(1).performClick();
        shown.get(3).performClick();
        shown.get(4).performClick();
        ClipboardManager clipboard = (ClipboardManager) words.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello world好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(words.isFinishing());
    }

    private static void collect(View view, List<View> out) {
        if (view instanceof Button) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

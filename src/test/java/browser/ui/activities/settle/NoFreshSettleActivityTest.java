package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.modulemain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkPrefs;

/**
 * C1: the no-refresh list screen adds a site typed as a link (kept as its host) and deletes it
 * after the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFreshSettleActivityTest {

    private static List<String> rows(NoFreshSettleActivity activity) throws Exception {
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (!activity.adapter.getItem(i).getName().isEmpty()) names.add(activity.adapter.getItem(i).getName());
        }
        return names;
    }

    private static void press(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), button);
        ShadowLooper.idleMainLooper();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = input(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void aSiteIsAddedByItsHostAndDeletedAfterConfirming() throws Exception {
        BookmarkPrefs.setString("NOFRESHLIST", "");
        NoFreshSettleActivity activity = Robolectric.buildActivity(NoFreshSettleActivity.class).setup().get();
        activity.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        input(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("https://news.example.org/today");
        press(activity.getString(R.string.sure));
        assertEquals(List.of("news.example.org"), rows(activity));

        activity.listView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        press(activity.getString(R.string.sure));
        assertEquals(List.of(), rows(activity));
    }
}

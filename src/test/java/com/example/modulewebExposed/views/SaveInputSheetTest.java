package com.example.modulewebExposed.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * B9: the keep-inputs sheet reports the rows the user ticked; nothing is reported while no row is
 * ticked, and an empty input cannot be ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveInputSheetTest {

    @Test
    public void confirmReportsTickedRowsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[][] confirmed = new boolean[1][];
        SaveInputSheet.showSaveInputSheet(activity, Arrays.asList("ann@example.com", "", "s3cret"),
                new boolean[]{false, false, false}, selections -> confirmed[0] = selections);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.rv_inputs);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertTrue(list.getChildCount() >= 3);

        root.findViewById(R.id.tv_confirm).performClick();
        assertNull(confirmed[0]);

        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        root.findViewById(R.id.tv_confirm).performClick();

        assertArrayEquals(new boolean[]{false, false, true}, confirmed[0]);
    }
}

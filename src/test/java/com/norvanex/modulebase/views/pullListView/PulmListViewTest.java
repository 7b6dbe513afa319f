package com.norvanex.modulebase.views.pullListView;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * N1/N6 feed lists: reaching the last row asks once for the next page; an empty page ends paging.
 */
@RunWith(RobolectricTestRunner.class)
public class PulmListViewTest {
    private int loads;

    private void layout(PulmListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void loadsOncePerPageAndStopsAfterEmptyPage() {
        PulmListView list = new PulmListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setOnPullUpLoadMoreListener(() -> loads++);

        layout(list);
        list.requestLayout();
        layout(list);
        assertEquals(1, loads);

        list.onFinishLoading2(false, false);
        list.requestLayout();
        layout(list);
        assertEquals(2, loads);

        list.onFinishLoading2(true, false);
        list.requestLayout();
        layout(list);
        assertEquals(2, loads);
    }
}

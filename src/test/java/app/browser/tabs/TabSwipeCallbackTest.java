package app.browser.tabs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabSwipeCallbackTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int flagsFor(RecyclerView.LayoutManager layoutManager) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(layoutManager);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(context)) { };
        return new TabSwipeCallback().getMovementFlags(list, holder);
    }

    /**
     * Tabs are swiped away across the list and dragged along it; a grid drags every way.
     */
    @Test
    public void swipeGoesAcrossTheListAndDragAlongIt() {
        int vertical = flagsFor(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT), vertical);

        int horizontal = flagsFor(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN), horizontal);

        int grid = flagsFor(new GridLayoutManager(context, 2));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT), grid);
    }
}

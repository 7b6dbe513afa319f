/*
 * Grid layout manager for the menu that keeps a reference to its MenuLoader and logs an
 * IndexOutOfBoundsException raised during layout instead of letting it propagate.
 */
package browser.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class SafeGridLayoutManager extends GridLayoutManager {
    final MenuLoader loader;

    SafeGridLayoutManager(final MenuLoader loader, Context context, int spanCount) {
        super(context, spanCount);
        this.loader = loader;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        try {
            // When the exception is caught, this layout pass is abandoned and the children keep
            // whatever layout the failed pass left.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Turns RecyclerView touch gestures into calls on a single listener: a swipe reports the card's
 * adapter position, and a drag reports the from and to positions. Swiping and dragging stay off
 * until their setters enable them. setListener has to run before any gesture, because both
 * callbacks call the listener directly. Grid cards drag in four directions and swipe sideways; a
 * linear list drags along its axis and swipes across it.
 */
package app.browser.tabs;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 标签页滑动和拖动回调
 */
public class TabSwipeCallback extends ItemTouchHelper.Callback {

    private TabSwipeListener listener;
    private boolean swipeEnabled = false;
    private boolean dragEnabled = false;

    public interface TabSwipeListener {
        void onItemSwiped(int position);
        void onItemMoved(int fromPosition, int toPosition);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        listener.onItemSwiped(position);
    }

    public void setListener(TabSwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The grid check has to come first, because GridLayoutManager extends LinearLayoutManager.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else if (lm instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) lm).getOrientation();
            int dragFlags;
            int swipeFlags;
            switch (orientation) {
                // 0 and 1 match RecyclerView.HORIZONTAL and VERTICAL, so a vertical list drags up
                // and down and swipes left and right.
                case 0:
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                case 1:
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                default:
                    dragFlags = 0;
                    swipeFlags = 0;
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        listener.onItemMoved(fromPosition, toPosition);
        // Returning true tells the helper the move was accepted, whatever the listener did with
        // it.
        return true;
    }
}

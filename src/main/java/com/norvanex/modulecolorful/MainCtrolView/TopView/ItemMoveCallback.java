/*
 * Lets the tab strip be reordered by long-press dragging left or right, passing each move to
 * TopTabAdapter.onItemMove; swiping is turned off.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final TopTabAdapter adapter;

    public ItemMoveCallback(TopTabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging goes left and right; 0 means no swipe directions.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are read at move time; returning true tells ItemTouchHelper the move
        // was applied, so dragging continues from the new slot.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}

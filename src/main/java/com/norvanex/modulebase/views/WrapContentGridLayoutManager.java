package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException a
 * RecyclerView throws when its adapter's data changed without a matching notify call: the
 * failed layout pass is logged and dropped, and the next pass lays out the current data.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentGridLM", "layout dropped", e);
        }
    }
}

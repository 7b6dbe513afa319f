/*
 * GridLayoutManager that lays out children as usual but catches an IndexOutOfBoundsException
 * thrown during layout and prints its stack trace instead of letting it propagate, so that layout
 * pass simply stops early.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearGridManagerWrapper extends GridLayoutManager {
    public LinearGridManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }

    }
}

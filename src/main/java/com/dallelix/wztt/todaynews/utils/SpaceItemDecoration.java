/*
 * Adds bottom offsets to rows through the RecyclerView item-decoration hook, judging which row is
 * last from the adapter given at construction.
 */
package com.dallelix.wztt.todaynews.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of space dp under every row of the adapter except the last one (its footer).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    private RecyclerView.Adapter mAdapter;

    public SpaceItemDecoration(Context context, int space, RecyclerView.Adapter adapter) {
        // Converts dp to pixels, rounded: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        mSpace = (int) (space * context.getResources().getDisplayMetrics().density + 0.5f);
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (a row being removed) gets no gap.
        if (position != RecyclerView.NO_POSITION && position < mAdapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, mSpace);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}

/*
 * GridLayoutManager that catches IndexOutOfBoundsException thrown during child layout, logs it and
 * skips the rest of that layout pass instead of crashing.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.library.Log;

public class SafeGridLayoutManager extends GridLayoutManager {


    public SafeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SafeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; other exceptions still propagate to the
            // caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception itself is not passed to the log, so only this fixed message is
            // recorded.
            Log.e("SafeGridLayoutManager", "IOOBE in RecyclerView");
        }
    }
}

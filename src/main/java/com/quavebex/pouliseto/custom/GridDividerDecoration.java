/*
 * Draws divider lines for a grid RecyclerView in the pass under the children. Each child's span
 * index picks its column, and its adapter position is compared with the first position of the last
 * row. The lines sit inside the cell's own bounds, so no item offsets are reserved.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin lines between the cells of a GridLayoutManager grid: right of every cell but the last
 * column, under every cell but the last row. Nothing is drawn on the outer edges.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int thickness;

    public GridDividerDecoration(Context context) {
        // One density-independent pixel, rounded and never below 1; density 2.75 gives 3 px.
        thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) return;
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int itemCount = state.getItemCount();
        // First position of the last row. For example, 7 items in 3 columns gives 6 - 6 % 3 = 6,
        // so positions 0 to 5 get a bottom line.
        int lastRowStart = itemCount - 1 - (itemCount - 1) % spanCount;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children being removed or animated out have no adapter position, so they get no
            // lines.
            if (position == RecyclerView.NO_POSITION) continue;

            int column = ((GridLayoutManager.LayoutParams) child.getLayoutParams()).getSpanIndex();
            if (column < spanCount - 1) {
                c.drawRect(child.getRight() - thickness, child.getTop(), child.getRight(), child.getBottom(), paint);
            }
            if (position < lastRowStart) {
                c.drawRect(child.getLeft(), child.getBottom() - thickness, child.getRight(), child.getBottom(), paint);
            }
        }
    }
}

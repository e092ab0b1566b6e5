/*
 * Caps a RecyclerView's measured height by rewriting the height spec before the normal measure
 * pass; setMaxHeight stores the cap and requests a new layout.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that never measures taller than the height given to setMaxHeight.
 */
public class MaxSizeRecyclerView extends RecyclerView {
    /**
     * Negative means no cap, and the parent's spec then passes through unchanged.
     */
    private int maxHeight = -1;

    public MaxSizeRecyclerView(Context context) {
        super(context);
    }

    public MaxSizeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxSizeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight >= 0) {
            int height = maxHeight;
            // An unspecified parent gives no size, so the cap alone applies; otherwise the smaller
            // size wins, e.g. cap 300 under exactly 500 gives at most 300.
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED) {
                height = Math.min(height, MeasureSpec.getSize(heightSpec));
            }
            // AT_MOST lets the list measure shorter than the cap when its content is shorter.
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}

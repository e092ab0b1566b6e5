/*
 * ScrollView whose scrolling can be switched off at run time: while disabled it neither intercepts
 * nor handles touch events.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PoulisetoScrollView extends ScrollView {

    /**
     * True by default, so the view scrolls like a plain ScrollView until told otherwise.
     */
    private boolean enableScrolling = true;

    public PoulisetoScrollView(Context context) {
        super(context);
    }

    public PoulisetoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PoulisetoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets children still receive touches while the scroll view itself ignores
        // them.
        return isEnableScrolling() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnableScrolling() && super.onTouchEvent(ev);
    }
}

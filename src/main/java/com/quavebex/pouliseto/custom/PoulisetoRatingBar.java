/*
 * Draws five stars from one shared path, filling each by the score and clipping the partial one.
 * Measuring asks for 20 dp per star. Drawing and touch both use getStarSize, so the stars drawn
 * are the ones a touch maps to.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars filled up to the score (0 to 5, fractions drawn partly filled). With scroll to select
 * on, touching or dragging over the stars sets a whole-star score.
 */
public class PoulisetoRatingBar extends View {
    private static final int STARS = 5;

    private float score = 0f;
    private boolean scrollToSelect = true;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public PoulisetoRatingBar(Context context) {
        this(context, null);
    }

    public PoulisetoRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoulisetoRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyPaint.setColor(0xFFD6D6D6);
        fillPaint.setColor(0xFFFFB300);
    }

    public void setScore(float score) {
        // Clamping to 0..5 also turns taps beyond either end into 0 or 5.
        this.score = Math.max(0f, Math.min(STARS, score));
        invalidate();
    }

    public float getScore() {
        return score;
    }

    public void setScrollToSelect(boolean scrollToSelect) {
        this.scrollToSelect = scrollToSelect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 a star is 40 px, so the wanted width is 200 px plus padding.
        int starSize = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(starSize * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float getStarSize() {
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The largest square that fits five across the padded area. Before layout this is 0, and
        // nothing is drawn or scored.
        return Math.max(0f, Math.min(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getStarSize();
        if (size <= 0) return;

        // A five-pointed star in a size x size box, points alternating between the outer and the
        // inner radius.
        star.reset();
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees starting at -90, so vertex 0 is the top tip. Even vertices are
            // tips and odd ones are inner corners.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? outer : inner;
            float x = outer + (float) (radius * Math.cos(angle));
            float y = outer + (float) (radius * Math.sin(angle));
            if (i == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();

        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * size;
            // Save and restore undo the translate and the clip, so each star starts from the
            // view's own coordinates.
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(star, emptyPaint);
            // Score 3.5 gives fill 1 for stars 0 to 2, 0.5 for star 3 and 0 for star 4.
            float fill = Math.max(0f, Math.min(1f, score - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, size * fill, size);
                canvas.drawPath(star, fillPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollToSelect) {
            return super.onTouchEvent(event);
        }
        float size = getStarSize();
        if (size <= 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With 40 px stars and x 85 past the left padding, ceil(2.125) gives 3. Returning
                // true on down keeps move and up events coming.
                setScore((float) Math.ceil((event.getX() - getPaddingLeft()) / size));
                return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Draws five stars from one Path, rebuilt every frame at the size the view got. Each star is
 * filled by clipping a second, coloured draw of the same path to the share of the mark that falls
 * on it. Touch turns the finger's x into a mark and passes it through setStarMark, so integer mode
 * also rounds touched marks. mStarSize only sets the preferred size; drawing takes the side from
 * the actual bounds.
 */
package com.dorletec.runningman.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a mark from 0 to 5; a star is filled up to the mark, so 3.5 fills half of
 * the fourth. While enabled a touch sets the mark.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mStarPath = new Path();
    /**
     * setStarMark does not clamp this. Drawing limits each star's fill to 0..1, so values outside
     * 0..5 show as empty or full.
     */
    private float mStarMark;
    private boolean mIntegerMark;
    private int mStarSize;//default star side
    private int mSpacing;//space between two stars

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = (int) (18 * density);
        mSpacing = (int) (4 * density);
    }

    /**
     * In integer mode the mark is rounded to a whole star, here and in setStarMark.
     */
    public void setIntegerMark(boolean integerMark) {
        mIntegerMark = integerMark;
        // Applies the stored mark again, so turning integer mode on rounds it at once, e.g. 3.5
        // becomes 4.
        setStarMark(mStarMark);
    }

    public void setStarMark(float mark) {
        mStarMark = mIntegerMark ? Math.round(mark) : mark;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars plus four gaps: at density 2, 5*36 + 4*8 = 212 px wide and 36 high, plus
        // padding.
        int width = STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mSpacing + getPaddingLeft() + getPaddingRight();
        int height = mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Side of one star in the space the view got.
     */
    private float starSide() {
        // The side is the smaller of the width share and the free height, never below 0. For
        // example, 212 px wide with 8 px gaps gives (212-32)/5 = 36.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * mSpacing) / (float) STAR_COUNT;
        return Math.max(0, Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = starSide();
        buildStar(side);
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            // Each star gets its own translated frame, so one path built at the origin serves all
            // five. restore undoes both the translation and the clip.
            canvas.translate(getPaddingLeft() + i * (side + mSpacing), getPaddingTop());
            mPaint.setColor(0xFFDDDDDD);
            canvas.drawPath(mStarPath, mPaint);
            // With mark 3.5, stars 0 to 2 get 1, star 3 gets 0.5 and star 4 gets 0.
            float fill = Math.max(0, Math.min(1, mStarMark - i));
            if (fill > 0) {
                // Clips to the left fraction of the star's square, so the coloured copy covers
                // only that part of the grey one.
                canvas.clipRect(0, 0, side * fill, side);
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStarPath, mPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Five-pointed star inside a side x side square, point up.
     */
    private void buildStar(float side) {
        mStarPath.reset();
        float c = side / 2;
        float outer = side / 2;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart, alternating outer and inner radius, starting at -90
            // degrees so the first point faces straight up.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = c + (float) (r * Math.cos(angle));
            float y = c + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar gets default handling, and its mark stays unchanged.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The mark is the stars left of the finger; in integer mode the touched star counts.
                float mark = (event.getX() - getPaddingLeft()) / (starSide() + mSpacing);
                mark = Math.max(0, Math.min(STAR_COUNT, mark));
                // For example, 2.5 becomes 3 by ceil, and setStarMark's round keeps it 3.
                setStarMark(mIntegerMark ? (float) Math.ceil(mark) : mark);
                return true;
        }
        return true;
    }
}

/*
 * Animates itself without a Handler or animator. Each onDraw advances mAngle by the elapsed time,
 * draws the arc and schedules the next frame. The arc sits in the largest square centred in the
 * padded area. It is inset by half the stroke, so the round caps stay inside the bounds.
 */
package com.dorletec.runningman.widget.swipetoloadlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate wheel: a 270 degree arc turning once a second for as long as it is drawn.
 */
public class ProgressWheel extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private float mAngle;
    private long mLastDrawTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 3dp stroke, e.g. 6 px at density 2.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF999999);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a 30dp wheel
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // The angle advances with the time since the last frame, so a hidden wheel resumes where it was.
        if (mLastDrawTime != 0 && now - mLastDrawTime < 1000) {
            // 360 degrees per 1000 ms: a 16 ms frame adds 5.76 degrees. The modulo keeps the angle
            // below 360.
            mAngle = (mAngle + (now - mLastDrawTime) * 360f / 1000f) % 360f;
        }
        mLastDrawTime = now;

        float half = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The half-stroke inset: with a 6 px stroke and a 60 px square, the arc's rect runs from 3
        // to 57.
        mRect.set(left + half, top + half, left + size - half, top + size - half);
        // Starting at mAngle - 90 puts angle 0 at twelve o'clock, and the arc sweeps 270 degrees
        // clockwise.
        canvas.drawArc(mRect, mAngle - 90, 270, false, mPaint);
        // Next frame; drawing stops by itself once the wheel (or a parent) is hidden.
        postInvalidateOnAnimation();
    }
}

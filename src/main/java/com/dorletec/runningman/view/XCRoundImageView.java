/*
 * Clips the ImageView's normal drawing to a circle. The path is rebuilt every frame, so size
 * changes need no extra bookkeeping.
 */
package com.dorletec.runningman.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the ImageView's drawing clipped to the largest circle centred in the view.
 * Use scaleType centerCrop so the picture fills the circle.
 */
public class XCRoundImageView extends ImageView {
    private Path mClipPath = new Path();

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClipPath.reset();
        // The radius is half the smaller side, e.g. 100 x 80 px gives a 40 px circle centred at
        // (50, 40).
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

/*
 * Shows a list of Tag titles as TextView chips that run left to right and wrap onto new rows.
 * setTags rebuilds the children, then onMeasure measures every chip and runs flow without placing
 * anything to get the total height and the widest row. onLayout runs the same flow with the final
 * inner width to place the chips. Both passes break rows at the same points as long as the widths
 * they get agree. mSpacing separates chips within a row and also separates rows, and mRowsWidth is
 * rewritten by every flow call and read by onMeasure straight after its own call.
 */
package com.dorletec.runningman.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tag chips laid out left to right, wrapping to a new row when a chip no longer fits.
 */
public class TagListView extends ViewGroup {
    private int mSpacing;//chip and row spacing
    /**
     * Width of the widest row from the last flow call, without padding and without the trailing
     * spacing.
     */
    private int mRowsWidth;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rounded to whole pixels by dp: at density 3 this is 6 * 3 + 0.5 = 18.5, truncated to 18
        // px.
        mSpacing = dp(6);
    }

    /**
     * Replaces the shown chips by one TextView per tag.
     *
     * @param colorRes      text colour resource (a selector with state_selected also works)
     * @param backgroundRes chip background drawable
     * @param textSize      chip text size in sp; every caller passes 10, a small chip text
     * @param checkable     whether a tap toggles a chip's selected state; every caller passes
     *                      false, the rating tags are only shown
     */
    public void setTags(List<Tag> tags, int colorRes, int backgroundRes, int textSize, boolean checkable) {
        // Old chips are dropped first, so a second call replaces the chips instead of adding to
        // them, and an empty list leaves none.
        removeAllViews();
        for (Tag tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag.getTitle());
            tv.setTextColor(getResources().getColorStateList(colorRes));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setBackgroundResource(backgroundRes);
            tv.setPadding(dp(8), dp(3), dp(8), dp(3));
            if (checkable) {
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping the selected state is what lets a state_selected colour
                        // selector repaint the chip.
                        v.setSelected(!v.isSelected());
                    }
                });
            }
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unbounded width, x + w can never exceed Integer.MAX_VALUE, so every chip stays
        // on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            // measureChild takes the padding off the parent's specs, so each chip is measured
            // against the inner space.
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int height = flow(maxWidth, false);
        // resolveSize keeps the content size within the spec: under AT_MOST 300, rows 200 wide
        // plus 20 padding give 220, while EXACTLY 300 gives 300.
        setMeasuredDimension(resolveSize(mRowsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width is recomputed from the final bounds, so row breaks follow the size actually
        // given, not the one measured.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the chips row by row; lays them out when layout is true. Returns the rows' height and
     * leaves the widest row's width in mRowsWidth.
     */
    private int flow(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        mRowsWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE chips take neither width nor spacing, so they leave no gap in the row.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test keeps a chip wider than maxWidth alone on its own row instead of
            // opening an empty row before it. Example with maxWidth 100, spacing 10 and chips 40,
            // 40, 40: the first sits at 0 and the second at 50, then 100 + 40 > 100 moves the
            // third to x 0 on the next row.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // Counted before the spacing is added, so the 40, 40 row in the example above is 90
            // wide, not 100.
            mRowsWidth = Math.max(mRowsWidth, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // No spacing is added below the last row, and with no visible chips the result is 0.
        return y + rowHeight;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

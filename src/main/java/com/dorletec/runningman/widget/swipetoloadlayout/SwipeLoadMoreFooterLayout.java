/*
 * An abstract FrameLayout whose three view constructors chain to the three-argument one. It adds
 * no behaviour of its own, so a subclass must supply every SwipeTrigger and SwipeLoadMoreTrigger
 * method the layout calls.
 */
package com.dorletec.runningman.widget.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a load-more footer: SwipeToLoadLayout finds it by id swipe_load_more_footer and drives
 * it through the two trigger interfaces, which the subclass implements.
 */
public abstract class SwipeLoadMoreFooterLayout extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {

    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Runs one status machine shared by touch handling and by setRefreshing and setLoadingMore.
 * DEFAULT becomes a swiping status when a pull starts. A release past the trigger distance, or a
 * start from code, turns it into REFRESHING or LOADING_MORE. It returns to DEFAULT on a short
 * release or when the caller ends the work. Every position change goes through moveTo, which
 * stores mOffset, informs the active trigger, sets header and footer visibility and lays the
 * children out again without animation.
 */
package com.dorletec.runningman.widget.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dorletec.runningman.R;

/**
 * Pull-down refresh and pull-up load-more around one scrolling child.
 * Children by id: swipe_target (the list, required), swipe_refresh_header (optional, above the
 * target) and swipe_load_more_footer (optional, below the target, e.g. SwipeLoadMoreFooterView).
 * Header and footer are told about the swipe through SwipeTrigger / SwipeRefreshTrigger /
 * SwipeLoadMoreTrigger when they implement them. The target moves with the finger by half the
 * pull; y given to onMove is that offset, negative while the footer is pulled up.
 */
public class SwipeToLoadLayout extends ViewGroup {
    /**
     * Only one status holds at a time, so a refresh and a load-more can never overlap.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 3;
    private static final int STATUS_LOADING_MORE = 4;
    /**
     * The target moves half the finger distance: a 200 px drag moves it 100 px.
     */
    private static final float DRAG_RATIO = 0.5f;

    /**
     * Used for a header or footer that does not implement SwipeTrigger, or is missing.
     */
    private static final SwipeTrigger NO_TRIGGER = new SwipeTrigger() {
        @Override
        public void onMove(int y, boolean isComplete, boolean automatic) {
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onReset() {
        }
    };

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private SwipeTrigger mHeaderTrigger = NO_TRIGGER;
    private SwipeTrigger mFooterTrigger = NO_TRIGGER;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * Both are on by default. Turning one off blocks new pulls and starts from code, but
     * setRefreshing(false) or setLoadingMore(false) still ends work already running.
     */
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private int mStatus = STATUS_DEFAULT;
    /**
     * Offset of the target: > 0 pulled down (header shows), < 0 pulled up (footer shows).
     */
    private int mOffset;
    private float mDownY;
    /**
     * The minimum finger travel before a move counts as a pull.
     */
    private int mTouchSlop;
    /**
     * Pull needed to trigger when there is no header or footer to measure.
     */
    private int mDefaultDistance;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp: at density 2, 120 px.
        mDefaultDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderView = findViewById(R.id.swipe_refresh_header);
        mTargetView = findViewById(R.id.swipe_target);
        mFooterView = findViewById(R.id.swipe_load_more_footer);
        // Triggers are taken by type once, after inflation. The refresh and load-more callbacks
        // are checked separately, on the views, in startWorking.
        if (mHeaderView instanceof SwipeTrigger) {
            mHeaderTrigger = (SwipeTrigger) mHeaderView;
        }
        if (mFooterView instanceof SwipeTrigger) {
            mFooterTrigger = (SwipeTrigger) mFooterView;
        }
        // Header and footer show only while pulled or working.
        if (mHeaderView != null) {
            mHeaderView.setVisibility(INVISIBLE);
        }
        if (mFooterView != null) {
            mFooterView.setVisibility(INVISIBLE);
        }
    }

    public void setRefreshEnabled(boolean enable) {
        mRefreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        mLoadMoreEnabled = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * true starts a refresh as if pulled (the listener is called); false ends a running refresh
     * and puts the header back. Nothing happens when there is nothing to start or end.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Ignored while any pull or work is active, or while refresh is off. The status is set
            // to swiping first because startWorking picks refresh or load-more from it.
            if (mStatus == STATUS_DEFAULT && mRefreshEnabled) {
                mStatus = STATUS_SWIPING_TO_REFRESH;
                mHeaderTrigger.onPrepare();
                startWorking();
            }
        } else if (mStatus == STATUS_REFRESHING) {
            // Only a running refresh is ended; false during a load-more leaves that alone.
            finishWorking();
        }
    }

    /**
     * Same as setRefreshing, for the footer and load-more.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (mStatus == STATUS_DEFAULT && mLoadMoreEnabled) {
                mStatus = STATUS_SWIPING_TO_LOAD_MORE;
                mFooterTrigger.onPrepare();
                startWorking();
            }
        } else if (mStatus == STATUS_LOADING_MORE) {
            finishWorking();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the size its parent offers, regardless of its children.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mTargetView != null) {
            // The target gets exactly the padded area, so it fills the layout at rest. Header and
            // footer keep their own measured heights.
            mTargetView.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Target shifted by mOffset, header right above it, footer right below it.
     */
    private void layoutChildren() {
        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        // Both edges shift by mOffset, which moves the target without resizing it. With mOffset
        // 120 and a 1000 px layout, the target spans 120 to 1120, and a 120 px header sits at 0 to
        // 120.
        int top = getPaddingTop() + mOffset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + mOffset;
        if (mTargetView != null) {
            mTargetView.layout(left, top, right, bottom);
        }
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), right, top);
        }
        if (mFooterView != null) {
            mFooterView.layout(left, bottom, right, bottom + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every later dy is measured from here, so the slop counts toward the pull
                // distance.
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking over the gesture here cancels it for the list.
                return startSwipe(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the touch, e.g. an empty list.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // max and min keep the target from crossing rest the other way. Pulling down 300
                // px and then back to -50 px leaves the offset at 0, not -25.
                float dy = ev.getY() - mDownY;
                if (mStatus == STATUS_SWIPING_TO_REFRESH) {
                    moveTo((int) Math.max(0, dy * DRAG_RATIO), false, false);
                } else if (mStatus == STATUS_SWIPING_TO_LOAD_MORE) {
                    moveTo((int) Math.min(0, dy * DRAG_RATIO), false, false);
                } else {
                    // When no child took the touch, the pull starts here on a move instead of in
                    // onInterceptTouchEvent.
                    startSwipe(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStatus == STATUS_SWIPING_TO_REFRESH || mStatus == STATUS_SWIPING_TO_LOAD_MORE) {
                    // onRelease fires whether or not the pull was long enough.
                    currentTrigger().onRelease();
                    // Pulled far enough: start; otherwise back to rest.
                    if (Math.abs(mOffset) >= triggerDistance()) {
                        startWorking();
                    } else {
                        // moveTo and onReset run before the status goes back to DEFAULT, because
                        // both pick their trigger from the current status.
                        moveTo(0, true, true);
                        currentTrigger().onReset();
                        mStatus = STATUS_DEFAULT;
                    }
                }
                // Up and cancel are consumed even when no pull was active.
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts a pull when the finger moved past the slop towards an edge the list can't scroll
     * past: down at the top refreshes, up at the bottom loads more.
     */
    private boolean startSwipe(float dy) {
        // Only one pull at a time. Without a target there is no list to check for scrolling.
        if (mStatus != STATUS_DEFAULT || mTargetView == null) {
            return false;
        }
        // canScrollVertically(-1) false means the list is at its top. With a 16 px slop, a 10 px
        // move down starts nothing.
        if (dy > mTouchSlop && mRefreshEnabled && !mTargetView.canScrollVertically(-1)) {
            mStatus = STATUS_SWIPING_TO_REFRESH;
            mHeaderTrigger.onPrepare();
            return true;
        }
        // canScrollVertically(1) false means the list is at its bottom.
        if (dy < -mTouchSlop && mLoadMoreEnabled && !mTargetView.canScrollVertically(1)) {
            mStatus = STATUS_SWIPING_TO_LOAD_MORE;
            mFooterTrigger.onPrepare();
            return true;
        }
        return false;
    }

    /**
     * From a swiping status: holds the header or footer fully shown, tells it and the listener.
     */
    private void startWorking() {
        // Any status other than SWIPING_TO_REFRESH is treated as load-more, so every caller sets
        // the swiping status first.
        if (mStatus == STATUS_SWIPING_TO_REFRESH) {
            mStatus = STATUS_REFRESHING;
            // The offset settles at the trigger distance, the full header height, so a longer pull
            // snaps back to it and a start from code pulls the header into view.
            moveTo(triggerDistance(), false, true);
            // The view's own callback runs before the listener.
            if (mHeaderView instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) mHeaderView).onRefresh();
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            mStatus = STATUS_LOADING_MORE;
            moveTo(-triggerDistance(), false, true);
            if (mFooterView instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) mFooterView).onLoadMore();
            }
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        }
    }

    private void finishWorking() {
        // The trigger is read before the status resets; once DEFAULT is set, currentTrigger would
        // return the footer's.
        SwipeTrigger trigger = currentTrigger();
        trigger.onComplete();
        moveTo(0, true, true);
        trigger.onReset();
        mStatus = STATUS_DEFAULT;
    }

    private boolean isRefreshStatus() {
        return mStatus == STATUS_SWIPING_TO_REFRESH || mStatus == STATUS_REFRESHING;
    }

    private SwipeTrigger currentTrigger() {
        // Every status that is not refresh-related, DEFAULT included, maps to the footer trigger.
        return isRefreshStatus() ? mHeaderTrigger : mFooterTrigger;
    }

    /**
     * The header's or footer's height, the pull that starts it.
     */
    private int triggerDistance() {
        View view = isRefreshStatus() ? mHeaderView : mFooterView;
        // A missing view, or a measured height of 0, falls back to mDefaultDistance.
        if (view != null && view.getMeasuredHeight() > 0) {
            return view.getMeasuredHeight();
        }
        return mDefaultDistance;
    }

    private void moveTo(int offset, boolean isComplete, boolean automatic) {
        mOffset = offset;
        // onMove gets the signed offset; automatic marks moves that the finger did not drive.
        currentTrigger().onMove(offset, isComplete, automatic);
        if (mHeaderView != null) {
            // Visibility follows the sign of the offset, so both are hidden at 0.
            mHeaderView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mFooterView != null) {
            mFooterView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
        // Positions the children right away instead of waiting for a layout pass, and invalidate
        // then redraws them.
        layoutChildren();
        invalidate();
    }
}

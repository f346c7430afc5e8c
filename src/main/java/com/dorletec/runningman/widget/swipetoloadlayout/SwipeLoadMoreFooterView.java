/*
 * A load-more footer that shows or hides its text, success icon and progress wheel as the swipe
 * layout calls its prepare, move, load, complete and reset hooks. The load-bottom flag is shared
 * state that every hook except onMove, onRelease and onReset checks first. When the flag is set,
 * the prepare, load and complete hooks hide all three child views. The child views are looked up
 * in onFinishInflate, so the hooks rely on inflation having finished.
 */
package com.dorletec.runningman.widget.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.runningman.R;

public class SwipeLoadMoreFooterView extends SwipeLoadMoreFooterLayout {
    private TextView tvLoadMore;
    private ImageView ivSuccess;
    private ProgressWheel progressBar;
    /**
     * Footer height in pixels, read from the dimension resource once, while the view is being
     * constructed.
     */
    private int mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height);

    /**
     * When true, onPrepare, onLoadMore and onComplete hide all three child views instead of
     * showing loading progress.
     */
    private boolean isLoadBottom;

    public boolean isLoadBottom() {
        return isLoadBottom;
    }

    public void setLoadBottom(boolean loadBottom) {
        isLoadBottom = loadBottom;
    }

    public SwipeLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated footer layout, or the fields stay null and the
        // hooks that use them will fail.
        tvLoadMore = (TextView) findViewById(R.id.tvLoadMore);
        ivSuccess = (ImageView) findViewById(R.id.ivSuccess);
        progressBar = (ProgressWheel) findViewById(R.id.foot_progressbar);
    }

    @Override
    public void onPrepare() {
        // Outside the load-bottom state only the success icon is hidden here, so the text and
        // wheel keep whatever visibility they had.
        if (isLoadBottom()) {
            tvLoadMore.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            ivSuccess.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            ivSuccess.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Negating y turns the move offset into an overscroll distance. For example, y = -40
            // with a 60 px footer gives 40 < 60, so the text is cleared. Once the pull reaches the
            // footer height, the text is left unchanged.
            int overScrollTop = -y;
            if (overScrollTop < mFooterHeight) {
                tvLoadMore.setText("");
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (isLoadBottom()) {
            tvLoadMore.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            tvLoadMore.setVisibility(View.VISIBLE);
            // The loading text comes from a string resource, while the hooks that clear it set an
            // empty string directly.
            tvLoadMore.setText(getContext().getResources().getString(R.string.loading));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        if (isLoadBottom()) {
            tvLoadMore.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // Only the wheel is hidden, so the loading text stays visible after completion until
            // another hook changes it.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReset() {
        // Only the success icon is touched; the text and wheel visibility carry over to the next
        // cycle.
        ivSuccess.setVisibility(View.GONE);
    }
}

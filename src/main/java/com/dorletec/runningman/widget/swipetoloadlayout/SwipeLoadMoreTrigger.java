package com.dorletec.runningman.widget.swipetoloadlayout;

/**
 * All the widget wanted to be a load more trigger should implement this interface.
 */
public interface SwipeLoadMoreTrigger {

    /**
     * SwipeLoadMoreFooterView implements this to show the loading text and wheel.
     */
    public void onLoadMore();

}

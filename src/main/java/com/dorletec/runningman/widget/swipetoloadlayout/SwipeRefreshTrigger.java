package com.dorletec.runningman.widget.swipetoloadlayout;

/**
 * All the widget wanted to be a refresh trigger should implement this interface.
 */
public interface SwipeRefreshTrigger {

    /**
     * Refresh counterpart of SwipeLoadMoreTrigger; it takes no arguments.
     */
    public void onRefresh();
}

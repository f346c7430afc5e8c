/*
 * Callback contract with one no-argument hook for a load-more request.
 */
package com.dorletec.runningman.widget.swipetoloadlayout;

public interface OnLoadMoreListener {
    public void onLoadMore();
}

/*
 * Callback contract with one no-argument hook for a refresh request.
 */
package com.dorletec.runningman.widget.swipetoloadlayout;

public interface OnRefreshListener {
    public void onRefresh();
}

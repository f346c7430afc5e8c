package com.dorletec.runningman.widget.swipetoloadlayout;

/**
 * All the widget wanted to display a header view or footer view should implement this interface.
 */
public interface SwipeTrigger {
    /**
     * @param y position of the target view when it is moving.
     * @param isComplete whether the target view is returning.
     * @param automatic whether the move is triggered by user finger touch or by automatic roll back
     */
    public void onMove(int y, boolean isComplete, boolean automatic);

    /**
     * These state hooks take no arguments. Implementers update their views here, and onRelease may
     * be left empty.
     */
    public void onPrepare();

    public void onRelease();

    public void onComplete();

    public void onReset();
}

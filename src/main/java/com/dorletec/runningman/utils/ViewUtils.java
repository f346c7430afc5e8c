/*
 * Two static helpers with no state: the display width in pixels, and detaching a view from
 * whatever ViewGroup holds it.
 */
package com.dorletec.runningman.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Detaches the view from its parent, so it can be added again elsewhere.
     */
    public static void removeSelfFromParent(View view) {
        // A null view, or a parent that is not a ViewGroup, leaves everything as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

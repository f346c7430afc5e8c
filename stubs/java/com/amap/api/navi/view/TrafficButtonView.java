/*
 * Stand-in for the navigation SDK's TrafficButtonView (the traffic layer button a layout hands to the
 * navi view): a plain View.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrafficButtonView extends View {

    public TrafficButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

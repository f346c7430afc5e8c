/*
 * Stand-in for the navigation SDK's OverviewButtonView (the route overview button a layout hands to
 * the navi view): a plain View.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverviewButtonView extends View {

    public OverviewButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

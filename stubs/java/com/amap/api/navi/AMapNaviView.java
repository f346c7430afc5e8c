/*
 * Stand-in for the navigation SDK's AMapNaviView (the map and guidance renderer): an empty
 * FrameLayout that draws no map. The lifecycle calls and setters are accepted and do nothing.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficButtonView;

public class AMapNaviView extends FrameLayout {

    /**
     * Only the layout constructor exists here; the SDK view can also be built from a Context
     * alone.
     */
    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
    }

    public void setViewOptions(AMapNaviViewOptions options) {
    }

    public void setLazyOverviewButtonView(OverviewButtonView view) {
    }

    public void setLazyTrafficButtonView(TrafficButtonView view) {
    }
}

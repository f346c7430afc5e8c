/*
 * Ties the AMap navigation engine and its view to this activity's lifecycle. onCreate registers
 * this activity as the engine's listener. The resume, pause and destroy hooks are passed on to
 * mAMapNaviView only when a subclass has assigned it, and onDestroy stops and destroys the engine.
 * The listener callbacks are empty defaults.
 */
package com.dorletec.runningman.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.NaviInfo;

/**
 * Base of the navigation screen: owns the navigation engine and forwards the lifecycle to the navi view.
 * Subclasses set the content view and mAMapNaviView after super.onCreate, and override the callbacks they need.
 */
public abstract class DaohangBaseActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInitNaviSuccess arrives later, after the subclass's onCreate has set up the route ends.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks let a subclass that never assigns the view still go through the
        // lifecycle safely.
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        // The navi view does not stop navigation itself.
        mAMapNavi.stopNavi();
        // destroy is called after stopNavi, once navigation has been halted.
        mAMapNavi.destroy();
    }

    /**
     * Empty defaults; a subclass overrides only the callbacks it needs, such as starting
     * navigation after onCalculateRouteSuccess.
     */
    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }
}

/*
 * Stand-in for the navigation SDK's AMapNaviListener (the old form with a no-arg
 * onCalculateRouteSuccess): the callbacks the stand-in AMapNavi delivers.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.NaviInfo;

/**
 * Only five callbacks are declared here, while the SDK interface declares many more, such as
 * arrival and location change.
 */
public interface AMapNaviListener {

    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorInfo);

    void onNaviInfoUpdate(NaviInfo naviInfo);
}

/*
 * Stand-in for the navigation SDK's AMapNaviViewListener (the navi view's button callbacks). The
 * stand-in AMapNaviView has no buttons of its own and reports nothing, so none are declared.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
}

/*
 * Stand-in for the navigation SDK's AMapNaviViewOptions: the navi view's display settings. The app
 * sets none, so it holds nothing.
 */
package com.amap.api.navi;

public class AMapNaviViewOptions {
}

/*
 * Stand-in for the navigation SDK's AMapNavi (the navigation engine). It plans no real route: a
 * ride route is the straight line between its two ends, and startNavi reports one NaviInfo for it
 * (haversine metres, time at a plain riding speed). Every callback is posted to the main looper,
 * so it arrives after the calling method has returned.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

    private static final double EARTH_RADIUS = 6371000;  // metres
    private static final double RIDE_SPEED = 15 * 1000 / 3600.0;  // 15 km/h in m/s

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private NaviLatLng from, to;

    private AMapNavi() {
    }

    /**
     * The context is ignored here, whereas the real SDK's getInstance uses it to set up its
     * navigation engine.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /** The engine is ready at once: the listener gets onInitNaviSuccess on the main looper. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitNaviSuccess();
            }
        });
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        this.from = from;
        this.to = to;
        final boolean ok = from != null && to != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                    if (ok) {
                        l.onCalculateRouteSuccess();
                    } else {
                        l.onCalculateRouteFailure(-1);
                    }
                }
            }
        });
        return ok;
    }

    /** Reports one NaviInfo for the planned route; false when no route was planned. */
    public boolean startNavi(int naviType) {
        if (from == null || to == null) {
            return false;
        }
        int distance = (int) Math.round(distance(from, to));
        final NaviInfo info = new NaviInfo();
        info.setNextRoadName("目的地");
        info.setPathRetainDistance(distance);
        info.setCurStepRetainDistance(distance);
        info.setPathRetainTime((int) Math.round(distance / RIDE_SPEED));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                    l.onNaviInfoUpdate(info);
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Drops the listeners and pending reports; the next getInstance makes a new engine. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }

    // Haversine distance in metres.
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}

/*
 * Stand-in for the navigation SDK's NaviInfo: one guidance update (metres and seconds).
 */
package com.amap.api.navi.model;

/**
 * Holds just four of the SDK class's guidance values; others, such as the current road name, are
 * absent.
 */
public class NaviInfo {

    private String nextRoadName;
    private int pathRetainDistance;
    private int curStepRetainDistance;
    private int pathRetainTime;

    public String getNextRoadName() {
        return nextRoadName;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public void setPathRetainDistance(int pathRetainDistance) {
        this.pathRetainDistance = pathRetainDistance;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public void setCurStepRetainDistance(int curStepRetainDistance) {
        this.curStepRetainDistance = curStepRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public void setPathRetainTime(int pathRetainTime) {
        this.pathRetainTime = pathRetainTime;
    }

    @Override
    public String toString() {
        return "NaviInfo{nextRoadName=" + nextRoadName + ", pathRetainDistance=" + pathRetainDistance
                + ", curStepRetainDistance=" + curStepRetainDistance + ", pathRetainTime=" + pathRetainTime + "}";
    }
}

/*
 * Serializable pair of a display label and an int time type, with a plain getter and setter for
 * each.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class FilterTimeBean implements Serializable {

    private String label;
    private int timeType;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}

/*
 * Serializable row for an order list: id, type, status, mileage and time as ints, appointment and
 * creation times as Strings, goods type and rating state. Every field is public and also has a
 * setter and getter.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class MyOrderListItemBean implements Serializable {
    public String orderID;
    public int type;
    public int status;
    /**
     * An int here but a String in CurrentDetailBean.
     */
    public int totalMileage;
    public int totalTime;
    public String appointmentTime;
    public String createTime;
    public String goodsType;
    /**
     * Has two setters, setUserRated and setIsUserRated, and two getters, isUserRated and
     * getIsUserRated, all working on this one field.
     */
    public boolean isUserRated;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Defaults to 0 when unset, so an unrated row and a score of 0 look the same.
     */
    public int score;

    public boolean isUserRated() {
        return isUserRated;
    }

    public void setUserRated(boolean userRated) {
        isUserRated = userRated;
    }

    public String getRatedMsg() {
        return ratedMsg;
    }

    public void setRatedMsg(String ratedMsg) {
        this.ratedMsg = ratedMsg;
    }

    public String ratedMsg;

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }


    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Writes the same field as setUserRated; the parameter name isValuated refers to that field
     * too.
     */
    public void setIsUserRated(boolean isValuated) {
        this.isUserRated = isValuated;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean getIsUserRated() {
        return isUserRated;
    }

    public String getOrderID() {
        return orderID;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalMileage() {
        return totalMileage;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getType() {
        return type;
    }

}

/*
 * Holds the detail of one order as plain text. Every field is a public String, including status,
 * times, score and the rated flag, so callers parse any numbers or booleans themselves. Each field
 * has a matching getter and setter. Because the fields are public, code can also read or write
 * them directly without going through the accessors. SendExpressDetailBean types status, times,
 * score and the rated flag as int or boolean, while this class keeps them all as strings.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class SendDetailBean implements Serializable {

    public String orderID;
    // 订单编号
    public String orderNum;
    // 备注
    public String memo;

    public String goodsType;

    public String appointment;

    public String detailStatus;

    public String takeAddr;

    public String takePhone;

    // 剩余时间
    public String surplusTime;

    public String finishTakeTime;

    public String takeAdvanceTime;

    public String checkTakeCodeTime;

    /**
     * Stored as text, so a check of this flag compares strings rather than testing a boolean.
     */
    public String isUserRated;

    public String score;

    public String ratedMsg;


    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;

    }

    public void setMemo(String memo) {
        this.memo = memo;

    }

    /**
     * The lowercase parameter name differs from the field, but the assignment targets the
     * camelCase field goodsType. The other setters with lowercase parameters follow the same
     * pattern.
     */
    public void setGoodsType(String goodstype) {
        this.goodsType = goodstype;

    }

    public void setDetailStatus(String detailstatus) {
        this.detailStatus = detailstatus;

    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;

    }

    public void setTakeAddr(String takeaddr) {
        this.takeAddr = takeaddr;

    }


    public void setTakePhone(String takephone) {
        this.takePhone = takephone;

    }

    public void setSurplusTime(String surplustime) {
        this.surplusTime = surplustime;
    }

    public void setFinishTakeTime(String finishtaketime) {
        this.finishTakeTime = finishtaketime;
    }

    public void setTakeAdvanceTime(String takeadvancetime) {
        this.takeAdvanceTime = takeadvancetime;
    }

    public void setCheckTakeCodeTime(String checktakecodetime) {
        this.checkTakeCodeTime = checktakecodetime;
    }

    /**
     * Because the field is a String and not a boolean, JavaBeans introspection derives a String
     * property isUserRated from this setter and getIsUserRated.
     */
    public void setIsUserRated(String isUserRated) {
        this.isUserRated = isUserRated;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setRatedMsg(String ratedMsg) {
        this.ratedMsg = ratedMsg;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getMemo() {
        return memo;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getDetailStatus() {
        return detailStatus;
    }

    public String getAppointment() {
        return appointment;
    }

    public String getTakeAddr() {
        return takeAddr;
    }

    public String getTakePhone() {
        return takePhone;
    }

    public String getSurplusTime() {
        return surplusTime;
    }

    public String getFinishTakeTime() {
        return finishTakeTime;
    }

    public String getTakeAdvanceTime() {
        return takeAdvanceTime;
    }

    public String getCheckTakeCodeTime() {
        return checkTakeCodeTime;
    }

    public String getIsUserRated() {
        return isUserRated;
    }

    public String getScore() {
        return score;
    }

    public String getRatedMsg() {
        return ratedMsg;
    }
}

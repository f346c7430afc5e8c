/*
 * Holds the detail of one express-mail order: identifiers, pickup address, phone and coordinates,
 * timing values, rating data, and fields such as express number, company, weight, cost and bar
 * code. Fields are public and also exposed through getters and setters, so direct access and
 * accessor-based tools reach the same storage. Status, remaining time, advance time and score are
 * ints and the rated flag is a boolean. Weight and express cost stay strings, so arithmetic on
 * those two needs parsing first.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class SendExpressDetailBean implements Serializable {
    /**
     * 订单ID
     */
    public String orderID;

    public String orderNum;

    /**
     * 备注
     */
    public String memo;

    public String goodsType;

    /**
     * An int that stays 0 until set, so it has no null state to mark a missing value.
     */
    public int detailStatus;

    public String appointment;

    public String takeAddr;

    public String takePhone;

    // 剩余时间
    public int surplusTime;

    public String finishTakeTime;

    /**
     * Being int, this field and surplusTime hold only whole values. A fractional value must be
     * cast or rounded before setTakeAdvanceTime or setSurplusTime accepts it.
     */
    public int takeAdvanceTime;

    public String cancelTime;

    public String checkTakeCodeTime;

    /**
     * Two accessor pairs reach this field: isUserRated()/setUserRated() and
     * getIsUserRated()/setIsUserRated(). Both read and write the same value.
     */
    public boolean isUserRated;

    public int score;

    public String ratedMsg;

    /**
     * Coordinates stay 0.0 until set, so a zero pair cannot be told apart from an unset location
     * by value alone.
     */
    public double takeLng;

    public double takeLat;

    public String expressNum;

    public String expressCompany;

    public String weight;

    public String expressCost;

    public String barCode;

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    /**
     * Introspection names this pair's property userRated, while getIsUserRated and setIsUserRated
     * give a second property, isUserRated, over the same field.
     */
    public boolean isUserRated() {
        return isUserRated;
    }

    public void setUserRated(boolean userRated) {
        isUserRated = userRated;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(String expressCost) {
        this.expressCost = expressCost;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public double getTakeLng() {
        return takeLng;
    }

    public void setTakeLng(double takeLng) {
        this.takeLng = takeLng;
    }

    public double getTakeLat() {
        return takeLat;
    }

    public void setTakeLat(double takeLat) {
        this.takeLat = takeLat;
    }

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
     * The lowercase parameter is assigned to the camelCase field; the other setters with lowercase
     * parameters follow the same pattern.
     */
    public void setGoodsType(String goodstype) {
        this.goodsType = goodstype;

    }

    public void setDetailStatus(int detailstatus) {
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

    /**
     * Takes an int, while SendDetailBean.setSurplusTime takes a String, so a value from that bean
     * needs parsing before it can be copied here.
     */
    public void setSurplusTime(int surplustime) {
        this.surplusTime = surplustime;
    }

    public void setFinishTakeTime(String finishtaketime) {
        this.finishTakeTime = finishtaketime;
    }

    public void setTakeAdvanceTime(int takeadvancetime) {
        this.takeAdvanceTime = takeadvancetime;
    }

    public void setCheckTakeCodeTime(String checktakecodetime) {
        this.checkTakeCodeTime = checktakecodetime;
    }

    public void setIsUserRated(boolean isUserRated) {
        this.isUserRated = isUserRated;
    }

    public void setScore(int score) {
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

    public int getDetailStatus() {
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

    public int getSurplusTime() {
        return surplusTime;
    }

    public String getFinishTakeTime() {
        return finishTakeTime;
    }

    public int getTakeAdvanceTime() {
        return takeAdvanceTime;
    }

    public String getCheckTakeCodeTime() {
        return checkTakeCodeTime;
    }

    public boolean getIsUserRated() {
        return isUserRated;
    }

    public int getScore() {
        return score;
    }

    public String getRatedMsg() {
        return ratedMsg;
    }
}

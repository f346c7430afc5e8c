/*
 * Serializable holder for one order's details: cost, tip, memo, addresses, status, rating,
 * mileage, and a set of expected, remaining, actual and finish times for both pickup and delivery.
 * Every field is public and also has a plain setter and getter, so callers may use either. All
 * values except goodsType are Strings, so callers parse numbers and flags themselves.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class CurrentDetailBean implements Serializable {
    public String orderID;
    public String runingCost;
    public String tip;
    public String memo;
    public String takeAddr;
    public String sendAddr;
    /**
     * An int here, while CurrentTaskDetailBean and MyOrderListItemBean hold goodsType as a String,
     * so copying between these beans needs an explicit conversion.
     */
    public int goodsType;
    /**
     * Flags such as isTimelyOrder and isUserRated are Strings here but booleans in the other
     * beans.
     */
    public String isTimelyOrder;
    public String detailStatus;
    public String appointment;
    public String isUserRated;
    public String score;
    public String ratedMsg;

    /**
     * A String here but an int in MyOrderListItemBean.
     */
    public String totalMileage;
    public String takeAdvanceTime;

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public void setTakeAdvanceTime(String takeAdvanceTime) {
        this.takeAdvanceTime = takeAdvanceTime;
    }

    public void setCheckTakeCodeTime(String checkTakeCodeTime) {
        this.checkTakeCodeTime = checkTakeCodeTime;
    }

    public void setCheckSendCodeTime(String checkSendCodeTime) {
        this.checkSendCodeTime = checkSendCodeTime;
    }

    /**
     * Declared after their setters; field order does not affect the accessors or Serializable.
     */
    public String checkTakeCodeTime;
    public String checkSendCodeTime;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setRuningCost(String runingCost) {
        this.runingCost = runingCost;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setTakeAddr(String takeAddr) {
        this.takeAddr = takeAddr;
    }

    public void setSendAddr(String sendAddr) {
        this.sendAddr = sendAddr;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setIsTimelyOrder(String isTimelyOrder) {
        this.isTimelyOrder = isTimelyOrder;
    }

    public void setDetailStatus(String detailStatus) {
        this.detailStatus = detailStatus;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    public void setIsUserRated(String isUserRated) {
        this.isUserRated = isUserRated;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setRatedMsg(String ratedMsg) {
        this.ratedMsg = ratedMsg;
    }

    public void setExpectTakeTime(String expectTakeTime) {
        this.expectTakeTime = expectTakeTime;
    }

    public void setSurplusTakeTime(String surplusTakeTime) {
        this.surplusTakeTime = surplusTakeTime;
    }

    public void setRealTakeTime(String realTakeTime) {
        this.realTakeTime = realTakeTime;
    }

    public void setFinishTakeTime(String finishTakeTime) {
        this.finishTakeTime = finishTakeTime;
    }

    /**
     * The time fields follow the same pattern for pickup (Take) and then delivery (Send):
     * expected, surplus, real, finish.
     */
    public String expectTakeTime;
    public String surplusTakeTime;
    public String realTakeTime;
    public String finishTakeTime;
    public String expectSendTime;
    public String surplusSendTime;
    public String realSendTime;
    /**
     * Spelled finishSendeTime, and the accessors use that same spelling, so code that matches by
     * name has to use it too.
     */
    public String finishSendeTime;
    public String takePictureTime;



    public void setExpectSendTime(String expectSendTime) {
        this.expectSendTime = expectSendTime;
    }

    public void setSurplusSendTime(String surplusSendTime) {
        this.surplusSendTime = surplusSendTime;
    }

    public void setRealSendTime(String realSendTime) {
        this.realSendTime = realSendTime;
    }

    public void setFinishSendeTime(String finishSendeTime) {
        this.finishSendeTime = finishSendeTime;
    }

    public void setTakePictureTime(String takePictureTime) {
        this.takePictureTime = takePictureTime;
    }



    /**
     * Getters return the fields as stored: a String is null if it was never set.
     */
    public String getOrderID() {
        return orderID;
    }

    public String getRuningCost() {
        return runingCost;
    }

    public String getTip() {
        return tip;
    }

    public String getMemo() {
        return memo;
    }

    public String getTakeAddr() {
        return takeAddr;
    }

    public String getSendAddr() {
        return sendAddr;
    }

    /**
     * Returns 0 when goodsType was never set, which cannot be told apart from an actual 0.
     */
    public int getGoodsType() {
        return goodsType;
    }

    public String getIsTimelyOrder() {
        return isTimelyOrder;
    }

    public String getDetailStatus() {
        return detailStatus;
    }

    public String getAppointment() {
        return appointment;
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

    public String getExpectTakeTime() {
        return expectTakeTime;
    }

    public String getSurplusTakeTime() {
        return surplusTakeTime;
    }

    public String getRealTakeTime() {
        return realTakeTime;
    }

    public String getFinishTakeTime() {
        return finishTakeTime;
    }

    public String getExpectSendTime() {
        return expectSendTime;
    }

    public String getSurplusSendTime() {
        return surplusSendTime;
    }

    public String getRealSendTime() {
        return realSendTime;
    }

    public String getFinishSendeTime() {
        return finishSendeTime;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public String getTakeAdvanceTime() {
        return takeAdvanceTime;
    }

    public String getCheckTakeCodeTime() {
        return checkTakeCodeTime;
    }

    public String getCheckSendCodeTime() {
        return checkSendCodeTime;
    }

    public String getTakePictureTime() {
        // Like the other time fields, it is returned as an unparsed String.
        return takePictureTime;
    }

}

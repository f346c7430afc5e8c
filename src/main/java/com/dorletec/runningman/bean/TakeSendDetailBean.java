/*
 * Holds the detail of one order that has both a pickup and a delivery leg. It covers order
 * identifiers, costs, addresses and phones for each leg, coordinates, and the planned, remaining
 * and actual times for taking and sending. It also holds code-check and photo times, cancel time,
 * total mileage and rating data. Every field is public and also has a getter and setter, so a
 * value set on the field and a value set through a setter land in the same place. Durations such
 * as expectTakeTime and surplusSendTime are ints, while finish, check and cancel times are
 * strings, so comparing a duration with a time needs conversion.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class TakeSendDetailBean implements Serializable {
    /**
     * 订单ID
     */
    public String orderID;
    /**
     * 订单编号
     */
    public String orderNum;

    public String startTime;
    /**
     * 跑腿费
     */
    public String runningCost;

    public int sendAdvanceTime;
    /**
     * 小费
     */
    public String tip;

    public String takeAddr;

    public String sendAddr;

    /**
     * 备注
     */
    public String memo;

    public String goodsType;

    /**
     * 是否是实时订单
     */
    public boolean isTimelyOrder;

    public int detailStatus;

    public String appointment;

    public boolean isUserRated;

    public int score;

    public String ratedMsg;

    /**
     * Take-leg timing uses three ints that stay 0 when not set, so a zero cannot by itself mark a
     * missing value.
     */
    public int expectTakeTime;

    public int surplusTakeTime;

    public int realTakeTime;

    public String finishTakeTime;

    /**
     * Send-leg timing mirrors the take leg: expected, remaining and actual values as ints,
     * followed by a String finish time.
     */
    public int expectSendTime;

    public int surplusSendTime;

    public int realSendTime;

    /**
     * The accessors for this field are setFinishSendeTime and getFinishSendeTime. Code that
     * resolves properties by accessor name sees finishSendeTime, while code that reads fields sees
     * finishSendTime.
     */
    public String finishSendTime;

    /**
     * An int, so a distance with a fraction must be cast or rounded before setTotalMileage accepts
     * it.
     */
    public int totalMileage;

    public int takeAdvanceTime;

    public String checkTakeCodeTime;

    public String checkSendCodeTime;

    public String takePictureTime;

    /**
     * Send and take coordinates are separate pairs, each 0.0 until set. The accessors are written
     * lat first while the fields are declared lng first; the order has no effect on behavior.
     */
    public double sendLng;

    public double sendLat;

    public double takeLng;

    public double takeLat;

    public String takePhone;

    public String sendPhone;

    public String cancelTime;

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }


    public int getSendAdvanceTime() {
        return sendAdvanceTime;
    }

    public void setSendAdvanceTime(int sendAdvanceTime) {
        this.sendAdvanceTime = sendAdvanceTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public double getSendLat() {
        return sendLat;
    }

    public void setSendLat(double sendLat) {
        this.sendLat = sendLat;
    }

    public double getSendLng() {
        return sendLng;
    }

    public void setSendLng(double sendLng) {
        this.sendLng = sendLng;
    }

    public double getTakeLat() {
        return takeLat;
    }

    public void setTakeLat(double takeLat) {
        this.takeLat = takeLat;
    }

    public double getTakeLng() {
        return takeLng;
    }

    public void setTakeLng(double takeLng) {
        this.takeLng = takeLng;
    }

    public String getTakePhone() {
        return takePhone;
    }

    public void setTakePhone(String takePhone) {
        this.takePhone = takePhone;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * runningCost is a String here while TipPopDetailsBean stores it as a double. Adding it to tip
     * requires parsing both, since the + operator on two strings joins their text.
     */
    public void setRunningCost(String runningCost) {
        this.runningCost = runningCost;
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

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * Both this setter and getIsTimelyOrder use the Is prefix, so introspection sees the same
     * property, isTimelyOrder, for the pair.
     */
    public void setIsTimelyOrder(boolean isTimelyOrder) {
        this.isTimelyOrder = isTimelyOrder;
    }

    public void setDetailStatus(int detailStatus) {
        this.detailStatus = detailStatus;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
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

    public void setExpectTakeTime(int expectTakeTime) {
        this.expectTakeTime = expectTakeTime;
    }

    public void setSurplusTakeTime(int surplusTakeTime) {
        this.surplusTakeTime = surplusTakeTime;
    }

    public void setRealTakeTime(int realTakeTime) {
        this.realTakeTime = realTakeTime;
    }

    public void setFinishTakeTime(String finishTakeTime) {
        this.finishTakeTime = finishTakeTime;
    }

    public void setExpectSendTime(int expectSendTime) {
        this.expectSendTime = expectSendTime;
    }

    public void setSurplusSendTime(int surplusSendTime) {
        this.surplusSendTime = surplusSendTime;
    }

    public void setRealSendTime(int realSendTime) {
        this.realSendTime = realSendTime;
    }

    public void setFinishSendeTime(String finishSendTime) {
        this.finishSendTime = finishSendTime;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    public void setTakeAdvanceTime(int takeAdvanceTime) {
        this.takeAdvanceTime = takeAdvanceTime;
    }

    public void setCheckTakeCodeTime(String checkTakeCodeTime) {
        this.checkTakeCodeTime = checkTakeCodeTime;
    }

    public void setCheckSendCodeTime(String checkSendCodeTime) {
        this.checkSendCodeTime = checkSendCodeTime;
    }

    public void setTakePictureTime(String takePictureTime) {
        this.takePictureTime = takePictureTime;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getRunningCost() {
        return runningCost;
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

    public String getGoodsType() {
        return goodsType;
    }

    /**
     * Returns the primitive boolean through a get prefix, which introspection accepts for boolean
     * properties as well as is.
     */
    public boolean getIsTimelyOrder() {
        return isTimelyOrder;
    }

    public int getDetailStatus() {
        return detailStatus;
    }

    public String getAppointment() {
        return appointment;
    }

    /**
     * Like getIsTimelyOrder, uses get on a boolean; introspection sees the property isUserRated,
     * which matches setIsUserRated.
     */
    public boolean getIsUserRated() {
        return isUserRated;
    }

    public int getScore() {
        return score;
    }

    public String getRatedMsg() {
        return ratedMsg;
    }

    public int getExpectTakeTime() {
        return expectTakeTime;
    }

    public int getSurplusTakeTime() {
        return surplusTakeTime;
    }

    public int getRealTakeTime() {
        return realTakeTime;
    }

    public String getFinishTakeTime() {
        return finishTakeTime;
    }

    public int getExpectSendTime() {
        return expectSendTime;
    }

    public int getSurplusSendTime() {
        return surplusSendTime;
    }

    public int getRealSendTime() {
        return realSendTime;
    }

    public String getFinishSendeTime() {
        return finishSendTime;
    }

    /**
     * Returns the mileage as stored. Unlike the meter-to-kilometer step in
     * OrderItemBean.getSpeakString, no unit conversion happens here.
     */
    public int getTotalMileage() {
        return totalMileage;
    }

    public int getTakeAdvanceTime() {
        return takeAdvanceTime;
    }

    public String getCheckTakeCodeTime() {
        return checkTakeCodeTime;
    }

    public String getCheckSendCodeTime() {
        return checkSendCodeTime;
    }

    public String getTakePictureTime() {
        return takePictureTime;
    }
}

/*
 * Holds a compact summary of one order with private fields, reached only through getters and
 * setters, unlike the detail beans whose fields are public. Costs, tip and both distances are
 * doubles and orderType is an int. Values that arrive as strings, for example
 * TakeSendDetailBean.runningCost, must be parsed before they are set here.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class TipPopDetailsBean implements Serializable {
    private int appointmentTime;

    private String goodsType;

    private boolean isTimelyOrder;

    private String memo;

    private String orderID;

    /**
     * An int here, while OrderItemBean keeps orderType as a String compared against "1" and "2".
     */
    private int orderType;

    /**
     * runningCost and tip stay 0.0 when never set, so a zero here can mean either no charge or no
     * value.
     */
    private double runningCost;

    private String sendAddr;

    private String takeAddr;

    /**
     * takeDistance and takeSendDistance carry no unit in this class, and the accessors apply no
     * conversion.
     */
    private double takeDistance;

    private double takeSendDistance;

    private double tip;

    public int getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(int appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * The getter is named isIsTimelyOrder. JavaBeans introspection derives the
     * property isTimelyOrder from it, which matches setIsTimelyOrder.
     */
    public boolean isIsTimelyOrder() {
        return isTimelyOrder;
    }

    public void setIsTimelyOrder(boolean isTimelyOrder) {
        this.isTimelyOrder = isTimelyOrder;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public double getRunningCost() {
        return runningCost;
    }

    public void setRunningCost(double runningCost) {
        this.runningCost = runningCost;
    }

    public String getSendAddr() {
        return sendAddr;
    }

    public void setSendAddr(String sendAddr) {
        this.sendAddr = sendAddr;
    }

    public String getTakeAddr() {
        return takeAddr;
    }

    public void setTakeAddr(String takeAddr) {
        this.takeAddr = takeAddr;
    }

    public double getTakeDistance() {
        return takeDistance;
    }

    public void setTakeDistance(double takeDistance) {
        this.takeDistance = takeDistance;
    }

    public double getTakeSendDistance() {
        return takeSendDistance;
    }

    public void setTakeSendDistance(double takeSendDistance) {
        this.takeSendDistance = takeSendDistance;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

}

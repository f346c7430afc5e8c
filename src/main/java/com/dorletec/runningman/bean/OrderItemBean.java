/*
 * Holds one order entry, set through its setters, and builds a spoken announcement from it on
 * demand. getSpeakString reads orderType, self_dis, goodsType, order_cost and little_cash and
 * formats them into one Chinese sentence. It stores that sentence in speakString and returns it.
 * speakString has no setter, so the field only changes when that getter runs. The class is
 * Serializable, so every non-transient field, including the stored sentence, goes along with a
 * serialized copy.
 */
package com.dorletec.runningman.bean;

import java.io.Serializable;

public class OrderItemBean implements Serializable {

    private int time;

    private boolean tag;

    private String goodsType;

    private String orderType;

    /**
     * Starts as an empty string rather than null, so getSelfDisUnit returns a non-null value until
     * a caller sets null.
     */
    private String selfDisUnit = "";

    /**
     * Like selfDisUnit, defaults to an empty string instead of null.
     */
    private String disUnit = "";

    private String little_cash;

    private String order_cost;

    /**
     * getSpeakString reads this as a whole number of meters, so when non-null it must parse with
     * Integer.parseInt.
     */
    private String self_dis;

    private int appointmentTime;

    private String estimateCost;

    private String orderId;

    private String from;

    private String to;

    private String remind;

    private long curTime;

    private String distance;

    /**
     * Overwritten on every getSpeakString call; nothing else in this class writes it.
     */
    private String speakString;

    private String eventID;

    private String msgtime;

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getSelfDisUnit() {
        return selfDisUnit;
    }

    public void setSelfDisUnit(String selfDisUnit) {
        this.selfDisUnit = selfDisUnit;
    }

    public String getDisUnit() {
        return disUnit;
    }

    public void setDisUnit(String disUnit) {
        this.disUnit = disUnit;
    }

    public String getEstimateCost() {
        return estimateCost;
    }

    public void setEstimateCost(String estimateCost) {
        this.estimateCost = estimateCost;
    }

    /**
     * 生成新订单的播报文本，距离由米换算为公里
     */
    public String getSpeakString() {
        // Values "1" and "2" each get their own wording. Any other non-null value, for example "3"
        // or an empty string, falls to the express-mail wording, and null leaves typeText empty.
        String typeValue = this.getOrderType();
        String typeText = "";
        if (typeValue != null) {
            if (typeValue.equals("1")) {
                typeText = "实时代取送";
            } else if (typeValue.equals("2")) {
                typeText = "预约代取送";
            } else {
                typeText = "寄快递";
            }
        }
        String distanceKm = "";
        String selfDistance = this.getSelf_dis();
        if (selfDistance != null) {
            // Throws NumberFormatException if self_dis is not an integer, such as "1.5". Integer
            // division truncates: "1999" gives 1 and "999" gives 0.
            int temp = Integer.parseInt(selfDistance);
            distanceKm = String.valueOf(temp / 1000);
        }
        // A null goodsType, order_cost or little_cash is concatenated as the text null.
        speakString =
                "您有新的" + typeText + "订单，物品类型：" + this.getGoodsType() + "，距您位置：" + distanceKm
                        + "公里，跑腿费" + this.getOrder_cost() + "元，小费"
                        + this.getLittle_cash() + "元";
        return speakString;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(int appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getSelf_dis() {
        return self_dis;
    }

    public void setSelf_dis(String self_dis) {
        this.self_dis = self_dis;
    }

    public String getOrder_cost() {
        return order_cost;
    }

    public void setOrder_cost(String order_cost) {
        this.order_cost = order_cost;
    }

    public String getLittle_cash() {
        return little_cash;
    }

    public void setLittle_cash(String little_cash) {
        this.little_cash = little_cash;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(String msgtime) {
        this.msgtime = msgtime;
    }
}

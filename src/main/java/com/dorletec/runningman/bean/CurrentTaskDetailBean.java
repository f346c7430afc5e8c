/*
 * Parcelable summary of a current task: ids, type, status, goods, memo, pickup and delivery
 * addresses, times, and the coordinates of both ends. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order with the same types, because a Parcel carries
 * values by position, not by name. Android rebuilds instances through CREATOR, which calls the
 * protected Parcel constructor. The public no-arg constructor and setters are for building one by
 * hand.
 */
package com.dorletec.runningman.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentTaskDetailBean implements Parcelable {

    public String orderID;
    public int type;
    public String goodsType;
    public String memo;
    public String orderNum;
    public int detailStatus;
    public String takeAddr;
    public String expectTakeTime;
    /**
     * A real boolean here, while CurrentDetailBean holds the same flag as a String.
     */
    public boolean isTimelyOrder;
    public String expectSendTime;
    public String sendAddr;
    /**
     * Declared as latitude, latitude, longitude, longitude, and both parcel methods use exactly
     * this order.
     */
    public double takeLat;
    public double sendLat;
    public double takeLng;
    public double sendLng;
    public String appointmentTime;

    public double getTakeLat() {
        return takeLat;
    }

    public void setTakeLat(double takeLat) {
        this.takeLat = takeLat;
    }

    public double getSendLat() {
        return sendLat;
    }

    public void setSendLat(double sendLat) {
        this.sendLat = sendLat;
    }

    public double getTakeLng() {
        return takeLng;
    }

    public void setTakeLng(double takeLng) {
        this.takeLng = takeLng;
    }

    public double getSendLng() {
        return sendLng;
    }

    public void setSendLng(double sendLng) {
        this.sendLng = sendLng;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setDetailStatus(int detailStatus) {
        this.detailStatus = detailStatus;
    }

    public void setTakeAddr(String takeAddr) {
        this.takeAddr = takeAddr;
    }

    public void setExpectTakeTime(String expectTakeTime) {
        this.expectTakeTime = expectTakeTime;
    }

    public void setIsTimelyOrder(boolean isTimelyOrder) {
        this.isTimelyOrder = isTimelyOrder;
    }

    public void setExpectSendTime(String expectSendTime) {
        this.expectSendTime = expectSendTime;
    }

    public void setSendAddr(String sendAddr) {
        this.sendAddr = sendAddr;
    }


    public String getOrderID() {
        return orderID;
    }

    public int getType() {
        return type;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getMemo() {
        return memo;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getDetailStatus() {
        return detailStatus;
    }

    public String getTakeAddr() {
        return takeAddr;
    }

    public String getExpectTakeTime() {
        return expectTakeTime;
    }

    /**
     * Named getIsTimelyOrder rather than isTimelyOrder, matching setIsTimelyOrder.
     */
    public boolean getIsTimelyOrder() {
        return isTimelyOrder;
    }

    public String getExpectSendTime() {
        return expectSendTime;
    }

    public String getSendAddr() {
        return sendAddr;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor below reads back.
        dest.writeString(this.orderID);
        dest.writeInt(this.type);
        dest.writeString(this.goodsType);
        dest.writeString(this.memo);
        dest.writeString(this.orderNum);
        dest.writeInt(this.detailStatus);
        dest.writeString(this.takeAddr);
        dest.writeString(this.expectTakeTime);
        // Parcel has no boolean writer here, so it is stored as a byte: 1 for true, 0 for false.
        dest.writeByte(this.isTimelyOrder ? (byte) 1 : (byte) 0);
        dest.writeString(this.expectSendTime);
        dest.writeString(this.sendAddr);
        dest.writeDouble(this.takeLat);
        dest.writeDouble(this.sendLat);
        dest.writeDouble(this.takeLng);
        dest.writeDouble(this.sendLng);
        // Written last; a new field has to be added at the same position here and in the
        // constructor.
        dest.writeString(this.appointmentTime);
    }

    /**
     * Fields start as null, 0 or false until the setters fill them.
     */
    public CurrentTaskDetailBean() {
    }

    /**
     * Reads in exactly the write order; swapping two reads of the same type, such as takeLat and
     * takeLng, would silently put each value into the wrong field.
     */
    protected CurrentTaskDetailBean(Parcel in) {
        this.orderID = in.readString();
        this.type = in.readInt();
        this.goodsType = in.readString();
        this.memo = in.readString();
        this.orderNum = in.readString();
        this.detailStatus = in.readInt();
        this.takeAddr = in.readString();
        this.expectTakeTime = in.readString();
        // Any non-zero byte reads back as true.
        this.isTimelyOrder = in.readByte() != 0;
        this.expectSendTime = in.readString();
        this.sendAddr = in.readString();
        this.takeLat = in.readDouble();
        this.sendLat = in.readDouble();
        this.takeLng = in.readDouble();
        this.sendLng = in.readDouble();
        this.appointmentTime = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR when rebuilding the bean, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<CurrentTaskDetailBean> CREATOR = new Parcelable.Creator<CurrentTaskDetailBean>() {
        @Override
        public CurrentTaskDetailBean createFromParcel(Parcel source) {
            return new CurrentTaskDetailBean(source);
        }

        @Override
        public CurrentTaskDetailBean[] newArray(int size) {
            // The returned array is filled with nulls.
            return new CurrentTaskDetailBean[size];
        }
    };
}

/*
 * Holds one user's profile: avatar and its ID, name, account, phone, order count, the rannerNum
 * and rannerScore values, and identity-verification data. The verification data covers ID number,
 * front and back picture IDs and URLs, status and message. Fields are private and reached only
 * through getters and setters. Unlike the other beans in this package it does not implement
 * Serializable, so Java object serialization rejects it as it stands.
 */
package com.dorletec.runningman.bean;

public class UserBean {
    /**
     * 用户头像
     */
    private String headPic;

    /**
     * 用户昵称
     */
    private String name;

    private int orderCount;

    private String account;

    private String phone;

    private String rannerNum;

    /**
     * An int that stays 0 until setRannerScore runs.
     */
    private int rannerScore;

    /**
     * Picture IDs and picture URLs are held in separate fields, and setting one does not update
     * the other.
     */
    private String IDNegativePicID;

    private String IDPositivePicID;

    /**
     * 头像ID
     */
    private String headPicID;

    /**
     * 认证时候上传的图片配片 正面
     */
    private String IDPositivePicUrl;

    /**
     * 反面
     */
    private String IDNegativePicUrl;

    /**
     * 认证消息
     */
    private String authMsg;

    /**
     * Introspection keeps a name unchanged when its first two letters are capitals, so getIDNum
     * gives the property IDNum, matching the field. The IDPositive and IDNegative accessors work
     * the same way.
     */
    private String IDNum;// 身份证号码

    /**
     * 认证状态
     */
    private int authStatus;

    public String getIDNegativePicID() {
        return IDNegativePicID;
    }

    public void setIDNegativePicID(String IDNegativePicID) {
        this.IDNegativePicID = IDNegativePicID;
    }

    public String getIDPositivePicID() {
        return IDPositivePicID;
    }

    public void setIDPositivePicID(String IDPositivePicID) {
        this.IDPositivePicID = IDPositivePicID;
    }

    public String getHeadPicID() {
        return headPicID;
    }

    public void setHeadPicID(String headPicID) {
        this.headPicID = headPicID;
    }

    public String getIDPositivePicUrl() {
        return IDPositivePicUrl;
    }

    public void setIDPositivePicUrl(String IDPositivePicUrl) {
        this.IDPositivePicUrl = IDPositivePicUrl;
    }

    public String getIDNegativePicUrl() {
        return IDNegativePicUrl;
    }

    public void setIDNegativePicUrl(String IDNegativePicUrl) {
        this.IDNegativePicUrl = IDNegativePicUrl;
    }

    public String getAuthMsg() {
        return authMsg;
    }

    public void setAuthMsg(String authMsg) {
        this.authMsg = authMsg;
    }

    public String getIDNum() {
        return IDNum;
    }

    public void setIDNum(String IDNum) {
        this.IDNum = IDNum;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    /**
     * Stores any int as given; authStatus reads 0 until this runs.
     */
    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRannerNum() {
        return rannerNum;
    }

    public void setRannerNum(String rannerNum) {
        this.rannerNum = rannerNum;
    }

    public int getRannerScore() {
        return rannerScore;
    }

    public void setRannerScore(int rannerScore) {
        this.rannerScore = rannerScore;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}

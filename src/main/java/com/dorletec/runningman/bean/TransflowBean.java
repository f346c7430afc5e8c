/*
 * Holds one account flow record as Gson builds it from the server's JSON, with a signed amount,
 * the resulting balance and a numeric type.
 */
package com.dorletec.runningman.bean;

/**
 * One account flow, filled by Gson; the field names are the JSON keys.
 */
public class TransflowBean {

    public String id;

    public String createTime;

    /**
     * Signed; negative for money going out.
     */
    public double amount;

    /**
     * Balance after this flow.
     */
    public double residue;

    /**
     * 6 提现, 7 寄快递, 8 预约代取送, 9 实时代取送, 10 提现失败
     */
    public int type;

    public String memo;

    public String transFlowNum;
}

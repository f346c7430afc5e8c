/*
 * Stand-in for the push SDK's SetTagCmdMessage: the result of a set-tag call (action 10009).
 */
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {

    /**
     * sn and code are never set here.
     */
    private String sn;
    private String code;

    public SetTagCmdMessage() {
        setAction(10009);
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}

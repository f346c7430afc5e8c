/*
 * Stand-in for the push SDK's GTTransmitMessage: a pass-through (transparent) message as handed
 * to GTIntentService.onReceiveMessageData. Plain holder; the push arrives as its payload.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    /**
     * Only the payload can be set; the other getters always return null.
     */
    private String appid;
    private String taskId;
    private String messageId;
    private byte[] payload;
    private String pkgName;
    private String clientId;

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}

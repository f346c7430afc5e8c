/*
 * Stand-in for the push SDK's FeedbackCmdMessage: the receipt of sendFeedbackMessage (action 10006).
 */
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {

    /**
     * No setters exist, so every getter here returns null or 0.
     */
    private String appid;
    private String taskId;
    private String actionId;
    private String result;
    private long timeStamp;
    private String clientId;

    public FeedbackCmdMessage() {
        setAction(10006);
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getClientId() {
        return clientId;
    }
}

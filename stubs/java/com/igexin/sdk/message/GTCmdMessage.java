/*
 * Stand-in for the push SDK's GTCmdMessage: a command result as handed to
 * GTIntentService.onReceiveCommandResult, told apart by its action code.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{action=" + action + "}";
    }
}

/*
 * Stand-in for the push SDK's PushManager: keeps the state the app reads (initialised, client id,
 * push on/off) and delivers nothing. A test or the start plays the push server's part by handing
 * messages to the app's DemoIntentService.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private boolean initialized;
    private String clientId;
    private boolean pushOn = true;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        initialized = true;
        // One client id per device, kept across initialisations.
        if (clientId == null) {
            // A random local id; no push server registration happens.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The client id, or null while the SDK is not initialised. */
    public String getClientid(Context context) {
        return initialized ? clientId : null;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public void stopService(Context context) {
        // Only clears the flag, so getClientid returns null until initialize runs again.
        initialized = false;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Sends nothing and always reports success.
        return true;
    }
}

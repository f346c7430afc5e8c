/*
 * Declares a service with no behaviour of its own; onBind returns null, so no client can bind to
 * it.
 */
package com.dorletec.runningman.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service class handed to PushManager.initialize: the push SDK runs its own service under this
 * class.
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

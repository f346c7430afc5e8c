/*
 * Writes error-level logcat messages under one shared app tag.
 */
package com.dorletec.runningman.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "runningman";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

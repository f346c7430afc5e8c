/*
 * Reads and writes string values in named private SharedPreferences files; callers convert numbers
 * and flags themselves.
 */
package com.dorletec.runningman.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences access. Every value is kept as a String.
 */
public class UIUtils {

    /**
     * Returns "" when the key is missing.
     */
    public static String read(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Stores every value through String.valueOf, so a Boolean false reads back as "false".
     */
    public static void write(Context context, String fileName, Map<String, Object> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A null value is stored as the text "null", which read returns as it is rather than
            // "".
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // commit writes synchronously before returning, so a read right after sees the values.
        editor.commit();
    }
}

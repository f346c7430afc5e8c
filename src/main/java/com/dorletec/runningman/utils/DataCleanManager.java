/*
 * Measures and empties the app's cache and database directories for a settings screen. Each clean
 * method picks a directory for deleteFilesByDirectory, which empties it recursively; getFolderSize
 * walks a tree the same way to report bytes.
 */
package com.dorletec.runningman.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache size and cleaning for the settings screen.
 */
public class DataCleanManager {

    /**
     * Size in bytes of every file under the folder.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles gives null for a plain file or an unreadable path, which then counts as 0
        // bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    // /data/data/<package>/cache
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    // /mnt/sdcard/Android/data/<package>/cache
    public static void cleanExternalCache(Context context) {
        // The external cache is cleaned only while storage is mounted; getExternalCacheDir can
        // still be null, which the directory check absorbs.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    // /data/data/<package>/databases
    public static void cleanDatabases(Context context) {
        deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                if (item.isDirectory()) {
                    // Children go first because File.delete fails on a non-empty directory.
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }
}

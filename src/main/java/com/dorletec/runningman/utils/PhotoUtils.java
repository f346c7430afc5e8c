/*
 * Builds camera file names from the current local time, so calls within the same millisecond get
 * the same name.
 */
package com.dorletec.runningman.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {

    /**
     * A file name for a new camera picture, e.g. "IMG_20170714_153012_123.jpg".
     */
    public static String getRandomFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return "IMG_" + format.format(new Date()) + ".jpg";
    }
}

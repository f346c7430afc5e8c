/*
 * Holds app-wide settings: a storage folder for pictures and the two base URLs that RetrofitUtils
 * reads whenever it builds an API proxy.
 */
package com.dorletec.runningman;

import android.os.Environment;

public class Constants {

    /**
     * Local picture directory; callers append a file name ("headlogo" is the cached avatar).
     */
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getPath() + "/runningman/";

    /**
     * Main server and login server. Not final, so a test can point them at another port.
     */
    public static String BASE_URL = "http://localhost:8080/";

    /**
     * Retrofit requires a base URL that ends in "/".
     */
    public static String LOGIN_URL = "http://localhost:8080/";
}

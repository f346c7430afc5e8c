/*
 * Application subclass that keeps process-wide state in static fields: tokens, push client id,
 * location, duty flags and server version info, which network code and screens read directly.
 * onCreate stores the instance and a main-looper Handler, then asks the server for version info
 * asynchronously. The static helpers dereference instance or handler, so they work only after
 * onCreate has run. It also tracks activities for exit, wraps permission requests, checks whether
 * another app is on top, and shows or cancels a single push notification.
 */
package com.dorletec.runningman;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.activity.LauncherActivity;
import com.dorletec.runningman.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RunApp extends Application {

    // Request codes of the permission checks below; they differ from MainActivity's 101/102
    // and LoginActivity's 0, so those screens ignore these results.
    private static final int REQUEST_STORAGE = 1;
    private static final int REQUEST_GPS = 2;
    private static final int REQUEST_TASKS = 3;

    /**
     * Shared by getNotification and getNotificationClose: a new push replaces the previous one,
     * and close removes it. UpdateService uses a different id, so its progress notice is
     * unaffected.
     */
    private static final int NOTIFY_ID = 1;

    /**
     * Set in onCreate; exit, the version getters and the notification helpers all read it.
     */
    private static RunApp instance;
    /**
     * Created in onCreate; sendMessage must not be called before then, while this is still null.
     */
    private static Handler handler;

    /**
     * Filled by addActivity and emptied only by exit; an activity added twice appears twice.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static String xzkId;                 // access token, stored as runman_id
    public static String reflashID;             // refresh token
    public static String clientId;              // push client id
    public static int authState;                // 认证状态 1：未认证，2：认证中，4：认证成功，8：认证失败
    public static int todayWithdrawCount;
    public static boolean isListenningOrder;    // on duty
    public static boolean flag_yuyinbobao;      // voice announcements on
    public static double latitude;
    public static double longitude;
    public static int AndroidRannerVersion;     // latest version code on the server
    public static String AndroidRannerDownload; // its APK address
    public static String runnerClient;          // content of the runner QR code
    public static String userClient;            // content of the user QR code

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Push data arrives through sendMessage: what 1 is the client id, what 0 the payload text
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The sender must put a String in obj for what 1, or this cast throws.
                    clientId = (String) msg.obj;
                    LogUtils.e("clientId------>" + clientId);
                } else if (msg.what == 0) {
                    LogUtils.e("payload------>" + msg.obj);
                }
            }
        };
        // Until the callback runs, AndroidRannerVersion stays 0 and the three strings stay null.
        getVersionInfo();
    }

    // 服务器上的最新版本、下载地址和两个二维码内容，启动时取一次
    private void getVersionInfo() {
        RetrofitUtils.connToServer(this).getVersionInfo().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    // body() is null for non-2xx replies, and a code other than 200 leaves every
                    // field unchanged.
                    if (response.body() != null && response.body().getInt("code") == 200) {
                        // A missing key throws partway through, so earlier fields keep their new
                        // values; for example, without runnerClient the version and download
                        // address are set but both client strings stay as they were.
                        JSONObject result = response.body().getJSONObject("result");
                        AndroidRannerVersion = result.getInt("AndroidRannerVersion");
                        AndroidRannerDownload = result.getString("AndroidRannerDownload");
                        runnerClient = result.getString("runnerClient");
                        userClient = result.getString("userClient");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A failure is only passed to LogUtils.e; nothing retries during this run.
                LogUtils.e("getVersionInfo------>" + t);
            }
        });
    }

    public static RunApp getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every tracked activity; the process keeps running.
     */
    public static void exit() {
        // Activities already finishing are skipped so finish is not called on them twice.
        for (Activity activity : instance.activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing means a later exit does not touch these activities again.
        instance.activityList.clear();
    }

    public static int getVersionCode() {
        try {
            // versionCode comes from the installed package; 0 is returned if the package lookup
            // fails.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked; when it is missing, read and write are requested
        // together in one dialog.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    public static void verifyGpsPermissions(Activity activity) {
        // Only fine location is checked; when it is missing, coarse and fine are requested
        // together.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);
        }
    }

    public static void verifyTASKSPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_TASKS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_TASKS}, REQUEST_TASKS);
        }
    }

    /**
     * True when the top task's top activity belongs to another package. No task info at all
     * counts as foreground: BaseActivity asks from onResume, when this app is on screen.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, whose top activity is compared with this
        // package below.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // A null top activity counts as foreground, the same as an empty list.
            return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    /**
     * Shows the pushed text in the status bar; tapping it brings the app back.
     */
    public static void getNotification(String payload) {
        Intent intent = new Intent(instance, LauncherActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time,
        // updating its intent instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance, "runman_push")
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(instance.getString(R.string.app_name))
                .setContentText(payload)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed id replaces any earlier push notification rather than stacking
        // them.
        nm.notify(NOTIFY_ID, builder.build());
    }

    public static void getNotificationClose() {
        NotificationManager nm = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFY_ID);
    }

    public static void sendMessage(Message msg) {
        // The message is queued and handled later on the main thread.
        handler.sendMessage(msg);
    }
}

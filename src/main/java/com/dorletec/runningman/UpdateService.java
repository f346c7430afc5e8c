/*
 * Downloads an APK on a worker thread, shows its progress in an ongoing notification, then opens
 * the package installer. onStartCommand reads the two extras, posts a 0% notification and starts
 * the thread. The thread and download share the notification builder and the manager field,
 * updating the one notification id until the notice is either cancelled on success or turned into
 * a failure notice. Every start gets its own thread, and each ends with stopSelf for its own start
 * id.
 */
package com.dorletec.runningman;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorletec.runningman.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示进度，下载完成后打开安装界面
 * Extras: "Key_App_Name" (notification title and file name), "Key_Down_Url" (address of the apk).
 */
public class UpdateService extends Service {

    /**
     * Differs from RunApp's push id 1, so the download notice and push notices do not replace each
     * other.
     */
    private static final int NOTIFY_ID = 1010;

    private NotificationManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // START_NOT_STICKY below means the system does not restart this service with a null
        // intent, so the intent here always comes from a caller.
        final String appName = intent.getStringExtra("Key_App_Name");
        final String downUrl = intent.getStringExtra("Key_Down_Url");
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same builder is reused from the worker thread, so every update keeps the title and
        // icon set here.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setContentText("正在下载 0%")
                .setOngoing(true)
                .setProgress(100, 0, false);
        manager.notify(NOTIFY_ID, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saved in the app's external files directory; a second download of the same app
                // name overwrites the earlier file.
                File apk = new File(getExternalFilesDir(null), appName + ".apk");
                try {
                    download(downUrl, apk, builder);
                    // The progress notice is removed before the installer opens.
                    manager.cancel(NOTIFY_ID);
                    // Target SDK 23, so the installer may be handed a file:// uri.
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // NEW_TASK is needed to start an activity from a service.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    LogUtils.e("download apk failed---->" + e);
                    // setProgress(0, 0, false) removes the bar, and clearing ongoing lets the user
                    // dismiss the failure notice.
                    builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败");
                    manager.notify(NOTIFY_ID, builder.build());
                }
                // Runs after both success and failure; stopSelf(startId) stops the service only if
                // no newer start has arrived since.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到文件，每多1%更新一次通知
     */
    private void download(String downUrl, File apk, NotificationCompat.Builder builder) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            // getContentLength returns -1 when the server sends no length.
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // An unknown length (-1) leaves the bar at 0 until the end.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Updating only when the whole percent rises posts at most 100 notifications,
                // however many buffers are read.
                if (percent > lastPercent) {
                    lastPercent = percent;
                    builder.setProgress(100, percent, false).setContentText("正在下载 " + percent + "%");
                    manager.notify(NOTIFY_ID, builder.build());
                }
            }
        } finally {
            // Closing the output stream first flushes the file before the input stream and
            // connection are released.
            out.close();
            in.close();
            conn.disconnect();
        }
    }
}

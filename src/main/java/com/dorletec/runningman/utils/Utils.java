/*
 * Helpers shared across screens: a single app-wide waiting dialog, number and time formatting for
 * order and account views, phone masking, bitmap encoding and saving, and the spoken text for a
 * new order. The waiting dialog is static state, so ShowWaiting and CloseWaiting must be paired
 * around each request. A close from any screen dismisses whichever dialog is current.
 */
package com.dorletec.runningman.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.dorletec.runningman.Constants;
import com.dorletec.runningman.bean.OrderItemBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * The one waiting dialog of the app; ShowWaiting never stacks a second one.
     */
    private static ProgressDialog progressDialog;

    public static void ShowWaiting(Context context) {
        // A finishing activity can no longer show a dialog, so the request is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // A second call from the same activity keeps the open dialog; a call from another
            // activity closes that dialog before opening its own.
            if (progressDialog.getOwnerActivity() == context) {
                return;
            }
            CloseWaiting();
        }
        progressDialog = new ProgressDialog(context);
        if (context instanceof Activity) {
            progressDialog.setOwnerActivity((Activity) context);
        }
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Closes the waiting dialog if one is open; calling it again does nothing.
     */
    public static void CloseWaiting() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its activity window is already gone
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so a dialog whose window is gone is never reused.
            progressDialog = null;
        }
    }

    /**
     * value / divisor with one decimal, cut off like StringUtils.getKMData: 1500, 1000 gives "1.5".
     */
    public static String keepOneDecimal(int value, int divisor) {
        // Casting to long before multiplying keeps value * 10 from overflowing int; a divisor of 0
        // throws ArithmeticException.
        long tenths = (long) value * 10 / divisor;
        return tenths / 10 + "." + Math.abs(tenths % 10);
    }

    /**
     * True while an order created at createTime (epoch seconds) is inside its 60 s grab window.
     * A createTime of 0 (unknown) gives false.
     */
    public static boolean isFailTime(long createTime) {
        // An order created 30 s ago gives 30 < 60, true; one created 90 s ago gives false. A
        // createTime in the future gives a negative difference and true.
        return System.currentTimeMillis() / 1000 - createTime < 60;
    }

    /**
     * Formats epoch seconds given as decimal text. Null, empty, non-numeric or 0 (a step never
     * reached) give "".
     */
    private static String formatSeconds(String seconds, String pattern) {
        long time;
        try {
            time = Long.parseLong(seconds.trim());
        } catch (Exception e) {
            return "";
        }
        if (time <= 0) {
            return "";
        }
        // Seconds become milliseconds for Date, and the pattern is applied in the device's default
        // time zone.
        return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
    }

    public static String getLocalHourTime(String time) {
        return formatSeconds(time, "MM-dd HH:mm");
    }

    public static String getLocalHourMin(String time) {
        return formatSeconds(time, "HH:mm");
    }

    public static String getLocalDayTime(String time) {
        return formatSeconds(time, "yyyy-MM-dd");
    }

    public static String formatTime(String time) {
        return formatSeconds(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Seconds as text with its unit: 300 gives "5分钟", under a minute "45秒".
     */
    public static String secondToMinute(int seconds) {
        if (seconds < 60) {
            return seconds + "秒";
        }
        // Integer division truncates, so 119 gives "1分钟"; negative input falls under the first
        // branch, so -30 gives "-30秒".
        return seconds / 60 + "分钟";
    }

    /**
     * Shows |seconds| on the view, green when early (>= 0) and red when late (< 0).
     */
    public static void secondToMinuteColor(TextView textView, int seconds) {
        textView.setText(secondToMinute(Math.abs(seconds)));
        textView.setTextColor(seconds >= 0 ? Color.parseColor("#2DB36C") : Color.parseColor("#F24949"));
    }

    public static String getKMData(int meters) {
        return StringUtils.getKMData(meters);
    }

    /**
     * 138****5678 for an 11-digit number; shorter text comes back unchanged.
     */
    public static String getStarPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three and last four characters whatever the length, so a 13-character
        // string also comes back as 3 characters, "****" and 4 characters.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * JPEG bytes of the bitmap, for the upload.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 at full resolution, so the bytes can be large for camera pictures.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Writes the bitmap to Constants.ALBUM_PATH + fileName, creating the directory.
     */
    public static void saveFile(Bitmap bitmap, String fileName) throws IOException {
        File dir = new File(Constants.ALBUM_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Opened outside the try so the close in finally only runs on a stream that exists; an
        // existing file of the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 新订单的播报文本. self_dis is in km when selfDisUnit is "1" (e.g. "1.5"), else in metres.
     */
    public static String getSpeakString(OrderItemBean bean) {
        String typeValue = bean.getOrderType();
        String typeText = "";
        String costText = "，跑腿费" + bean.getOrder_cost() + "元，小费" + bean.getLittle_cash() + "元";
        // Types "1" and "2" keep the cost and tip text; any other non-null type is treated as
        // express and the estimate replaces that text; a null type leaves the type word empty.
        if ("1".equals(typeValue)) {
            typeText = "实时代取送";
        } else if ("2".equals(typeValue)) {
            typeText = "预约代取送";
        } else if (typeValue != null) {
            typeText = "寄快递";
            costText = "，预估费用" + bean.getEstimateCost() + "元"; // an express order carries only its estimate
        }
        String distance = "";
        if (bean.getSelf_dis() != null) {
            distance = bean.getSelf_dis() + ("1".equals(bean.getSelfDisUnit()) ? "公里" : "米");
        }
        // Type "1", goods 文件, self_dis "1.5" with unit "1", cost 8 and tip 2 give
        // "您有新的实时代取送订单，物品类型：文件，距您位置：1.5公里，跑腿费8元，小费2元".
        return "您有新的" + typeText + "订单，物品类型：" + bean.getGoodsType() + "，距您位置：" + distance + costText;
    }
}

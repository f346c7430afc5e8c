/*
 * A seconds countdown drawn as two digit TextViews, tens and units, whose text is the live
 * countdown state. start() schedules a java.util.Timer task every 1000 ms that bumps count and
 * posts to a Handler. That Handler is bound to the thread that built the view, so countDown and
 * the time-left callback run there. countDown decrements the units digit and borrows into the tens
 * digit. When both digits reach zero, it clears the rotation animation and notifies the end
 * listener with the stored index. Call setTime before start so the digits and BASIC_TIME agree,
 * and call stop to release the timer.
 */
package com.dorletec.runningman.widget.timerview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerView extends LinearLayout {
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;
    private ImageView iv_rotate;
    private int sec_decade;//秒十位位置
    private int sec_unit;//秒个位位置
    private Context context;
    private Timer timer;
    private IOnTimeEndedListener onTimeEndedListener;
    private IOnTimeLeftListener onTimeLeftListener;
    private int count;
    private String index = "";
    /**
     * Total ticks allowed per start; setTime overwrites it, and the tick task stops posting once
     * count reaches it.
     */
    private int BASIC_TIME = 60;//基本计时单位：秒

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_countdowntimer, this);
        tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
        iv_rotate = (ImageView) view.findViewById(R.id.iv_rotate);
    }

    /**
     * Each message is one tick: the displayed digits are decremented first, then the remaining
     * count is reported.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDown();
            getLeftTime();
        }
    };

    /**
     * count is reset on every call, but a second timer is created only if none exists. Calling
     * start while running restarts the tick budget on the same timer.
     */
    public void start() {
        count = 0;
        if (timer == null) {
            timer = new Timer();
            // The first run has zero delay, so the first decrement happens immediately. Later runs
            // follow at one-second intervals.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // After BASIC_TIME ticks the task keeps running but posts nothing more until
                    // stop cancels it.
                    if (BASIC_TIME - count > 0) {
                        count++;
                        handler.sendEmptyMessage(0);
                    }
                }
            }, 0, 1000);
        }
    }

    public void startAnimation() {
        Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        iv_rotate.setAnimation(loadAnimation);
        iv_rotate.startAnimation(loadAnimation);
    }

    /**
     * 获取剩余时间
     */
    private void getLeftTime() {
        // For example, BASIC_TIME 60 after the first tick reports 59.
        int leftTime = BASIC_TIME - count;
        if (onTimeLeftListener != null)
            onTimeLeftListener.timerLeft(leftTime);
    }

    public void stop() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot be rescheduled, so it is cleared so that the next
            // start builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    public void setTime(int sec) {
        if (sec < 0) {
            throw new RuntimeException("Time format is error,please check out your code");
        }
        BASIC_TIME = sec;
        // For example, 45 splits into 4 and 5. A value above 99, such as 125, gives tens text "12"
        // and units text "5".
        sec_decade = sec / 10;
        sec_unit = sec - sec_decade * 10;
        tv_sec_decade.setText("" + sec_decade);
        tv_sec_unit.setText("" + sec_unit);
    }


    private void countDown() {
        try {
            // The tens digit is touched only when the units call returns true, because &&
            // short-circuits. For example, "1","0" becomes "0","9", and "0","1" becomes "0","0"
            // and ends the countdown.
            if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade)) {
                LogUtils.e("countDown_timerEnd------>" + BASIC_TIME + "---" + count+"==="+index);
                Animation animation = iv_rotate.getAnimation();
                if (animation != null) {
                    iv_rotate.clearAnimation();
                }
                // For a one-second countdown, the end reached on the first tick does not notify
                // the listener.
                if (BASIC_TIME == 1 && count == 1) {
                    return;
                } else {
                    if (onTimeEndedListener != null)
                        onTimeEndedListener.timerEnd(index);
                }
            }
        } catch (Exception e) {
            // Parse failures from non-numeric digit text are caught here and logged, so a tick
            // never throws out of the handler.
            LogUtils.e("倒计时动画出现问题================》" + e.toString());
            e.printStackTrace();
        }
    }

    private boolean isCarry4Decade(TextView tv) {
        boolean flag = false;
        // This reads the units text after isCarry4Unit has already updated it.
        int sec = Integer.valueOf(tv_sec_unit.getText().toString());
        int value = Integer.valueOf(tv.getText().toString());
        if (sec == 0 && value == 0) {
            tv.setText("0");
            flag = true;
            return flag;
        }
        value--;
        if (value < 0) {//此位进一位
            tv.setText("" + 0);
            flag = true;
        } else {//此位的值减去一
            if (sec == 0 && value == 0) {
                tv.setText("0");
                flag = true;
            } else {
                tv.setText("" + value);
                flag = false;
            }
        }
        return flag;
    }

    private boolean isCarry4Unit(TextView tv) {
        boolean flag = false;
        // Here sec holds the tens digit.
        int sec = Integer.valueOf(tv_sec_decade.getText().toString());
        int value = Integer.valueOf(tv.getText().toString());
        value--;
        // Going below zero wraps the units to 9 and signals a borrow from the tens digit.
        if (value < 0) {//此位进一位
            tv.setText("" + 9);
            flag = true;
        } else {//此位的值减去一
            // Reaching 0 while the tens digit is 0 also returns true, so the tens check can detect
            // the end.
            if (sec == 0 && value == 0) {
                tv.setText("0");
                flag = true;
            } else {
                tv.setText("" + value);
                flag = false;
            }
        }
        return flag;
    }

    public String getCurTime() {
        String time = "";
        String secUnit = tv_sec_unit.getText().toString();
        String secDecade = tv_sec_decade.getText().toString();
        // Tens text comes first, so digits 0 and 5 give "05".
        time = time.concat(secDecade).concat(secUnit);
        return time;
    }

    public void setIOnTimeEndedListener(IOnTimeEndedListener listener) {
        this.onTimeEndedListener = listener;
    }

    public void setIOnTimeLeftListener(IOnTimeLeftListener listener) {
        this.onTimeLeftListener = listener;
    }

    /**
     * Opaque tag handed back unchanged in timerEnd; it defaults to an empty string.
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public interface IOnTimeEndedListener {
        public void timerEnd(String index);
    }

    public interface IOnTimeLeftListener {
        public void timerLeft(int leftTime);
    }
}

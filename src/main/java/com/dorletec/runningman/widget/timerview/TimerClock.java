/*
 * Counts whole seconds up from a set value and shows the count as this TextView's text. start
 * posts the tick runnable on the main looper, and the runnable reposts itself every 1000 ms until
 * stop removes it. The running flag keeps a second start from posting a second chain, which would
 * count twice as fast. setTime and every tick both go through showTime, and the protected getters
 * split the same total for subclasses.
 */
package com.dorletec.runningman.widget.timerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Count-up clock shown as HH:mm:ss, one tick per second on the main looper. The value is kept as
 * whole seconds, so setTime carries any field past 59 (0h 0m 80s shows 00:01:20).
 */
public class TimerClock extends TextView {
    private int totalSec;
    private boolean running;
    /**
     * Bound to the main looper, so tick runs on the UI thread, where setText may be called.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            totalSec++;
            showTime();
            // Each delay is counted from when this tick ran, so any lateness in a tick adds to the
            // next one.
            handler.postDelayed(this, 1000);
        }
    };

    public TimerClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        showTime();
    }

    public void setTime(int hour, int min, int sec) {
        // Example: setTime(1, 2, 5) stores 3725 seconds.
        totalSec = hour * 3600 + min * 60 + sec;
        showTime();
    }

    /**
     * A clock that is already running keeps its schedule.
     */
    public void start() {
        if (!running) {
            running = true;
            // The first increment comes one second after start, not at once.
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Stops counting; the value reached stays shown and readable.
     */
    public void stop() {
        running = false;
        // Removing the pending tick means a later start waits a full second before its first
        // increment.
        handler.removeCallbacks(tick);
    }

    protected int getHour() {
        return totalSec / 3600;
    }

    protected int getMin() {
        // For 3725 seconds: 3725 / 60 = 62 whole minutes, and 62 % 60 = 2, shown as 01:02:05.
        return totalSec / 60 % 60;
    }

    protected int getSec() {
        return totalSec % 60;
    }

    private void showTime() {
        setText(String.format(Locale.US, "%02d:%02d:%02d", getHour(), getMin(), getSec()));
    }
}

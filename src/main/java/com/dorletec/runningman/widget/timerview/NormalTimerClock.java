/*
 * Adds a compact readout to the TimerClock count-up clock, built from the same hour, minute and
 * second fields as the shown HH:mm:ss text.
 */
package com.dorletec.runningman.widget.timerview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The on-duty clock whose value MainActivity saves: the same count-up clock as TimerClock.
 */
public class NormalTimerClock extends TimerClock {

    public NormalTimerClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Six digits HHmmss, e.g. "150418", the form DateUtil.getClockHour/Min/Sec read back.
     */
    public String getCurTime() {
        // Hours above 99 take more digits: 100 hours exactly gives the seven characters 1000000.
        return String.format(Locale.US, "%02d%02d%02d", getHour(), getMin(), getSec());
    }
}

/*
 * Date helpers built on the default time zone. One checks whether an epoch-millisecond value falls
 * on today's calendar day. Three parse a six-digit HHmmss clock string into hour, minute and
 * second. Three split the absolute gap between two millisecond timestamps into whole hours,
 * minutes within the hour and seconds within the minute. Each diff helper returns 0 when
 * quit_sys_time is zero or negative.
 */
package com.dorletec.runningman.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Formats epoch millis as a 14-character yyyyMMddHHmmss string in the default time zone; a new
	 * formatter is built per call.
	 */
	private static String getCurrDate(long currTime) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDateFormat.format(new Date(currTime));
	}

	/**
	 * 描述：是否是当天的时间
	 * 
	 * @param 返回值
	 *            :true如果是,否则为false
	 */
	@SuppressWarnings("deprecation")
	public static boolean IsToday(long day) throws ParseException {

		Calendar pre = Calendar.getInstance();
		Date predate = new Date(System.currentTimeMillis());
		pre.setTime(predate);

		Calendar cal = Calendar.getInstance();
		Date date = new Date(day);
		cal.setTime(date);

		// Matches the year first, then the day-of-year, so two instants only minutes apart on
		// either side of midnight count as different days.
		if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
			int diffDay = cal.get(Calendar.DAY_OF_YEAR)
					- pre.get(Calendar.DAY_OF_YEAR);

			if (diffDay == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 当前时钟的时
	 * 
	 * @param cur_time
	 *            //eg:150418
	 */
	public static int getClockHour(String cur_time) {
		int hour = 0;
		// Only an exactly six-character string is parsed: "150418" gives 15 here, 4 in getClockMin
		// and 18 in getClockSec. Null, empty or other lengths give 0, and six non-digit characters
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(cur_time) && cur_time.length() == 6) {
			hour = Integer.parseInt(cur_time.substring(0, 2));
		}
		return hour;
	}

	/**
	 * 当前时钟的分
	 * 
	 * @param cur_time
	 *            //eg:150418
	 */
	public static int getClockMin(String cur_time) {
		int min = 0;
		if (!TextUtils.isEmpty(cur_time) && cur_time.length() == 6) {
			min = Integer.parseInt(cur_time.substring(2, 4));
		}
		return min;
	}

	/**
	 * 当前时钟的秒
	 * 
	 * @param cur_time
	 *            //eg:150418
	 */
	public static int getClockSec(String cur_time) {
		int sec = 0;
		if (!TextUtils.isEmpty(cur_time) && cur_time.length() == 6) {
			sec = Integer.parseInt(cur_time.substring(4, 6));
		}
		return sec;
	}

	//获取当前时钟 时间差的小时
	public static int getDiffClockHour(long newSysTime, long quit_sys_time) {
		int diff_hour = 0;
		if (quit_sys_time > 0) {
			// The order of the arguments does not matter because of abs; the result is truncated
			// to whole hours. For example, a gap of 7,384,000 ms divided by 3,600,000 gives 2.
			diff_hour = (int) (Math.abs(newSysTime-quit_sys_time)/1000/60/60);
		}
		return diff_hour;
	}

	//获取当前时钟 时间差的分钟
	public static int getDiffClockMin(long newSysTime, long quit_sys_time) {
		int diff_min = 0;
		if (quit_sys_time > 0) {
			long diffTime = Math.abs(newSysTime-quit_sys_time);
			int diff_hour = (int) (diffTime/1000/60/60);
			// Both branches give the minutes within the hour. A gap of 7,384,000 ms leaves 184,000
			// ms after the whole hours, which is 3 minutes. Under one hour, the modulo would equal
			// the full gap anyway.
			if (diff_hour > 0) {
				diff_min = (int) (diffTime % (60*60*1000))/1000/60;
			}else {
				diff_min = (int) (diffTime/1000/60);
			}
		}
		return diff_min;
	}

	//获取当前时钟 时间差的秒
	public static int getDiffClockSec(long newSysTime, long quit_sys_time) {
		int diff_sec = 0;
		if (quit_sys_time > 0) {
			long diffTime = Math.abs(newSysTime-quit_sys_time);
			int diff_hour = (int) (diffTime/1000/60/60);
			if (diff_hour > 0) {
				int diff_min = (int) (diffTime % (60*60*1000))/1000/60;
				// Gives the seconds within the minute. A gap of 7,384,000 ms leaves 184,000 %
				// 60,000 = 4,000 ms, which is 4 seconds.
				if (diff_min > 0) {
					diff_sec = (int) (diffTime % (60*1000))/1000;
				} else {
					// The minutes within the hour are zero here, so the remainder of the hour is
					// under 60,000 ms. For example, a gap of 3,605,000 ms gives 5 seconds.
					diff_sec = (int) (diffTime % (60*60*1000))/1000;
				}
			}else {
				int diff_min = (int) (diffTime/1000/60);
				if (diff_min > 0) {
					diff_sec = (int) ((diffTime % (60*1000))/1000);//分钟以上的秒
				} else {
					diff_sec = (int) (diffTime/1000);//分钟以外的秒
				}
			}
		}
		return diff_sec;
	}


	
}

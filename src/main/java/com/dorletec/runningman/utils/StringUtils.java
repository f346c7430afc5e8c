/*
 * Stateless static helpers: regex checks on user input, formatting of phone numbers, distances and
 * epoch seconds, a comparison of a picked date with today, and a background-colour highlight for
 * part of a TextView's text. The methods do not call one another, except isMobileNo, which uses
 * isEmpty for its null check.
 */
package com.dorletec.runningman.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
	public static final String UTF_8 = "utf-8";

	public static boolean isEmpty(CharSequence str)
	{
		if (str == null || "".equals(str))
			return true;
		else
			return false;
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNo(String mobiles)
	{
		// A three-character prefix from the listed 13x to 18x groups, then eight digits, eleven in
		// all: 13812345678 passes, 12812345678 fails.
		String telRegex = "^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(17[0,1,3,5-8])|(18[0-9]))\\d{8}$";
		if (isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 验证身份证号的正则表达式
	 */
	public static boolean isIDNum(String numString)
	{
		boolean result = false;
		if (!TextUtils.isEmpty(numString))
		{
			// Exactly 15 digits, or 17 digits followed by a digit or X or x.
			String regex = "(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)";
			if (numString.matches(regex))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 验证姓名
	 */
	public static boolean isName(String name)
	{
		boolean result = false;
		if (!TextUtils.isEmpty(name))
		{
			// Either 2 to 12 characters from U+4E00 to U+9FA5 or 4 to 24 ASCII letters; mixed
			// scripts and spaces fail.
			String regex = "^(([\u4E00-\u9FA5]{2,12})|([a-zA-Z]{4,24}))$";
			if (name.matches(regex))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 电子邮箱
	 */
	public static boolean isEmailNo(String email)
	{
		Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

		// Any address of the form name@domain.tld passes. A null email throws here.
		Matcher m = p.matcher(email);
		return m.matches();

	}

	/**
	 * 验证短信验证码
	 */
	public static boolean isVrityCode(String code)
	{
		String telRegex = "^([0-9])\\d{5}$";
		if (TextUtils.isEmpty(code))
			return false;
		else
			return code.matches(telRegex);
	}

	/**
	 * 验证密码格式(密码长度6-18位之间，不含中文字符)
	 */
	public static boolean isPassword(String password)
	{
		// matches() covers the whole string: 6 to 18 characters, none in U+4E00 to U+9FA5.
		Pattern p = Pattern.compile("[^\\u4e00-\\u9fa5]{6,18}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	/**
	 * 输入手机号码添加横线
	 */
	public static String setTell(String phone)
	{
		String result = "";
		if (!TextUtils.isEmpty(phone))
		{
			if (phone.length() == 11)
			{
				// Splits 3-3-5, so 13812345678 becomes 138-123-45678; null or empty input gives an
				// empty string, and other lengths pass through unchanged.
				result = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6, phone.length());
			}
			else
			{
				result = phone;
			}
		}
		return result;
	}

	/**
	 * 时间选择：判断所选日期是否不早于今天
	 */
	public static boolean isDateCompile(String year, String month, String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sdf.format(new Date());
		int yearInt = Integer.parseInt(nowDate.substring(0, 4));
		int mouthInt = Integer.parseInt(nowDate.substring(5, 7));
		int dayInt = Integer.parseInt(nowDate.substring(8, 10));
		int yearChoose = Integer.parseInt(year);
		int mouthChoose = Integer.parseInt(month);
		int dayChoose = Integer.parseInt(date);
		// Year, then month, then day decide, with today's date taken in the default time zone; a
		// date equal to today returns true.
		if (yearChoose < yearInt)
		{
			return false;
		}
		else if (yearChoose > yearInt)
		{
			return true;
		}
		else
		{ // yearChoose==yearInt
			if (mouthChoose < mouthInt)
			{
				return false;
			}
			else if (mouthChoose > mouthInt)
			{
				return true;
			}
			else
			{ // mouthChoose==mouthInt
				if (dayChoose >= dayInt)
				{
					return true;
				}
				else if (dayChoose < dayInt)
				{
					return false;
				}
			}
		}
		return true;
	}

	// 返回的里程数据：xxx或者x.x
	public static String getKMData(int totalMileage)
	{
		String result;
		if (totalMileage < 1000)
		{
			result = totalMileage + "";
		}
		else
		{
			int kmInt = totalMileage / 1000;
			// The hundreds digit becomes one decimal, truncated: 12345 gives "12.3" and 1999 gives
			// "1.9"; values under 1000 stay whole, so 999 gives "999".
			int bmInt = (totalMileage % 1000) / 100;

			result = kmInt + "." + bmInt;
		}

		return result;
	}

	/**
	 * 将秒转为时间
	 */
	public static String getStringTime(String cc_time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long lcc_time = Long.valueOf(cc_time);
		// Input counts seconds since the epoch, so it is scaled to milliseconds before formatting
		// in the default time zone.
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	/******************************* 设置部分文字高亮显示 **************************/
	/**
	 * 设置部分文字背景颜色不同
	 * 
	 * @param context
	 *            上下文
	 * @param textView
	 *            要设置的文字控件
	 * @param text
	 *            要设置的文本内容
	 * @param start
	 *            起始位置
	 * @param end
	 *            结束位置
	 * @param color
	 *            不同的颜色
	 */
	public static void getColotTextView(Context context, TextView textView, String text, int start, int end, int color)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// color is a resource ID, not an ARGB value; start and end must lie within text.
		BackgroundColorSpan redSpan = new BackgroundColorSpan(context.getResources().getColor(color));
		builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/**
	 * 把时间字符串转换成对应的时间戳（参数为String）
	 * 
	 * @param timeStr
	 * 时间字符串 
	 * @param format
	 * 时间格式
	 * @return
	 * 返回时间戳
	 */
	public static long getTimeStamp(String timeStr,String format) {
		SimpleDateFormat format1 = new SimpleDateFormat(format);
		long time = 0;
		try {
			time = format1.parse(timeStr).getTime();

		} catch (ParseException e) {
			// On a parse failure the trace is printed and 0 is returned, the same value as the
			// epoch itself.
			e.printStackTrace();
		}
		return time;

	}

}

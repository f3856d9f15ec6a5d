/*
 * Static helpers converting between epoch milliseconds and text: the /Date(ms+zone)/ JSON form,
 * "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" strings, age levels from Constants, and Chinese
 * relative-time labels. The two formatters are shared static instances using the device's default
 * time zone and locale.
 */
package com.jh.mvp.common.utils;

import android.text.TextUtils;

import com.jh.mvp.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
							"yyyy-MM-dd");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
	/**
	 * Group 2 is the millisecond count and group 3 the optional "+zone" suffix;
	 * "/Date(1000+0800)/" gives 1000 and +0800.
	 */
	private static final String JSON_DATE_TO_MILLISECONDS = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
	/**
	 * formatTime always writes the +0800 suffix, e.g. 1000 becomes /Date(1000+0800)/.
	 */
	private static final String JSON_FORMATER = "/Date(%1$s+0800)/";

	/**
	 * Empty or null input gives 0; any other input must match the pattern, since group throws
	 * IllegalStateException after a failed match.
	 */
	public static long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}

		Pattern pattern = Pattern.compile(JSON_DATE_TO_MILLISECONDS);
		Matcher matcher = pattern.matcher(time);
		matcher.matches();
		//get time zone
		String timeZone = matcher.group(3);
		//get time in ms from json format time
		time = matcher.replaceAll("$2");
		// The zone only changes how the calendar splits the instant into fields; the returned
		// millis equal the parsed number.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
		calendar.setTimeInMillis(Long.valueOf(time));

		return calendar.getTimeInMillis();
	}

	public static String formatTime(long time) {
		return String.format(JSON_FORMATER, time);
	}

	/***
	 * 时间戳转日期字符串
	 * @param time
	 * @return
	 */
	public static String timeToDateString(long time) {
		Date date = new Date();
		date.setTime(time);
		return timeToDateStrings(date);
	}

	public static String timeToDateStrings(Date date) {
		return DATE_FORMAT.format(date);
	}
	
	public static String timeToString(long time) {
		Date date = new Date();
		date.setTime(time);
		return timeToStrings(date);
	}
	
	public static String dateToString(long time) {
		return DATE_FORMAT.format(time);
	}
	
	/***
	 * 字符串转时间毫秒数
	 * @param date
	 * @return
	 */
	public static long timeToMillion(String date) {
		// Returns 0 when the text does not match "yyyy-MM-dd HH:mm".
		long millionSeconds = 0;
		try {
			millionSeconds = TIME_FORMAT.parse(date).getTime();//毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	public static String timeToStrings(Date date) {
		return TIME_FORMAT.format(date);
	}

	/**
	 * string is  yyyy-MM-dd
	 * 
	 * @param str
	 * @return
	 */
	public static long stringToTime(String str) {
		long time = 0;
		try {
			time = DATE_FORMAT.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unlike timeToMillion, a parse failure here falls back to the current time instead of
			// 0.
			time = new Date().getTime();
		}
		return time;
	}

	/**
	 * @param currentTime
	 *            时间搓
	 * @return boolean 设置时间过 true
	 * */
	public static boolean isTimeSet(long currentTime) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTime);
		int year = c.get(Calendar.YEAR);

		boolean isset = true;
		// Any instant before year 1900 counts as not set.
		if (year < 1900) {
			isset = false;
		}
		return isset;
	}

	/**
	 * @param ageLv
	 * @param currentTime
	 *            不大于0 以当前系统时间为基准，大于0 以该时间为基准
	 * */
	public static long ageToTime(int ageLv, long currentTime) {
		Calendar c = Calendar.getInstance();

		// Zero or negative keeps the calendar at the current time.
		if (currentTime > 0) {
			c.setTimeInMillis(currentTime);
		}

		switch (ageLv) {
		case Constants.AGE_LEVEL_1:
			// Subtracts whole years and keeps month, day and time; an unknown level returns the
			// base time unchanged.
			c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 2);
			break;
		case Constants.AGE_LEVEL_2:
			c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 5);
			break;
		case Constants.AGE_LEVEL_3:
			c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 8);
			break;
		case Constants.AGE_LEVEL_4:
			c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 10);
			break;
		default:

		}
		return c.getTimeInMillis();
	}

	public static int getAgeLevByAge(int age) {

		int lv = Constants.AGE_LEVEL_3;

		// Ages up to 3, including 0 and negatives, give level 1; 4 to 6 give level 2; 7 to 9 give
		// level 3; anything above gives level 4.
		if (age <= 3) {
			lv = Constants.AGE_LEVEL_1;
		} else if (age > 3 && age <= 6) {
			lv = Constants.AGE_LEVEL_2;
		} else if (age > 6 && age <= 9) {
			lv = Constants.AGE_LEVEL_3;
		} else {
			lv = Constants.AGE_LEVEL_4;
		}

		return lv;
	}
	
	  public static String getInterval(Date createAt) {
	        Date date = new Date();
	        long interval = (date.getTime() - createAt.getTime()) / 1000;// 秒
	        // Seconds elapsed, clamped to 0 so future timestamps read as just now.
	        interval = interval < 0 ? 0 : interval;
	        // Each label names the lower end of its bucket, e.g. 1500 s (25 minutes) passes 1200
	        // but not 1800 and yields the 20-minute label; beyond 24 hours the absolute month, day
	        // and time are shown.
	        if (interval <= 10 * 60)
	            return "刚刚";
	        else if (interval <= 10 * 2 * 60)
	            return "10分钟前";
	        else if (interval <= 10 * 3 * 60)
	            return "20分钟前";
	        else if (interval <= 10 * 6 * 60)
	            return "30分钟前";
	        else if (interval <= 10 * 12 * 60)
	            return "1小时前";
	        else if (interval <= 10 * 30 * 60)
	            return "2小时前";
	        else if (interval <= 10 * 60 * 60)
	            return "5小时前";
	        else if (interval <= 10 * 2 * 60 * 60)
	            return "10小时前";
	        else if (interval <= 24 * 60 * 60)
	            return "20小时前";
	        else
	            return getFormatTime(createAt, "MM月dd日 HH:mm");
	    }
	 private static String getFormatTime(Date createAt, String string) {
	        // A new formatter is made per call, so this pattern does not touch the shared ones.
	        SimpleDateFormat format = new SimpleDateFormat(string);

	        return format.format(createAt);
	    }
}

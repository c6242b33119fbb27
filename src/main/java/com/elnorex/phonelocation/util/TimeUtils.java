/*
 * Formats epoch times with a new SimpleDateFormat on every call, so no formatter state is shared,
 * and builds dates offset from today.
 */
package com.elnorex.phonelocation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    public static String convertTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 相对今天偏移 day 天的日期，如 "05月20日"
     */
    public static String getMonthAndDay(int day) {
        return convertTime(offsetDay(day), "MM月dd日");
    }

    /**
     * 相对今天偏移 day 天的日期，格式 yyyy-MM-dd（查询轨迹用）
     */
    public static String getMonthAndDayTimeFormat(int day) {
        return convertTime(offsetDay(day), "yyyy-MM-dd");
    }

    private static long offsetDay(int day) {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over months and years, e.g. -1 on the first of a month gives the
        // previous month's last day; the time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }
}

/*
 * Turns timestamps into relative Chinese labels, and second counts into a minutes:seconds string.
 * formatAddTime first reads the current clock fields, then points the same Calendar at the parsed
 * time and compares field by field, from year down to second.
 */
package com.zalvolio.wyh.handler;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeHandler {

    /**
     * Expects yyyy-MM-dd HH:mm:ss. Null or empty input, and text that fails to parse, come back
     * unchanged.
     */
    public static String formatAddTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(time);
                Calendar cal = Calendar.getInstance();
                int nowYear = cal.get(Calendar.YEAR);
                int nowDay = cal.get(Calendar.DAY_OF_YEAR);
                int nowHour = cal.get(Calendar.HOUR_OF_DAY);
                int nowMinute = cal.get(Calendar.MINUTE);
                int nowSecond = cal.get(Calendar.SECOND);

                cal.setTime(date);
                // A different year shows the full date. Within the same year the day-of-year gap
                // picks the label: over 7 gives month and day, 1 gives yesterday, 2 to 7 gives
                // that many days ago, and zero or less goes on to hours.
                if (nowYear != cal.get(Calendar.YEAR)) {
                    return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
                }
                int day = nowDay - cal.get(Calendar.DAY_OF_YEAR);
                if (day > 7) {
                    return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
                }
                if (day > 0) {
                    if (day == 1) {
                        return "昨天";
                    }
                    return day + "天前";
                }
                int hour = nowHour - cal.get(Calendar.HOUR_OF_DAY);
                int minute;
                int second;
                // From here nowMinute and nowSecond hold the parsed minute and second. An
                // unfinished hour is counted down: now 10:05 and parsed 09:20 give 60 - 20 + 5 =
                // 45 minutes ago, while now 12:30 and parsed 09:40 give 2 hours ago.
                if (hour > 0) {
                    minute = nowMinute;
                    second = nowSecond;
                    nowMinute = cal.get(Calendar.MINUTE);
                    nowSecond = cal.get(Calendar.SECOND);
                    if (minute < nowMinute) {
                        if (hour == 1) {
                            return (60 - nowMinute + minute) + "分钟前";
                        } else {
                            return (hour - 1) + "小时前";
                        }
                    } else {
                        return hour + "小时前";
                    }
                } else {
                    minute = nowMinute - cal.get(Calendar.MINUTE);
                    second = nowSecond;
                    nowSecond = cal.get(Calendar.SECOND);
                    // The same rule by seconds: now 10:05:10 and parsed 10:03:50 give minute 2,
                    // and 10 < 50 makes it 1 minute ago.
                    if (minute > 0) {
                        if (second < nowSecond) {
                            if (minute == 1) {
                                return "刚刚";
                            } else {
                                return (minute - 1) + "分钟前";
                            }
                        } else {
                            return minute + "分钟前";
                        }
                    } else {
                        return "刚刚";
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return time;
            }
        } else {
            return time;
        }
    }

    /**
     * Takes whole seconds and pads each part to two digits, so 125 gives 02:05. Minutes never roll
     * into hours: 6000 gives 100:00.
     */
    public static String formatVideoDuration(long duration) {
        String durationStr;
        long minute = duration / 60;
        long second = duration - (minute * 60);
        if (minute < 10) {
            durationStr = "0" + minute;
        } else {
            durationStr = minute + "";
        }
        durationStr += ":";
        if (second < 10) {
            durationStr += "0" + second;
        } else {
            durationStr += second + "";
        }
        return durationStr;
    }
}

/*
 * Static helpers that turn epoch-millisecond times into strings in the default time zone and
 * locale. Each call builds a new SimpleDateFormat, so no instance is shared between threads.
 * Methods taking a caller pattern, plus formatDateTime(long) and currentHour, catch exceptions and
 * fall back to "" or -1. The other fixed-pattern methods let exceptions propagate. formatDuration
 * renders elapsed time, and formatRelativeTime produces Chinese "ago" labels.
 */
package com.dorrorex.pilipili.core.j;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the lint warning for SimpleDateFormat created without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
    }

    public static String formatNow(String format) {
        String formatNow;
        try {
            formatNow = new SimpleDateFormat(format).format(new Date(now()));
        } catch (Exception e) {
            e.printStackTrace();
            formatNow = "";
        }
        return formatNow;
    }

    public static String formatYear(Long l) {
        return new SimpleDateFormat("yyyy").format(new Date(l));
    }

    public static String formatYearMonth(Long l) {
        return new SimpleDateFormat("yyyy-MM").format(new Date(l));
    }

    public static String formatMonthDay(Long l) {
        return new SimpleDateFormat("MM-dd").format(new Date(l));
    }

    /**
     * @return 返回24小时制时间。
     */
    public static int currentHour() {
        // "HH" yields 00 to 23. -1 is returned when formatting or parsing fails.
        int hour = -1;
        try {
            String time = new SimpleDateFormat("HH").format(new Date(now()));
            if (time != null && !time.equals("")) {
                hour = Integer.valueOf(time);
                if (hour < 0 || hour > 24) hour = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour;
    }

    public static String formatDateTime(long dateTime) {
        String formatNow;
        try {
            formatNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dateTime));
        } catch (Exception e) {
            e.printStackTrace();
            formatNow = "";
        }
        return formatNow;
    }

    public static String formatDateTime(long dateTime, String format) {
        String formatNow;
        try {
            formatNow = new SimpleDateFormat(format).format(new Date(dateTime));
        } catch (Exception e) {
            e.printStackTrace();
            formatNow = "";
        }
        return formatNow;
    }

    /**
     * Non-positive input gives "00:00". Otherwise minutes and seconds are zero-padded, and an
     * unpadded hour count is prepended from one hour upward. For example, 65000 gives "01:05", and
     * 3725000 gives totalSeconds 3725, minutes 62 % 60 = 2 and seconds 5, so "1:02:05".
     */
    public static String formatDuration(long duration) {
        String ret;
        if (duration > 0) {
            String hour;
            // The int cast truncates to whole seconds.
            int totalSeconds = (int) (duration / 1000);
            int minutes = totalSeconds / 60 % 60;
            int seconds;
            if (minutes >= 10) {
                ret = String.valueOf(minutes);
            } else {
                ret = "0" + String.valueOf(minutes);
            }
            ret += ":";
            seconds = totalSeconds % 60;
            if (seconds >= 10) {
                ret += String.valueOf(seconds);
            } else {
                ret += "0" + String.valueOf(seconds);
            }

            // Hours come from the raw milliseconds and do not wrap at 24, so 90000000 ms gives
            // "25:00:00".
            if (duration >= 60 * 60 * 1000) {
                String h = String.valueOf(duration / (60 * 60 * 1000));
                hour = h + ":";
                ret = hour + ret;
            }
        } else {
            ret = "00:00";
        }
        return ret;
    }

    /**
     * The argument must be decimal milliseconds; other text throws NumberFormatException from
     * parseLong.
     */
    public static String formatDate(String date) {
        Long l = Long.parseLong(date);
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(l));
    }

    public static String formatToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now()));
    }

    public static String formatYesterday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now() - 24 * 60 * 60 * 1000));
    }

    /**
     * Both times are encoded as yyyyMMddHHmmss numbers. Dividing by 10^10, 10^8, 10^6, 10^4 and
     * 10^2 keeps prefixes up to year, month, day, hour and minute. The first prefix where the
     * current time is larger picks the unit, in years, months, days, hours or minutes ago. Units
     * follow calendar fields, not elapsed time: any earlier calendar year yields "N年前", with N the
     * year difference. The same minute, or a future time, yields "1分钟前".
     */
    public static String formatRelativeTime(java.util.Date date) {
        long times = 0;
        long time_now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(DateUtils.now())));
        long time_date = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(date));
        String re = "";
        try {
            if (time_date == 0) {
                re = "";
            } else {
                times = time_now / 10000000000L - time_date / 10000000000L;
                if (times > 0) {
                    re = times + "年前";
                } else {
                    times = time_now / 100000000 - time_date / 100000000;
                    if (times > 0) {
                        re = times + "月前";
                    } else {
                        times = time_now / 1000000 - time_date / 1000000;
                        if (times > 0) {
                            re = times + "天前";
                        } else {
                            times = time_now / 10000 - time_date / 10000;
                            if (times > 0) {
                                re = times + "小时前";
                            } else {
                                times = time_now / 100 - time_date / 100;
                                if (times > 0) {
                                    re = times + "分钟前";
                                } else {
                                    re = 1 + "分钟前";
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return re;
    }

}

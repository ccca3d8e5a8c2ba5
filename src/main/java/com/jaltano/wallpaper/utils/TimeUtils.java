/*
 * Time helpers: the current Unix time in seconds as a number or string, today's date in a named
 * time zone, and a second count rendered either as clock text or as hour-minute-second text. Both
 * renderings split the count the same way and share unitFormat for two-digit padding.
 */
package com.jaltano.wallpaper.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    public static long unixTime() {
        try {
            // Integer division by 1000 drops the milliseconds, truncating to whole seconds; the
            // catch returns a fixed fallback.
            return System.currentTimeMillis() / 1000;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("TimeUtil unixTime, " + e.getMessage());
        }
        return 19970701;
    }

    public static String unixTimeString() {
        try {
            return String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("TimeUtil unixTime, " + e.getMessage());
        }
        return "19970701";
    }

    public static String getTimeZoomTime(String timeZoom) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad zone name still
        // yields a date, just in GMT.
        format.setTimeZone(TimeZone.getTimeZone(timeZoom));
        return format.format(new Date());
    }

    /**
     * 秒数转化为时:分:秒
     *
     * @param seconds 秒数
     * @return
     */
    public static String secondToTime(long seconds) {
        // 3725 seconds gives h=1, m=2, s=5 and so "01:02:05"; under one hour the hour field is
        // dropped, so 125 gives "02:05". Hours are not capped, so 360000 gives "100:00:00".
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = (seconds % 60);
        if (h > 0) {
            return unitFormat(h) + ":" + unitFormat(m) + ":" + unitFormat(s);
        } else {
            return unitFormat(m) + ":" + unitFormat(s);
        }
    }

    /**
     * 秒数转化为X小时X分X秒
     *
     * @param seconds 秒数
     * @return
     */
    public static String secondToTime2(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = (seconds % 60);
        if (h > 0) {
            // Same split as secondToTime: 3725 gives "01小时02分05秒" and 125 gives "02分05秒".
            return unitFormat(h) + "小时" + unitFormat(m) + "分" + unitFormat(s) + "秒";
        } else {
            return unitFormat(m) + "分" + unitFormat(s) + "秒";
        }
    }

    private static String unitFormat(long i) {
        String retStr = null;
        // Pads 0 to 9 to two digits; negative values and values of 10 or more are printed as they
        // are.
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

}

/*
 * Forwards messages to android.util.Log under one tag, gated by LOG_LEVEL: a call logs only when
 * LOG_LEVEL is at or below its own level. ENABLE (-255) passes every call, DISABLE (255) blocks
 * all of them, and a setting of 32 keeps only w and e.
 */
package com.jaltano.wallpaper.utils;

import android.util.Log;

/**
 * 自定义日志工具类
 * 设置打印级别
 */

public final class LogUtil {

    private static final int LEVEL_ENABLE = -255;
    private static final int LEVEL_INFO = 0;
    private static final int LEVEL_DEBUG = 16;
    private static final int LEVEL_WARNING = 32;
    private static final int LEVEL_ERROR = 48;
    private static final int LEVEL_DISABLE = 255;
    private static int LOG_LEVEL = LEVEL_ENABLE;
    private static final String TAG = "BINGNIAO_WALLPAPER";

    /**
     * Any int is accepted; values between the named levels still compare by the same rule.
     */
    public static void setLOG_LEVEL(int LOG_LEVEL) {
        LogUtil.LOG_LEVEL = LOG_LEVEL;
    }

    public static void disableLog(){
        setLOG_LEVEL(LEVEL_DISABLE);
    }

    public static void enableLog(){
        setLOG_LEVEL(LEVEL_ENABLE);
    }

    public static void i(String msg){
        if(LOG_LEVEL <= LEVEL_INFO){
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg){
        if(LOG_LEVEL <= LEVEL_DEBUG){
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg){
        if(LOG_LEVEL <= LEVEL_WARNING){
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg){
        if(LOG_LEVEL <= LEVEL_ERROR){
            Log.e(TAG, msg);
        }
    }

}

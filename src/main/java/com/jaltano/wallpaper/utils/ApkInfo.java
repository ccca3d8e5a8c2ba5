/*
 * Thin wrappers over package info: the version name, with any failure turned into "", and the icon
 * resource id from ApplicationInfo.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;

/**
 * 应用信息
 */
public class ApkInfo {

    /**
     * 版本名, 取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            return MyCommon.getVersionName(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 应用图标的资源 id (manifest 里的 android:icon)
     */
    public static int getApkIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}

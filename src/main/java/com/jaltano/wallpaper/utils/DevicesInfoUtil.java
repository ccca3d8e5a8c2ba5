/*
 * Detects MIUI by calling the hidden android.os.SystemProperties.get through reflection, since
 * that class is not in the public SDK.
 */
package com.jaltano.wallpaper.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 设备信息工具
 */
public class DevicesInfoUtil {

    /**
     * 是否是小米 MIUI 系统: MIUI 才有系统属性 ro.miui.ui.version.name
     */
    public static boolean isMIUI() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any reflection failure gives false, so such a device is treated as not MIUI.
        return false;
    }
}

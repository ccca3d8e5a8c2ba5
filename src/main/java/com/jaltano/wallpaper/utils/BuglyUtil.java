/*
 * Starts Bugly crash reporting with a strategy built from MyCommon.getJHChannel and ApkInfo's
 * version name; the eager singleton holds no state of its own.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * bugly 异常捕获
 * Bugly 的 appId 从 manifest meta-data "BUGLY_APPID" 读取; 渠道和版本号随崩溃一起上报
 */
public class BuglyUtil {
    private static BuglyUtil instance = new BuglyUtil();

    public static BuglyUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(MyCommon.getJHChannel(context));
        // ApkInfo's wrapper makes a failed version lookup give "" instead of throwing during init.
        strategy.setAppVersion(ApkInfo.getVersionName(context));
        CrashReport.initCrashReport(context, strategy);
    }
}

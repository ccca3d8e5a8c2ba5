/*
 * Keeps the Application instance in a static field for global access and, on process start,
 * initializes crash reporting, WallpaperAppManager and MiitUtilsV1022 in that order. Each call has
 * its own try block, so one failure is printed and the next still runs. The two topic counters are
 * process-wide static ints with plain getters and setters.
 */
package com.jaltano.wallpaper;

import android.app.Application;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.BuglyUtil;
import com.jaltano.wallpaper.utils.MiitUtilsV1022;

public class WallpaperApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static Application context;
    public static int topicOpenCount = 0;
    public static int topicImgCount = 0;

    public static Application getContext() {
        return context;
    }

    public static int getTopicCount() {
        return topicOpenCount;
    }

    public static void setTopicCount(int topicCount) {
        WallpaperApplication.topicOpenCount = topicCount;
    }

    public static int getTopicImgCount() {
        return topicImgCount;
    }

    public static void setTopicImgCount(int topicImgCount) {
        WallpaperApplication.topicImgCount = topicImgCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the three init calls, so they and getContext() see it.
        context = this;

        try {
            //bugly异常捕获
            BuglyUtil.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            //初始化应用管理
            WallpaperAppManager.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            //初始化Miit工具
            MiitUtilsV1022.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

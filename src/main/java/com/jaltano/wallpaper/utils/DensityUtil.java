/*
 * Converts dp to pixels and reports pixel sizes. The screen methods read the display metrics of
 * the context's resources, while the window methods ask the activity's window manager for its
 * default display.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    /**
     * dp to px, rounded to the nearest pixel. Example: 5dp at density 1.5 gives 7.5 + 0.5, which is
     * 8px. Int arguments widen to float, so one form serves both.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // always rounding down.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度 in px, from the display metrics of the context's resources.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 in px, from the display metrics of the context's resources.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 窗口宽度 in px: the size of the display area the activity's window manager reports.
     */
    public static int getWindowWidth(Activity activity) {
        // A new DisplayMetrics on every call, filled in place by getMetrics.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 窗口高度 in px: the size of the display area the activity's window manager reports.
     */
    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}

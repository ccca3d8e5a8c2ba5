/*
 * Configures the status bar through ImmersionBar: an optional background colour, dark or light
 * icon text, and an optional title-bar view, all applied by init(). A colour string wins over a
 * resource id, and setting either one also turns on fitsSystemWindows; with neither, only the font
 * colour changes.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

public class ImmersionUtils {
    // 隐藏
    public static void hide(Activity activity) {
        // Passes no colour and a light font, so the bar colour is left unset.
        setView(activity, "", 0, false);
    }

    public static void show(Activity activity, String backgroundColor) {
        setView(activity, backgroundColor, 0,true);
    }

    public static void show(Activity activity, int backgroundColorId) {
        setView(activity, "", backgroundColorId,true);
    }

    public static void setView(Activity activity, String backgroundColor, int backgroundColorId, boolean darkFont) {
        try {
            ImmersionBar immersionBar = ImmersionBar.with(activity);
            if (!TextUtils.isEmpty(backgroundColor)) {
                immersionBar.statusBarColor(backgroundColor);
                immersionBar.fitsSystemWindows(true);
            } else if (backgroundColorId > 0) {
                immersionBar.statusBarColor(backgroundColorId);
                immersionBar.fitsSystemWindows(true);
            }
            immersionBar.statusBarDarkFont(darkFont);
            // 必须调用方可沉浸式
            immersionBar.init();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void setView(Activity activity, String backgroundColor, int backgroundColorId, boolean darkFont, View view) {
        try {
            ImmersionBar immersionBar = ImmersionBar.with(activity);
            if (!TextUtils.isEmpty(backgroundColor)) {
                immersionBar.statusBarColor(backgroundColor);
                immersionBar.fitsSystemWindows(true);
            } else if (backgroundColorId > 0) {
                immersionBar.statusBarColor(backgroundColorId);
                immersionBar.fitsSystemWindows(true);
            }
            if (view != null) {
                // A null view leaves the title-bar step out; otherwise the setup matches the
                // four-argument form.
                immersionBar.titleBar(view);
            }
            immersionBar.statusBarDarkFont(darkFont);
            // 必须调用方可沉浸式
            immersionBar.init();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void destroy(Activity activity) {
        // Not wrapped in try, unlike setView, so an exception here reaches the caller.
        ImmersionBar.with(activity).destroy();
    }
}

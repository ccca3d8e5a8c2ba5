/*
 * Reports and clears Glide's disk cache. The size walks Glide's default cache folder inside the
 * app cache directory and formats it with 1024-based units. Clearing runs on a new thread, because
 * Glide requires clearDiskCache to be called off the main thread, and then posts onClearCache back
 * to the main thread.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.jaltano.wallpaper.iapi.CallbackData;

import java.io.File;
import java.util.Locale;

/**
 * Glide 图片缓存工具: 缓存大小和清理
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * Glide 磁盘缓存的大小, 如 "0B", "12.34KB", "5.60MB"
     */
    public String getCacheSize(Context context) {
        try {
            // Only Glide's default folder under getCacheDir is measured; any failure reads as
            // "0B".
            return formatSize(getFolderSize(new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "0B";
    }

    /**
     * 在子线程清理磁盘缓存, 清理完在主线程回调 onClearCache
     */
    public void clearImageDiskCache(final Context context, final CallbackData callback) {
        // The application context is captured so the worker thread never holds an activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(appContext).clearDiskCache();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The callback is posted even when clearing threw, so the caller always gets an
                // answer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onClearCache();
                        }
                    }
                });
            }
        }).start();
    }

    private long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file or an unreadable path: a file adds its
            // length, and anything else adds 0.
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private String formatSize(long size) {
        // Example: 1500 bytes gives 1500 / 1024 = 1.46 and "1.46KB", while 1048576 gives "1.00MB";
        // values past the TB unit stay in TB.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // Locale.US keeps the decimal point as "." on every device locale.
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}

/*
 * Keeps downloaded wallpapers by copying each one from the cache into the app's download folder
 * and recording it at the front of a list in SharedPreferences, with one record per (img_type, id)
 * pair. Each call reads the whole list and writes all of it back. Lookups skip records whose file
 * no longer exists, but such records stay in the saved list.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件管理
 * 下载完成的壁纸从 Glide 缓存复制到应用自己的目录(清理缓存后仍在), 记录保存在 SharedPreferences 里:
 * Imges 的 JSON 数组, url 换成本地文件路径, img_type 是下载时的页面类型 "live" 或 "img"。
 */
public class FileUtils {
    private static final String TAG = "[FileUtils]";
    private static final String SP_NAME = "wallpaper_download";
    private static final String SP_KEY = "list";

    /**
     * 保存下载的壁纸, 同一类型同一 id 只保留最新的一条
     * @param cachedFile Glide 缓存里的文件
     */
    public static void saveDownloadFile(Context context, File cachedFile, Imges imges) {
        try {
            String url = imges.getUrl();
            String name = Uri.parse(url).getLastPathSegment();
            // The extension, dot included, comes from the last path segment, which leaves out any
            // query: ".../a/b.jpg?x=1" gives ".jpg", and a name without a dot gives "".
            String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
            // Files are named by type and id, such as "live_42.jpg", so downloading the same
            // wallpaper again overwrites the same file.
            File dest = new File(getDownloadDir(context), imges.getImg_type() + "_" + imges.getId() + ext);
            // The file is copied before the record is touched, so a failed copy leaves the list
            // unchanged (the catch swallows the error).
            copyFile(cachedFile, dest);

            Gson gson = new Gson();
            // The record is rebuilt through a JSON copy, so the caller's Imges object keeps its
            // remote url.
            JsonObject item = gson.toJsonTree(imges).getAsJsonObject();
            item.addProperty("url", dest.getAbsolutePath());
            item.addProperty("download", true);
            List<Imges> list = readList(context);
            // The older record for the same type and id is removed, and the new one goes to the
            // front.
            Imges old = find(list, imges.getImg_type(), imges.getId());
            if (old != null) {
                list.remove(old);
            }
            list.add(0, gson.fromJson(item, Imges.class));
            SpUtil.getInstance().saveSp(context, SP_NAME, SP_KEY, gson.toJson(list));
            LogUtil.d(TAG + "save download file: " + dest.getAbsolutePath());
            // 每日下载任务
            WelfareManager.getInstance().welfareEvent(Constant.PushEvent.DOWND);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断壁纸是否已经下载
     * @param type 页面类型 "live" 或 "img"
     * @return 下载记录, 未下载(或文件已不在)时为 null
     */
    public static Imges getWallpaperDownloadInfo(Context context, String type, String imgId) {
        Imges imges = find(readList(context), type, imgId);
        // A record whose file is gone reads as not downloaded, but it stays in the saved list.
        return imges != null && new File(imges.getUrl()).exists() ? imges : null;
    }

    /**
     * "我的下载"列表, 按分类取: "1" 动态壁纸对应下载时的 "live", "2" 静态壁纸对应 "img";
     * 下载记录分不出头像, "3" 精选头像为空列表
     */
    public static List<Imges> getDownloadFile(Context context, String kindId) {
        // Only "1" and "2" map to a type; any other kind gives a null type and so an empty list.
        String type = "1".equals(kindId) ? "live" : "2".equals(kindId) ? "img" : null;
        List<Imges> result = new ArrayList<>();
        for (Imges imges : readList(context)) {
            if (type != null && type.equals(imges.getImg_type()) && new File(imges.getUrl()).exists()) {
                result.add(imges);
            }
        }
        return result;
    }

    private static Imges find(List<Imges> list, String type, String imgId) {
        for (Imges imges : list) {
            // TextUtils.equals is null-safe, and two nulls count as equal.
            if (TextUtils.equals(type, imges.getImg_type()) && TextUtils.equals(imgId, imges.getId())) {
                return imges;
            }
        }
        return null;
    }

    private static List<Imges> readList(Context context) {
        try {
            String data = SpUtil.getInstance().getSpData(context, SP_NAME, SP_KEY);
            if (!TextUtils.isEmpty(data)) {
                // Gson returns null for the text "null"; that case and any parse error both fall
                // through to a new empty list, which callers may change.
                List<Imges> list = new Gson().fromJson(data, new TypeToken<List<Imges>>() {}.getType());
                if (list != null) {
                    return list;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private static File getDownloadDir(Context context) {
        // Falls back to internal storage when the app's external directory is unavailable. The
        // result of mkdirs is not checked, so a failure shows up later when the copy throws.
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir;
    }

    private static void copyFile(File src, File dest) throws Exception {
        // Closes both streams even on failure; an existing destination file is overwritten from
        // the start.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}

/*
 * Fetches hot search words from the server and keeps the local search history as a JSON array in
 * SharedPreferences. Every history change re-reads the whole list, edits it in memory, and writes
 * all of it back; the shown code sets no size limit. The Activity arguments are used only as a
 * Context for preference access.
 */
package com.jaltano.wallpaper.manager.find;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索管理器: 热门搜索词和搜索历史
 */

public class SearchManager {
    private final String TAG = "[SearchManager]";
    // 搜索历史以 JSON 数组保存在这个 SharedPreferences 文件里, 最新的在最前
    private static final String SP_NAME = "search_history";
    private static final String SP_KEY = "history";

    /**
     * Both this public field and getInstance expose the same eager instance.
     */
    public static final SearchManager instance = new SearchManager();

    public static SearchManager getInstance() {
        return instance;
    }

    /**
     * 获取热门搜索词, 成功时回调 content.words 数组的 JSON 文本
     */
    public void getHotWords(final CallbackData callback) {
        RequestApiManager.getInstance().getHotWords(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object data) {
                try {
                    LogUtil.d(TAG + "getHotWords success data: " + data);
                    JSONObject obj = new JSONObject(String.valueOf(data));
                    if (obj.optInt("ret") != 1) {
                        // The server msg is passed on as-is and may be empty.
                        callback.onFail(obj.optString("msg"));
                        return;
                    }
                    // A missing content object or words array throws JSONException, which the
                    // catch reports as a parse failure.
                    JSONArray words = obj.getJSONObject("content").getJSONArray("words");
                    // The caller receives the words array as JSON text and must parse it itself.
                    callback.onSuccess(words.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFail("获取热门搜索失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int status, Call call, String errMsg) {
                callback.onFail("获取热门搜索失败, " + errMsg);
            }
        });
    }

    /**
     * 读取保存的搜索历史, 每次返回新的列表
     */
    public List<String> getHistoryList(Activity activity) {
        List<String> list = new ArrayList<>();
        try {
            String data = SpUtil.getInstance().getSpData(activity, SP_NAME, SP_KEY);
            // Missing, empty or corrupt stored data yields an empty list instead of an exception.
            if (!TextUtils.isEmpty(data)) {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 添加搜索记录, 已有的移到最前, 返回更新后的历史
     */
    public List<String> upDataHistoryInfo(Activity activity, String text) {
        return upDataHistoryInfo(activity, text, false);
    }

    /**
     * 更新搜索记录
     * @param isDelete true 删除该记录, false 添加或移到最前
     */
    public List<String> upDataHistoryInfo(Activity activity, String text, boolean isDelete) {
        List<String> list = getHistoryList(activity);
        // Removes the first equal entry; because add always moves an entry to the front, no
        // duplicates build up. Example: ["a","b"] plus "b" gives ["b","a"], and deleting "a" then
        // gives ["b"].
        list.remove(text);
        if (!isDelete) {
            list.add(0, text);
        }
        // The list is saved even when nothing changed, such as deleting text that is absent.
        SpUtil.getInstance().saveSp(activity, SP_NAME, SP_KEY, new JSONArray(list).toString());
        return list;
    }

    /**
     * 清空搜索历史
     */
    public void clearHistory(Activity activity) {
        SpUtil.getInstance().remove(activity, SP_NAME, SP_KEY);
    }
}

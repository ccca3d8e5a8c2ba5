/*
 * Fetches topic banner data through RequestApiManager and turns the JSON reply into a list of
 * BannerEntity objects for a HomeCallBack. A single shared instance is exposed through
 * getInstance, and it holds no state besides a log tag. Network failures, a non-success ret and
 * parse errors all end in loadBannerFail; only a fully parsed reply reaches loadBannerData.
 */
package com.jaltano.wallpaper.manager.find;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.iapi.HomeCallBack;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据管理器
 */

public class HomeManager {
    private final String TAG = "[HomeManager]";

    public static final HomeManager instance = new HomeManager();
    public static HomeManager getInstance() {
        return instance;
    }

    /**
     * 获取专题信息
     */
    public void getTopicSlide(final HomeCallBack callback) {
        RequestApiManager.getInstance().getTopicSlide(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object data) {
                try {
                    LogUtil.d(TAG + "getTopicSlide success data: " + data);
                    JSONObject dataJson = new JSONObject(data.toString());
                    //获取正常标识
                    int ret = dataJson.optInt("ret");
                    // Any ret other than 1 counts as failure, and that includes a missing field,
                    // because optInt then yields 0. The server's msg text is passed on as the
                    // reason.
                    if (ret != 1) {
                        callback.loadBannerFail(dataJson.optString("msg"));
                        return;
                    }

                    ArrayList<BannerEntity> topicList = new ArrayList<>();
                    JSONObject contentJson = dataJson.optJSONObject("content");
                    JSONArray topicArray = contentJson.optJSONArray("topics");

                    Gson gson = new Gson();
                    // A missing content object or topics array throws a NullPointerException here
                    // or just above, and the catch turns it into the parse-failure message. An
                    // empty array gives an empty list to loadBannerData.
                    for (int i = 0; i < topicArray.length(); i++) {
                        JSONObject item = topicArray.getJSONObject(i);
                        topicList.add(gson.fromJson(item.toString(), BannerEntity.class));
                    }

                    callback.loadBannerData(topicList);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.loadBannerFail("加载专题数据失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int status, Call call, String errMsg) {
                callback.loadBannerFail("加载专题数据失败, " + errMsg);
            }
        });
    }
}

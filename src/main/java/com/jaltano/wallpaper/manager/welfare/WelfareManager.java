/*
 * Wraps the welfare requests: loading the welfare data, daily sign-in, ad-watch rewards, claiming
 * a task, collecting task gold, and reporting events. init fills the shared WelfareInfo. signin
 * and watchAd later patch nested parts of it (sign_info and one ad entry of task_info), so they
 * depend on what init stored. Every call copies the server's coin total into UserInfo except
 * taskRec and welfareEvent. Each response is parsed the same way: ret equal to 1 means success and
 * its content object carries the values; anything else is a failure, with the optional msg
 * appended to a fixed prefix. Results reach the caller through CallbackData, except for
 * welfareEvent, which only logs.
 */
package com.jaltano.wallpaper.manager.welfare;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds no fields of its own besides the instance; state lives in the shared WelfareInfo and
 * UserInfo objects.
 */
public class WelfareManager {

    public static final WelfareManager instance = new WelfareManager();

    public static WelfareManager getInstance() {
        return instance;
    }

    /**
     * Like the wallet init, this ends in onFinish exactly once on every path, whether or not the
     * request succeeded.
     */
    public void init(CallbackData callback) {
        RequestApiManager.getInstance().welfareInit(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("welfare init success, data: " + data);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        Gson gson = new Gson();
                        WelfareInfo.getWelfareInfo().setWelfareInfo(gson.fromJson(content.toString(), WelfareInfo.class));
                        // Runs after the new welfare info has been stored. A response without
                        // user_info therefore skips only this coin copy, and the welfare data is
                        // kept.
                        UserInfo.getUserInfo().setCoin(WelfareInfo.getWelfareInfo().getUser_info().getMy_coin());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                callback.onFinish();
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFinish();
            }
        });
    }

    /**
     * day and isAdReward are passed straight to the request. On success, onSuccess receives the
     * coins earned by this sign-in.
     */
    public void signin(String day, boolean isAdReward, CallbackData callback) {
        RequestApiManager.getInstance().welfareSignin(day, isAdReward, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("welfare init success, data: " + data);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret != 1) {
                        String failMsg = "签到失败";
                        if (!TextUtils.isEmpty(msg)) {
                            // For example, a server msg of "x" produces the failure prefix
                            // followed by ", x", while an empty msg leaves the prefix alone.
                            failMsg += ", " + msg;
                        }
                        callback.onFail(failMsg);
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    String my_coin = content.optString("my_coin");// 我的金币数量
                    String keep_num = content.optString("keep_num");// 连续签到天数
                    String get_coin = content.optString("get_coin");// 本次签到到手金币数量
                    UserInfo.getUserInfo().setCoin(my_coin);
                    // An empty keep_num leaves the streak already held in place instead of
                    // blanking it.
                    if (!TextUtils.isEmpty(keep_num)) {
                        WelfareInfo.getWelfareInfo().getSign_info().setKeep_num(keep_num);
                    }
                    // 减少广告签到次数
                    if (isAdReward) {
                        // Remaining ad sign-ins are tracked only locally, because the response
                        // does not carry this count. The stored string is parsed, lowered by one,
                        // and stored back as text; for example, "3" becomes "2".
                        int left_reward_num = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLeft_reward_num()) - 1;
                        WelfareInfo.getWelfareInfo().getSign_info().setLeft_reward_num(left_reward_num + "");
                    }
                    callback.onSuccess(get_coin);
                } catch (Throwable th) {
                    th.printStackTrace();
                    callback.onFail("签到失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail("签到失败, " + errorMsg);
            }
        });
    }

    /**
     * Only adId and isAdReward are sent to the server. position is used solely to pick which local
     * ad entry receives the new wait_time, so it must be an index into the ad list held in
     * task_info.
     */
    public void watchAd(int position, String adId, boolean isAdReward, CallbackData callback) {
        RequestApiManager.getInstance().welfareWatch(adId, isAdReward, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("watchAd reward success, data: " + data);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret != 1) {
                        String failMsg = "领取失败";
                        if (!TextUtils.isEmpty(msg)) {
                            failMsg += ", " + msg;
                        }
                        callback.onFail(failMsg);
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    String my_coin = content.optString("my_coin");// 我的金币
                    String wait_time = content.optString("wait_time");// 等待时间
                    String get_coin = content.optString("get_coin");// 本次领取金币奖励数量
                    // The coin total is stored before the list update. If position is out of
                    // range, the coins are still updated while the catch reports the generic
                    // parse-failure message.
                    UserInfo.getUserInfo().setCoin(my_coin);
                    WelfareInfo.getWelfareInfo().getTask_info().getAd().get(position).setWait_time(wait_time);
                    callback.onSuccess(get_coin);
                } catch (Throwable th) {
                    th.printStackTrace();
                    callback.onFail("领取失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail("领取失败, " + errorMsg);
            }
        });
    }

    /**
     * Claims a task without changing any local state. Success carries no value, so onSuccess is
     * called without arguments.
     */
    public void taskRec(String taskId, CallbackData callback) {
        RequestApiManager.getInstance().welfareTaskRec(taskId, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("taskRec reward success, data: " + data);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret != 1) {
                        String failMsg = "领取任务失败";
                        if (!TextUtils.isEmpty(msg)) {
                            failMsg += ", " + msg;
                        }
                        callback.onFail(failMsg);
                        return;
                    }
                    callback.onSuccess();
                } catch (Throwable th) {
                    th.printStackTrace();
                    callback.onFail("领取任务失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail("领取任务失败, " + errorMsg);
            }
        });
    }

    /**
     * Follows the same flow as taskRec, but the response carries coins: the new total goes to
     * UserInfo and the amount won this time goes to onSuccess.
     */
    public void taskGold(String taskId, CallbackData callback) {
        RequestApiManager.getInstance().welfareTaskGold(taskId, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("taskGold reward success, data: " + data);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret != 1) {
                        String failMsg = "领取奖励失败";
                        if (!TextUtils.isEmpty(msg)) {
                            failMsg += ", " + msg;
                        }
                        callback.onFail(failMsg);
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    String my_coin = content.optString("my_coin");// 我的金币
                    String get_coin = content.optString("get_coin");// 本次领取金币奖励数量
                    UserInfo.getUserInfo().setCoin(my_coin);
                    callback.onSuccess(get_coin);
                } catch (Throwable th) {
                    th.printStackTrace();
                    callback.onFail("领取奖励失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail("领取奖励失败, " + errorMsg);
            }
        });
    }

    /**
     * Works as fire-and-forget: there is no callback parameter, and both success and failure are
     * only logged.
     */
    public void welfareEvent(String event) {
        LogUtil.d("welfareEvent start, event: " + event);
        RequestApiManager.getInstance().welfareEvent(event, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("welfareEvent success, data: " + data);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                LogUtil.d("welfareEvent fail, msg: " + errorMsg);
            }
        });
    }
}

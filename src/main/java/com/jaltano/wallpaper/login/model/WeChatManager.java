/*
 * Runs WeChat sign-in in three steps. login asks the WeChat app for an auth code; the entry
 * activity then routes WeChat's answer through handleIntent into onResp; and wxLogin trades the
 * code with the server for uid, token and profile. The ICallback given to login waits in a field
 * and finish delivers one result to it. A second login before the first completes replaces the
 * earlier callback, which then never hears back.
 */
package com.jaltano.wallpaper.login.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 微信登录管理器
 * 通过微信 OpenSDK 授权拿到 code, 微信把结果交给 wxapi.WXEntryActivity, 再用 code 向服务器登录。
 * 回调码(主线程): 0 失败, 1 登录成功, 2 用户取消, 3 用户拒绝授权; data 里 "msg" 是提示文字。
 */
public class WeChatManager {
    private static final String TAG = "[WeChatManager]";
    /**
     * An eager singleton: its api and callback fields let the entry activity, a different object,
     * complete the flow that login started.
     */
    private static WeChatManager instance = new WeChatManager();

    private IWXAPI api;
    private Context context;
    /**
     * 等待微信授权结果的回调, 回调一次后清空
     */
    private ICallback callback;

    public static WeChatManager getInstance() {
        return instance;
    }

    /**
     * 微信登录
     * @param wxAppId 微信开放平台的 appid (init 下发的 wx_appid)
     */
    public void login(Context context, String wxAppId, ICallback callback) {
        // Keeps the application context, because this field outlives the calling Activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
        api = WXAPIFactory.createWXAPI(this.context, wxAppId, false);
        // Registers the app id before any request is sent.
        api.registerApp(wxAppId);
        if (!api.isWXAppInstalled()) {
            finish(0, "您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // false means WeChat was not opened. Otherwise the result arrives later through onResp,
        // not here.
        if (!api.sendReq(req)) {
            finish(0, "打开微信失败");
        }
    }

    /**
     * WXEntryActivity 收到微信的回调时调用
     * @return false 表示不是本次登录能处理的 intent
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns false before the first login, while api is still null.
        return api != null && api.handleIntent(intent, handler);
    }

    /**
     * 微信授权结果
     */
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG + "onResp type: " + resp.getType() + ", errCode: " + resp.errCode);
        // Other response types are ignored and leave the callback waiting.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The type check above makes this cast valid.
                wxLogin(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish(2, "取消登录");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish(3, "拒绝授权");
                break;
            default:
                // A non-empty errStr is appended after a comma; otherwise only the base message is
                // sent.
                finish(0, "登录失败" + (TextUtils.isEmpty(resp.errStr) ? "" : ", " + resp.errStr));
                break;
        }
    }

    /**
     * 用 code 向服务器登录, 保存返回的 uid/token 和用户信息
     */
    private void wxLogin(String code) {
        RequestApiManager.getInstance().wxLogin(code, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object data) {
                try {
                    LogUtil.d(TAG + "wxLogin success, data: " + data);
                    JSONObject obj = new JSONObject(String.valueOf(data));
                    // ret must be 1. Any other value, or a missing ret read as 0, fails with the
                    // server msg appended when there is one.
                    if (obj.optInt("ret") != 1) {
                        String msg = obj.optString("msg");
                        finish(0, "登录失败" + (TextUtils.isEmpty(msg) ? "" : ", " + msg));
                        return;
                    }
                    JSONObject content = obj.getJSONObject("content");
                    String uid = content.optString("uid");
                    String token = content.optString("token");
                    // The stored credentials are replaced only when both are present; otherwise
                    // the previous uid and token stay and only the profile update below runs.
                    if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                        UserInfo.getUserInfo().setUid(uid);
                        UserInfo.getUserInfo().setToken(token);
                        WallpaperAppManager.getInstance().saveUser(uid, token);
                    }
                    // Runs after the credentials are saved, so the profile update sees the new uid
                    // and token.
                    LoginManager.getInstance().updataUserInfo(context, new UserInfo.Entity().setEntity(content), true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    finish(0, "登录失败, 数据解析异常");
                    return;
                }
                // Reached only when nothing above threw, so code 1 always follows the user update.
                finish(1, "登录成功");
            }

            @Override
            public void onFailure(int status, Call call, String errMsg) {
                finish(0, "登录失败, " + errMsg);
            }
        });
    }

    /**
     * Takes the callback and clears the field before calling it, so a repeated or reentrant finish
     * cannot deliver a second result.
     */
    private void finish(int code, String msg) {
        ICallback back = callback;
        callback = null;
        if (back != null) {
            back.onFinished(code, MyCommon.jsonMsg(msg));
        }
    }
}

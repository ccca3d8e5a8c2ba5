/*
 * Keeps the shared UserInfo singleton in step with the server. getUserInfo fetches the account,
 * hands the content object to updataUserInfo, then signals the UserCallback. logout re-runs app
 * initialisation through WallpaperAppManager behind a loading view and clears the login flag on
 * success. decodeVip passes a VIP string through BnFmdsz and stores the status and time fields
 * only when the embedded nonce matches the caller's. isLogin reads the wx_bind flag, not the login
 * flag that logout and updataUserInfo set.
 */
package com.jaltano.wallpaper.manager.login;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.view.widget.LoadingView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 登录管理器
 */

public class LoginManager {
    private static LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * 是否已登陆
     */
    public boolean isLogin() {
        return UserInfo.getUserInfo().isWx_bind();
    }

    /**
     * 退出账号
     */
    public void logout(Context context, final CallbackData callback) {
        // The loading view is closed on both the success and the failure path before the caller's
        // callback runs.
        final LoadingView loadView = new LoadingView(context).show("账号退出中, 请稍候...", false);
        WallpaperAppManager.getInstance().initInfo(context, true, new CallbackData() {
            @Override
            public void onSuccess() {
                // This method clears only the login flag; the other UserInfo fields are not
                // touched here.
                UserInfo.getUserInfo().setLogin(false);
                loadView.close();
                callback.onSuccess();
            }

            @Override
            public void onFail(String errMsg) {
                loadView.close();
                callback.onFail(errMsg);
            }
        });
    }

    /**
     * 更新用户信息
     */
    public void updataUserInfo(final Context context, UserInfo.Entity entity, boolean isLogin) {
        // Two payload shapes are accepted: an InitInfo object, whose content may be null and is
        // then ignored, and a raw JSONObject as passed by getUserInfo. A null inner value or any
        // other type matches neither check and leaves UserInfo unchanged.
        try {
            if (entity.getEntity() instanceof InitInfo) {
                InitInfo initInfo = (InitInfo) entity.getEntity();
                if (initInfo.getContent() != null) {
                    //更新用户信息
                    UserInfo.getUserInfo().setAvatar_url(initInfo.getContent().getAvatar_url());
                    UserInfo.getUserInfo().setBind_type(initInfo.getContent().getBind_type());
                    UserInfo.getUserInfo().setNickname(initInfo.getContent().getNickname());
                    UserInfo.getUserInfo().setToken(initInfo.getContent().getToken());
                    UserInfo.getUserInfo().setUid(initInfo.getContent().getUid());
                    UserInfo.getUserInfo().setWx_bind(initInfo.getContent().isWx_bind());
                    UserInfo.getUserInfo().setLogin(isLogin);
                    UserInfo.getUserInfo().setVip(initInfo.getContent().getVip());
                }
            } else if (entity.getEntity() instanceof JSONObject) {
                JSONObject contentInfo = (JSONObject) entity.getEntity();
                //更新用户信息
                UserInfo.getUserInfo().setAvatar_url(contentInfo.optString("avatar_url"));
                UserInfo.getUserInfo().setBind_type(contentInfo.optInt("bind_type"));
                UserInfo.getUserInfo().setNickname(contentInfo.optString("nickname"));
                UserInfo.getUserInfo().setWx_bind(contentInfo.optBoolean("wx_bind"));
                UserInfo.getUserInfo().setLogin(isLogin);
                UserInfo.getUserInfo().setVip(contentInfo.optString("vip"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析VIP
     * @param context
     * @param vipValue
     * @param noncestr
     */
    public void decodeVip(Context context, String vipValue, String noncestr) {
        try {
            if (!TextUtils.isEmpty(vipValue)) {
                // The first two characters are dropped before decoding. A null or empty value
                // skips this step and goes to the decoder as is.
                vipValue = vipValue.substring(2);
            }
            String vipData = new BnFmdsz().textDecode(context, vipValue);
            // The split pattern is the literal two-character separator underscore followed by
            // caret. At least three parts are required and the second must equal noncestr,
            // otherwise nothing is stored. A null noncestr throws when it is compared, and the
            // catch swallows it.
            String[] vipInfos = vipData.split("_\\^");
            if (vipInfos.length >= 3 && noncestr.equals(vipInfos[1])) {
                // The first part is split on a literal pipe. For example, "1|abc" stores status
                // "1" and time "abc". A part without a pipe sets only the status and leaves the
                // previous time in place.
                String[] vipStatus = vipInfos[0].split("\\|");
                UserInfo.getUserInfo().setVipStatus(vipStatus[0]);
                if (vipStatus.length >= 2) {
                    UserInfo.getUserInfo().setVipTime(vipStatus[1]);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询信息
     * @param context
     * @param callback
     */
    public void getUserInfo(final Context context, final UserCallback callback) {
        RequestApiManager.getInstance().getUserInfo(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object data) {
                try {
                    LogUtil.d("get user info success, data: " + data);
                    JSONObject obj = new JSONObject(data.toString());
                    //获取正常标识
                    int ret = obj.optInt("ret");
                    // A non-empty server msg is prefixed with ", ", so an empty msg yields just
                    // the base text with no dangling comma.
                    if (ret != 1) {
                        String errMsg = obj.optString("msg");
                        if (!TextUtils.isEmpty(errMsg)) {
                            errMsg = ", " + errMsg;
                        }
                        callback.onFail("查询失败" + errMsg);
                        return;
                    }

                    //获取用户信息
                    JSONObject contentObj = obj.optJSONObject("content");
                    //保存用户信息
                    updataUserInfo(context, new UserInfo.Entity().setEntity(contentObj), UserInfo.getUserInfo().isLogin());
                    callback.onSuccess();
                    //刷新用户信息页
                    callback.updataUserView();
                } catch (Throwable e) {
                    // Exceptions thrown from the callback's onSuccess or updataUserView also land
                    // here and are reported as a parse failure.
                    callback.onFail("查询失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int status, Call call, String errMsg) {
                LogUtil.d("get user info fail, msg: " + errMsg);
                callback.onFail("查询失败, " + errMsg);
            }
        });
    }
}

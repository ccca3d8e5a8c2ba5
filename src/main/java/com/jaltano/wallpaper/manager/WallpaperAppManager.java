/*
 * Holds the parameters sent with every request and the uid, token and device id that persist
 * across launches. init must run first; it sets the application context, reads app info, and
 * restores the saved uid and token. getDid builds the device id lazily from a chain of fallbacks
 * and saves it, so later launches reuse it. initInfo and likeImage wrap RequestApiManager calls,
 * treating a reply with ret equal to 1 as success and reporting every other outcome to
 * CallbackData.onFail.
 */
package com.jaltano.wallpaper.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.Constant;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MiitUtilsV1022;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 应用管理器: 保存每个请求都要带的应用参数(appid, os, did, appv, package)和上次启动留下的 uid/token
 */
public class WallpaperAppManager {
    private static final String TAG = "[WallpaperAppManager]";
    // uid/token/did 存在这个 SharedPreferences 文件里, 下次启动时继续使用
    private static final String SP_NAME = "wallpaper_app";
    private static final String SP_UID = "uid";
    private static final String SP_TOKEN = "token";
    private static final String SP_DID = "did";

    private static WallpaperAppManager instance = new WallpaperAppManager();

    /**
     * The application context, so this singleton never holds an activity; it stays null until init
     * runs.
     */
    private Context context;
    private String appId = "";
    private String appVersion = "";
    private String packageName = "";
    private String did = "";
    private String uid = "";
    private String token = "";

    public static WallpaperAppManager getInstance() {
        return instance;
    }

    /**
     * 在 Application.onCreate 里调用, 读取 manifest 和包信息, 以及上次保存的 uid/token
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Restored before any request is made, so a non-guest init can send the previous session;
        // saveUser overwrites both values.
        uid = SpUtil.getInstance().getSpData(this.context, SP_NAME, SP_UID);
        token = SpUtil.getInstance().getSpData(this.context, SP_NAME, SP_TOKEN);
        appId = MyCommon.getAppID(this.context);
        packageName = MyCommon.getPackageName(this.context);
        appVersion = MyCommon.getVersionName(this.context);
    }

    public String getAppId() {
        return appId;
    }

    public String getOs() {
        return "android";
    }

    /**
     * 设备号在第一次用到时生成(此时已申请过权限, OAID 也可能已返回), 之后保存不变:
     * IMEI, 没有则 OAID, 再没有则 ANDROID_ID, 都取不到时用随机 UUID
     */
    public String getDid() {
        // Before init (null context) this returns the initial "" without caching it, so a call
        // made after init still derives the id.
        if (!TextUtils.isEmpty(did) || context == null) {
            return did;
        }
        // A saved id always wins, so it stays the same across launches even if permissions or the
        // OAID later change.
        did = SpUtil.getInstance().getSpData(context, SP_NAME, SP_DID);
        if (TextUtils.isEmpty(did)) {
            did = getImei();
            if (TextUtils.isEmpty(did)) did = MiitUtilsV1022.getInstance().getOaid();
            if (TextUtils.isEmpty(did)) did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The final fallback is a random UUID with its dashes removed, giving 32 hex
            // characters.
            if (TextUtils.isEmpty(did)) did = UUID.randomUUID().toString().replace("-", "");
            // Saved so the fallback chain runs only while no saved value exists.
            SpUtil.getInstance().saveSp(context, SP_NAME, SP_DID, did);
        }
        return did;
    }

    private String getImei() {
        try {
            // Without READ_PHONE_STATE this returns "", and getDid moves on to the OAID.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // A null result or a thrown exception both end as an empty id, since
                // TextUtils.isEmpty treats null as empty.
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Throwable e) {
            // Android 10 起普通应用读不到 IMEI
            LogUtil.d(TAG + "get imei fail: " + e.getMessage());
        }
        return "";
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPackage() {
        return packageName;
    }

    /**
     * 上次启动保存的 uid, 只有非游客的 init 请求会发送
     */
    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /**
     * 保存服务器给的 uid/token, 下次启动 init 时带上 (登录和 init 成功后调用)
     */
    public void saveUser(String uid, String token) {
        // Nulls become "", so the stored and returned values are never null.
        this.uid = uid == null ? "" : uid;
        this.token = token == null ? "" : token;
        SpUtil.getInstance().saveSp(context, SP_NAME, SP_UID, this.uid);
        SpUtil.getInstance().saveSp(context, SP_NAME, SP_TOKEN, this.token);
    }

    /**
     * 签到/看视频领奖的 package 参数: {"info_id":"签到天或广告id","is_vip":是否翻倍奖励}
     */
    public String getSigninPackage(String infoId, boolean isVip) {
        // Example: infoId "3" with isVip true gives {"info_id":"3","is_vip":true}; a null infoId
        // is sent as "".
        JSONObject json = new JSONObject();
        try {
            json.put("info_id", infoId == null ? "" : infoId);
            json.put("is_vip", isVip);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 初始化信息: 请求 init, 保存 InitInfo, 更新用户信息并保存 uid/token
     * @param isGuest true 时以游客身份初始化(退出登录)
     */
    public void initInfo(final Context context, final boolean isGuest, final CallbackData callback) {
        RequestApiManager.getInstance().init(isGuest, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d(TAG + "init success");
                    JSONObject obj = new JSONObject(String.valueOf(data));
                    // Any ret other than 1 is a failure; a non-empty server msg is appended after
                    // a comma.
                    if (obj.optInt("ret") != 1) {
                        String msg = obj.optString("msg");
                        callback.onFail("初始化失败" + (TextUtils.isEmpty(msg) ? "" : ", " + msg));
                        return;
                    }
                    // The text is parsed twice: once as a JSONObject to check ret, then by Gson
                    // into the full model.
                    InitInfo initInfo = new Gson().fromJson(String.valueOf(data), InitInfo.class);
                    InitInfo.Content content = initInfo.getContent();
                    if (content == null) {
                        callback.onFail("初始化失败, 数据解析异常");
                        return;
                    }
                    // Steps run in order (global InitInfo, user info, then uid/token); if a later
                    // step throws, onFail is reported but the earlier steps have already been
                    // applied.
                    InitInfo.setInitData(initInfo);
                    // A guest never counts as WeChat-bound, whatever the server returns.
                    LoginManager.getInstance().updataUserInfo(context, new UserInfo.Entity().setEntity(initInfo), !isGuest && content.isWx_bind());
                    saveUser(content.getUid(), content.getToken());
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFail("初始化失败, 数据解析异常");
                    return;
                }
                // Kept outside the try so that an exception thrown by the caller's onSuccess is
                // not turned into an onFail.
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail("初始化失败, " + errorMsg);
            }
        });
    }

    /**
     * 收藏/取消收藏壁纸
     * @param op "1" 收藏, "2" 取消收藏
     */
    public void likeImage(String imgKind, String imgId, final String op, final CallbackData callback) {
        // Any op other than "1" gets the un-favorite failure text.
        final String failMsg = "1".equals(op) ? "收藏失败" : "取消收藏失败";
        RequestApiManager.getInstance().likeImg(imgKind, imgId, op, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d(TAG + "like img success, data: " + data);
                    JSONObject obj = new JSONObject(String.valueOf(data));
                    if (obj.optInt("ret") != 1) {
                        String msg = obj.optString("msg");
                        callback.onFail(failMsg + (TextUtils.isEmpty(msg) ? "" : ", " + msg));
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFail(failMsg + ", 数据解析异常");
                    return;
                }
                // Only a successful favorite counts toward the daily task, and the event fires
                // before the caller's onSuccess.
                if ("1".equals(op)) {
                    // 每日收藏任务
                    WelfareManager.getInstance().welfareEvent(Constant.PushEvent.COLLECTD);
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail(failMsg + ", " + errorMsg);
            }
        });
    }
}

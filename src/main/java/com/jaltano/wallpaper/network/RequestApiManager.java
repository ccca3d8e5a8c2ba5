/*
 * Builds and sends the app's signed POST requests, one public method per server endpoint, all
 * reached through the shared RequestApiManager instance. Each method fills a fresh HashMap with
 * the common fields: app id, the current unix time, os, device id, app version, uid and token. It
 * then adds its own fields and puts a "sign" value, computed by MyCommon.getSign from that map and
 * the app key read from the application context. Finally it creates its own OkHttpInfo and passes
 * the URL constant, the map, the info and the caller's CallBack to OkHttpClientInstance.post, so
 * results reach the caller only through that callback. Every method except init reads uid and
 * token from UserInfo; init reads them from WallpaperAppManager.
 */
package com.jaltano.wallpaper.network;

import android.app.Activity;

import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.OkHttpInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.TimeUtils;

import java.util.HashMap;

/**
 * Keeps no per-request state in fields: every method works only on local maps and OkHttpInfo
 * objects, so calls from different screens never share or overwrite each other's request data.
 */
public class RequestApiManager {
    /**
     * Prefix for the log line in init. The map's toString is appended directly after it, with no
     * separator between the two.
     */
    private static String TAG = "[RequestApiManager]";
    /**
     * Created eagerly when the class is loaded, so getInstance needs no locking and always returns
     * this same object.
     */
    private static RequestApiManager instance = new RequestApiManager();

    public static RequestApiManager getInstance() {
        return instance;
    }

    /**
     * Returns a new OkHttpInfo with time 20 and retry count 2. Every request method below builds
     * its own OkHttpInfo with time 10 and retry count 2 instead, so changing the values here does
     * not affect any request this class sends.
     */
    public OkHttpInfo getOkHttpInfo() {
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(20);
        info.setRetryNum(2);
        return info;
    }

    /**
     * Sends the INIT request. When is_guest is true, uid and token go out as empty strings.
     * Otherwise both come from WallpaperAppManager rather than UserInfo, unlike every other method
     * here. The package name is added in both cases.
     */
    public void init(boolean is_guest, OkHttpInterface.CallBack back) {
        // A raw HashMap accepts any value type. The same map is signed, posted and copied for
        // logging.
        HashMap params = new HashMap();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        // These empty defaults make sure the uid and token keys are always present, so a guest
        // request carries the same set of keys as a logged-in one. The branch below overwrites
        // both values when is_guest is false.
        params.put("uid", "");
        params.put("token", "");

        if (!is_guest) {
            params.put("uid", WallpaperAppManager.getInstance().getUid());
            params.put("token", WallpaperAppManager.getInstance().getToken());
        }

        // Added after the uid/token choice but before signing, so package is in the map that
        // getSign receives in both cases.
        params.put("package", WallpaperAppManager.getInstance().getPackage());

        // The sign must be put last. getSign runs over the map as it stands at this moment, so a
        // field put after this call would not have been in the map when the sign was computed.
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        // setRet(1) is set only here; none of the other request methods in this class call setRet.
        info.setRet(1);
        // the token is left out of the log output
        HashMap logParams = new HashMap(params);
        // The token is removed only from the copy. params still holds it and is what gets posted
        // below, so the token is sent to the server but left out of the logged string.
        logParams.remove("token");
        LogUtil.d(TAG+logParams.toString());
        // init returns nothing; the server's answer, or a failure, reaches the caller only through
        // back.
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.INIT, params, info, back);
    }

    /**
     * Requests the topic slide data. It sends only the common fields plus sign, so the request
     * body changes only with the time and the current UserInfo uid and token.
     */
    public void getTopicSlide(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        // UserInfo is read at call time, so a login that completes between two calls changes the
        // uid and token sent by the later call.
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_SLIDE, params, info, back);
    }

    /**
     * Pages through topics. offset is passed through as a String, limit as an int, and isInit goes
     * out under the key "first". All three are put before the sign, so they are in the map that
     * getSign receives.
     */
    public void getTopicList(String offset, int limit, int isInit, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        // The caller supplies offset as a String and it is sent unchanged. This method does not
        // compute the next page; the caller tracks where it is.
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("first", isInit);

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_LIST, params, info, back);
    }

    /**
     * Uses the same paging fields as getTopicList, plus topicid, and posts to TOPIC_IMG_LIST.
     * topicid is put before the sign like the other fields.
     */
    public void getTopicImgList(String topicid, String offset, int limit, int isInit, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("topicid", topicid);
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("first", isInit);

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_IMG_LIST, params, info, back);
    }

    /**
     * Sends op for the given topicid to TOPIC_IMG_LIKE. op is an int here, while likeImg takes op
     * as a String. Each value goes into the map, and so to getSign and post, with the type the
     * caller passed.
     */
    public void likeTopic(String topicid, int op, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());
        params.put("topicid", topicid);
        params.put("op", op);

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_IMG_LIKE, params, info, back);
    }

    /**
     * Fetches the hot words using only the common fields and sign; it takes no input besides the
     * callback.
     */
    public void getHotWords(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.HOT_WORDS, params, info, back);
    }

    /**
     * key_word goes out under "kw" and imgKind under "imgkind". The key strings, not the Java
     * parameter names, are what the request carries, so renaming a key changes the request.
     */
    public void search(String key_word, String imgKind, String offset, int limit, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        // imgkind, kw, offset and limit are put before the sign, so all four are in the map that
        // getSign receives.
        params.put("imgkind", imgKind);
        params.put("kw", key_word);
        params.put("offset", offset);
        params.put("limit", limit);

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.SEARCH, params, info, back);
    }

    /**
     * The activity is used only to read the window width and height at call time. These go out as
     * swidth and sheight, so the same call made from a window of a different size sends different
     * values.
     */
    public void getImageList(Activity activity, String imgKind, String imgType, String offset, int limit, String first, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("imgkind", imgKind);
        params.put("imgtype", imgType);
        // The width and height are whatever DensityUtil returns for this activity. They are put
        // before the sign, so they are in the map that getSign receives.
        params.put("swidth", DensityUtil.getWindowWidth(activity));
        params.put("sheight", DensityUtil.getWindowHeight(activity));
        params.put("offset", offset);
        params.put("limit", limit);
        // first is a String here, while getTopicList and getTopicImgList send an int under the
        // same key. Each value is passed on with the type the caller gave.
        params.put("first", first);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.IMG_LIST, params, info, back);
    }

    /**
     * Sends a like operation for one image, identified by imgKind and imgId, to LIKE_IMG. All
     * three inputs are Strings and go out under the keys imgkind, imgid and op.
     */
    public void likeImg(String imgKind, String imgId, String op, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("imgkind", imgKind);
        params.put("imgid", imgId);
        params.put("op", op);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.LIKE_IMG, params, info, back);
    }

    /**
     * Lists the images the current user liked, filtered by imgKind. It uses the same offset and
     * limit paging as the other list calls but sends no "first" key.
     */
    public void getUserLikeImageList(String imgKind, String offset, int limit, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("imgkind", imgKind);
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.USER_LIKES, params, info, back);
    }

    /**
     * Fetches the user's info. Unlike most methods here, it also adds package alongside the common
     * fields, before the sign.
     */
    public void getUserInfo(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("package", WallpaperAppManager.getInstance().getPackage());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.USER_INFO, params, info, back);
    }

    /**
     * Logs in with a WeChat code. Besides the common fields it sends package, type and wx_code.
     * uid and token are still taken from UserInfo as they stand when this is called.
     */
    public void wxLogin(String wxcode, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("package", WallpaperAppManager.getInstance().getPackage());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("type", "1");//1：微信登录
        // wx_code is added before the sign, so getSign receives a map that includes the code.
        params.put("wx_code", wxcode);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WX_LOGIN, params, info, back);
    }

    /**
     * Binds a WeChat code to the current user. Unlike wxLogin, it sends wx_code without type or
     * package, and it posts to WX_BIND.
     */
    public void wxBind(String wxcode, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("wx_code", wxcode);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WX_BIND, params, info, back);
    }

    /**
     * Starts a purchase. kind, product_id and total are all passed as Strings exactly as given; no
     * formatting or range check happens in this method.
     */
    public void vipBuy(String kind, String product_id, String total, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("kind", kind);
        params.put("product_id", product_id);
        params.put("total", total);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.VIP_BUY, params, info, back);
    }

    /**
     * Queries the state of order sn. Each call reads the time afresh and builds a new map and
     * OkHttpInfo, so repeated calls for the same sn are independent requests.
     */
    public void getOrderState(String sn, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("sn", sn);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.GET_ORDER_STATE, params, info, back);
    }

    /**
     * Loads the wallet data with only the common fields and sign.
     */
    public void walletInit(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WALLET_INIT, params, info, back);
    }

    /**
     * Same body as walletInit, posted to WALLET_EGGS instead.
     */
    public void walletEggs(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WALLET_EGGS, params, info, back);
    }

    /**
     * Requests a withdrawal. The body is the common fields plus package; no amount or other input
     * is taken from the caller.
     */
    public void walletWithdraw(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("package", WallpaperAppManager.getInstance().getPackage());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WALLET_WITHDRAW, params, info, back);
    }

    /**
     * Loads the welfare data with only the common fields and sign.
     */
    public void welfareInit(OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_INIT, params, info, back);
    }

    /**
     * Reports the event string given by the caller under the key "event". The caller chooses the
     * value, and it goes out unchanged.
     */
    public void welfareEvent(String event, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("event", event);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_EVENT, params, info, back);
    }

    /**
     * The "package" key is filled from getSigninPackage(info_id, is_vip) instead of getPackage.
     * info_id and is_vip are not sent under keys of their own; they reach the server only through
     * that derived value.
     */
    public void welfareSignin(String info_id, boolean is_vip, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        // Put before the sign like every other field, so the derived package value is in the map
        // that getSign receives.
        params.put("package", WallpaperAppManager.getInstance().getSigninPackage(info_id, is_vip));

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_SIGNIN, params, info, back);
    }

    /**
     * Builds the same body as welfareSignin, with package again taken from
     * getSigninPackage(info_id, is_vip). It differs only in posting to WELFARE_WATCH.
     */
    public void welfareWatch(String info_id, boolean is_vip, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());
        params.put("package", WallpaperAppManager.getInstance().getSigninPackage(info_id, is_vip));

        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_WATCH, params, info, back);
    }

    /**
     * Sends task_id to WELFARE_TASKREC. The body is the same as welfareTaskGold's, so the URL
     * alone decides which action the server takes.
     */
    public void welfareTaskRec(String task_id, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("task_id", task_id);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_TASKREC, params, info, back);
    }

    /**
     * Same body as welfareTaskRec; only the URL differs, WELFARE_TASK_GOLD here. A change to the
     * fields of one of these two requests does not carry over to the other.
     */
    public void welfareTaskGold(String task_id, OkHttpInterface.CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", WallpaperAppManager.getInstance().getAppId());
        params.put("time", TimeUtils.unixTime());
        params.put("os", WallpaperAppManager.getInstance().getOs());
        params.put("did", WallpaperAppManager.getInstance().getDid());
        params.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        params.put("uid", UserInfo.getUserInfo().getUid());
        params.put("token", UserInfo.getUserInfo().getToken());

        params.put("task_id", task_id);
        params.put("sign", MyCommon.getSign(params, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo info = new OkHttpInfo();
        info.setTime(10);
        info.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_TASK_GOLD, params, info, back);
    }
}

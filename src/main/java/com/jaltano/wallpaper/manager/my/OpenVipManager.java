/*
 * Drives a VIP purchase from order to confirmation. buy asks the server for an order and passes
 * its sn, type and data fields to BuyCallback.getOrderSuccess. showBuyWebView opens a
 * BuyFragmentManager dialog for a payment url, and getOrderState checks whether an order was paid.
 * Every order-state outcome goes through updataUserInfo, which refreshes the profile via
 * LoginManager before it reports. An empty message passed to updataUserInfo means success, and any
 * other text is reported as the failure reason.
 */
package com.jaltano.wallpaper.manager.my;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.iapi.BuyCallback;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 开会员
 */

public class OpenVipManager {
    public static final OpenVipManager instance = new OpenVipManager();
    public static OpenVipManager getInstance() {
        return instance;
    }

    /**
     * 购买
     * @param kind
     * @param productId
     * @param total
     * @param buyCallback
     */
    public void buy(String kind, String productId, String total, final BuyCallback buyCallback) {
        RequestApiManager.getInstance().vipBuy(kind, productId, total, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object data) {
                try {
                    LogUtil.d("get order info success, data: " + data);
                    JSONObject obj = new JSONObject(data.toString());
                    //获取正常标识
                    int ret = obj.optInt("ret");
                    // ret must be 1; a non-empty msg is appended to the failure text after a
                    // comma.
                    if (ret != 1) {
                        String errMsg = obj.optString("msg");
                        if (!TextUtils.isEmpty(errMsg)) {
                            errMsg = ", " + errMsg;
                        }
                        buyCallback.onBuyFail("创建订单失败" + errMsg);
                        return;
                    }

                    //获取订单内容
                    JSONObject contentObj = obj.optJSONObject("content");
                    String sn = contentObj.optString("sn");
                    int type = contentObj.optInt("type");
                    String payData = contentObj.optString("data");

                    buyCallback.getOrderSuccess(sn, type, payData);
                } catch (Throwable e) {
                    e.printStackTrace();
                    buyCallback.onBuyFail("创建订单失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int status, Call call, String errMsg) {
                LogUtil.d("get order info fail, msg: " + errMsg);
                buyCallback.onBuyFail("创建订单失败, " + errMsg);
            }
        });

    }


    /**
     * 获取订单信息
     * @param orderID
     * @param buyCallback
     */
    public void getOrderState(final Context context, String orderID, final BuyCallback buyCallback) {
        RequestApiManager.getInstance().getOrderState(orderID, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object data) {
                try {
                    LogUtil.d("get order state success, data: " + data);
                    JSONObject obj = new JSONObject(data.toString());
                    //获取正常标识
                    int ret = obj.optInt("ret");
                    if (ret != 1) {
                        String errMsg = obj.optString("msg");
                        if (!TextUtils.isEmpty(errMsg)) {
                            errMsg = ", " + errMsg;
                        }
                        // Even a rejected query refreshes the profile first, so UserInfo reflects
                        // the server's current state when the failure is reported.
                        updataUserInfo(context, false, buyCallback, "订单查询失败" + errMsg);
                        return;
                    }

                    JSONObject contentObj = obj.optJSONObject("content");
                    //获取订单信息
                    boolean payed = contentObj.optBoolean("payed");
                    if (payed) {
                        //开通成功, 刷新用户信息, 再回调处理
                        updataUserInfo(context, true, buyCallback, "");
                    } else {
                        updataUserInfo(context, false, buyCallback, "取消付款, 订单未支付");
                    }
                } catch (Throwable e) {
                    //刷新用户信息, 再回调处理
                    updataUserInfo(context, false, buyCallback, "订单查询失败, 请以商品到账为准");
                }
            }

            @Override
            public void onFailure(int status, Call call, String errMsg) {
                updataUserInfo(context, false, buyCallback, "订单查询失败, 请以商品到账为准, " + errMsg);
            }
        });
    }

    /**
     * 刷新用户信息
     * @param success
     * @param buyCallback
     * @param errMsg
     */
    public void updataUserInfo(Context context, boolean success, final BuyCallback buyCallback, final String errMsg) {
        LogUtil.d("start get user info");
        //刷新用户信息
        LoginManager.getInstance().getUserInfo(context, new UserCallback() {
            @Override
            public void onSuccess() {
                if (TextUtils.isEmpty(errMsg)) {
                    buyCallback.onBuySuccess();
                } else {
                    buyCallback.onBuyFail(errMsg);
                }
            }

            @Override
            public void onFail(String err) {
                if (TextUtils.isEmpty(errMsg)) {
                    buyCallback.onBuySuccess();
                } else {
                    buyCallback.onBuyFail(errMsg);
                }
            }
        });
    }


    /**
     * 打开购买页面
     * @param activity
     * @param url
     * @param buyCallback
     */
    public void showBuyWebView(Activity activity, String url, BuyCallback buyCallback) {
        // A new dialog is created on each call, and "buyView" is used for both the view type and
        // the fragment tag. Errors from show are printed, and the callback is not told.
        BuyFragmentManager buyFragment = new BuyFragmentManager();
        //注册监听器
        buyFragment.setBuyCallback(buyCallback);
        buyFragment.setUrl(url);
        buyFragment.setViewType("buyView");
        try {
            buyFragment.show(activity.getFragmentManager(), "buyView");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

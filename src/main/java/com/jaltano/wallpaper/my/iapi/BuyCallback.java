/*
 * Receives a purchase flow's results: an order created, success, or failure with a message.
 */
package com.jaltano.wallpaper.my.iapi;

public interface BuyCallback {
    void getOrderSuccess(String orderId,int payType,String data);
    void onBuySuccess();
    void onBuyFail(String msg);
}

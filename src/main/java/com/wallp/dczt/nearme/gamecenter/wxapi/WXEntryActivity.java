/*
 * Receives WeChat OpenSDK callbacks. Every intent, whether at creation or when the activity is
 * reused, goes to WeChatManager.handleIntent with this activity as event handler. A response is
 * passed to WeChatManager.onResp and a request is ignored. In both cases, and whenever
 * handleIntent returns false, the activity finishes.
 */
package com.wallp.dczt.nearme.gamecenter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltano.wallpaper.login.model.WeChatManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页: 微信 OpenSDK 把授权结果发到 <应用包名>.wxapi.WXEntryActivity, 交给 WeChatManager 后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!WeChatManager.getInstance().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatManager.getInstance().onResp(resp);
        finish();
    }
}

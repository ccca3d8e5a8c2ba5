/*
 * Opens full-screen web dialogs and builds activity page addresses. Every showFullScreeWebView
 * overload ends in the four-argument form. That form packs url and isShowBar into the bundle keys
 * WebViewFragment.initData reads, attaches the callback and shows the fragment under the tag
 * fsWebView. getUrl appends app, device, user and activity parameters to a base address.
 */
package com.jaltano.wallpaper.view.webview;

import android.app.Activity;
import android.os.Bundle;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.manager.WallpaperAppManager;

public class WebViewManager {
    private static final String TYPE = "fsWebView";

    public static WebViewManager getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads; getInstance above returns this same object.
     */
    public static final WebViewManager instance = new WebViewManager();

    public void showFullScreeWebView(final Activity mActivity, final String url) {
        showFullScreeWebView(mActivity, url, false);
    }

    public void showFullScreeWebView(final Activity mActivity, final String url, final boolean isShowBar) {
        showFullScreeWebView(mActivity, url, isShowBar, null);
    }

    public void showFullScreeWebView(final Activity mActivity, final String url, final ICallback callback) {
        showFullScreeWebView(mActivity, url, false, callback);
    }

    /**
     * Omitted arguments default to no bar and a null callback, and BaseDialog.getCallBack then
     * supplies a logging one. Any failure here is printed and nothing is shown.
     */
    public void showFullScreeWebView(final Activity mActivity, final String url, final boolean isShowBar, final ICallback callback) {
        try {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isShowBar", isShowBar);
            webViewFragment.setBundleInfo(bundle);
            webViewFragment.setViewType(TYPE);
            webViewFragment.setCallBack(callback);
            webViewFragment.show(mActivity.getFragmentManager(), TYPE);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取链接地址
     *
     * @param url
     * @param actId
     * @return
     */
    public String getUrl(String url, String actId) {
        // The result reads base?appid=..&did=..&appv=..&uid=..&token=..&actid=..&webv=1. A
        // question mark is always added, values go in unencoded, and a null value is appended as
        // the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?");
        sb.append("appid").append("=").append(WallpaperAppManager.getInstance().getAppId()).append("&");
        sb.append("did").append("=").append(WallpaperAppManager.getInstance().getDid()).append("&");
        sb.append("appv").append("=").append(WallpaperAppManager.getInstance().getAppVersion()).append("&");
        sb.append("uid").append("=").append(UserInfo.getUserInfo().getUid()).append("&");
        sb.append("token").append("=").append(UserInfo.getUserInfo().getToken()).append("&");
        sb.append("actid").append("=").append(actId).append("&");
        sb.append("webv").append("=1");
        return sb.toString();
    }
}

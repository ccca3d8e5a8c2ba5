/*
 * Builds a WebView in code with JavaScript and DOM storage enabled, and routes its events. Page
 * start, progress, finish and main-frame errors go to an OnProgressListener, and every navigation
 * passes through interceptUrl first. Links with the bnwp scheme are consumed there and turned into
 * calls on the OnBnInterceptListener, while other links load normally. Both listeners are read on
 * every event, so they can be set or replaced after construction; a null listener only means the
 * event is dropped.
 */
package com.jaltano.wallpaper.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.wallpaper.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView封装: 代码创建WebView, 转发页面加载事件, 拦截页面发出的应用指令.
 * 页面通过跳转到以下地址与应用通信(如 location.href = "bnwp://close?code=1"):
 * bnwp://close?code=N          关闭页面, code交给interceptClos(1 支付完成, 2 支付失败, 其他 取消)
 * bnwp://go?url=U&referer=R    打开新地址, 交给interceptGo(U, R), 参数需URL编码
 */
public class BaseWebView {
    public static final String SCHEME = "bnwp";

    private WebView webView;
    //页面类型: buy, protocol, full_screen
    private String type;
    private OnProgressListener onProgressListener;
    private OnBnInterceptListener onBnInterceptListener;

    public BaseWebView(Context context, String type) {
        this.type = type;
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL, so bnwp links are never
                // loaded; false lets any other link load in this same view.
                return interceptUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (onProgressListener != null) onProgressListener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onProgressListener != null) onProgressListener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 只转发主页面的错误, 子资源失败不算页面加载失败
                if (onProgressListener != null && request != null && request.isForMainFrame()) {
                    onProgressListener.onReceivedError(view, request, error);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (onProgressListener != null) onProgressListener.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 拦截应用指令地址, 返回true表示已处理, 不再加载
     */
    private boolean interceptUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        if (!SCHEME.equalsIgnoreCase(uri.getScheme())) return false;
        LogUtil.d("[BaseWebView] " + type + " intercept: " + url);
        // With no listener the link is still consumed, so the page never tries to load the custom
        // scheme.
        if (onBnInterceptListener == null) return true;
        if ("close".equals(uri.getHost())) {
            int code = 0;
            try {
                code = Integer.parseInt(uri.getQueryParameter("code"));
            } catch (Throwable e) {
                //缺少或无效的code按取消处理
            }
            onBnInterceptListener.interceptClos(code);
        } else if ("go".equals(uri.getHost())) {
            // Query values arrive decoded, so an encoded url parameter is passed on in plain form.
            // A go link without url is consumed but triggers no callback, and a missing referer
            // becomes the empty string.
            String goUrl = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(goUrl)) {
                String referer = uri.getQueryParameter("referer");
                onBnInterceptListener.interceptGo(goUrl, referer == null ? "" : referer);
            }
        }
        // Any other host under the scheme is also consumed without a callback.
        return true;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 请求头, referer不为空时带Referer
     */
    public Map<String, String> getHeaders(String referer) {
        // Each call returns a new map that is never null; it is empty when referer is null or
        // empty.
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        return headers;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
        this.onBnInterceptListener = onBnInterceptListener;
    }

    /**
     * 页面加载进度
     */
    public interface OnProgressListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onProgressChanged(WebView view, int newProgress);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }

    /**
     * 页面指令拦截
     */
    public interface OnBnInterceptListener {
        void interceptClos(int code);

        void interceptGo(String url, String referer);
    }

    /**
     * Http请求拦截
     */
    public interface OnHttpInterceptListener {
        void interceptHttp(String newUrl);
    }
}

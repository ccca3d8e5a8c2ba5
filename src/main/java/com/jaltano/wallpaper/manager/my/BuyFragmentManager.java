/*
 * Shows a purchase page inside a dialog. initView builds a centered progress spinner, and onStart
 * calls initData, which creates a BaseWebView, adds its WebView to the frame and loads url.
 * BaseWebView's progress and intercept listeners then drive the spinner, the retries and the
 * closing. interceptClos maps a code to BuyCallback success or failure and dismisses the dialog.
 * Load errors on the purchase url lead to up to two reloads before failure is reported, and a back
 * press reports a cancel. url and buyCallback must be set before the dialog is shown, as
 * OpenVipManager.showBuyWebView does.
 */
package com.jaltano.wallpaper.manager.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltano.wallpaper.my.iapi.BuyCallback;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.BaseWebView;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 购买管理器
 */

public class BuyFragmentManager extends BaseDialog implements BaseWebView.OnProgressListener, BaseWebView.OnBnInterceptListener {
    private View rootView = null;
    private RelativeLayout layout_fragment; //兼容性横屏填充视图
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    private WebView webView;
    private BaseWebView baseWebView;
    /**
     * Created anew in each onPageStarted and cancelled when progress passes 60 or the page
     * finishes.
     */
    private CountDownTimer countDownTimer;
    private BuyCallback buyCallback;
    private String url;
    /**
     * retryCount counts reloads of the purchase url, and timeout is in seconds (2 gives a 2000 ms
     * countdown).
     */
    private int retryCount = 0;
    private long timeout = 2;
    /**
     * Set true in the countdown's onFinish and false in each onTick. While it is true, progress
     * updates neither hide the spinner nor cancel the timer.
     */
    private boolean isTimeOut = false;

    public void setBuyCallback(BuyCallback buyCallback) {
        this.buyCallback = buyCallback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_fragment_container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is cached, so the layout is built and initView runs only once per dialog
            // instance, even if onCreateView is called again.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                // initView reads rootView, so it must run after the assignment above.
                initView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the dialog is dismissed and a message is shown; rootView may still be
            // null and is returned as such.
            dismiss();
            MyCommon.showText(getActivity(), "页面加载失败");
        }

        return rootView;
    }

    /**
     * 初始化视图
     */
    public void initView() {
        //获取主布局容器
        layout_fragment = rootView.findViewById(R.id.bn_layout_fragment);
        frameLayout = rootView.findViewById(R.id.bn_frameLayout);

        //代码配置进度条
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(getActivity(), 50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(layoutParams);

        //设置frameLayout布局
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameParams);
        // One params object is shared by both containers, making each of them fill its parent.
        layout_fragment.setLayoutParams(frameParams);

        //将进度条加入主布局容器
        layout_fragment.addView(progressBar);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Errors from initData are only logged, so the dialog stays open.
            initData();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("BuyFragmentManager initData err");
        }
    }

    /**
     * 进行数据初始化操作
     */
    public void initData() {
        // The spinner is shown before the url check so it is visible while the page loads. An
        // empty or null url reports a missing-parameter failure and closes the dialog without
        // creating a WebView.
        showProgress(View.VISIBLE);
        //判断是否传递了地址
        if (TextUtils.isEmpty(url)) {
            if (buyCallback != null) {
                buyCallback.onBuyFail("购买失败, 参数缺失");
            }
            dismiss();
            return;
        }

        //创建一个新的WebView
        baseWebView = new BaseWebView(getActivity(), "buy");
        //注册监听器
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(layoutParams);
        frameLayout.addView(webView);

        // Headers come from BaseWebView with an empty referer; onRetryUrl repeats this same call.
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }


    @Override
    public void interceptClos(int code) {
        if (buyCallback != null) {
            // Code 1 is reported as paid, 2 as failed, and every other value as a cancel. When no
            // callback is set, the dialog is not dismissed.
            switch (code) {
                case 1:
                    //支付完毕
                    buyCallback.onBuySuccess();
                    break;
                case 2:
                    //支付失败
                    buyCallback.onBuyFail("购买失败");
                    break;
                default:
                    //取消支付
                    buyCallback.onBuyFail("取消购买");
                    break;
            }
            dismiss();
        }
    }

    @Override
    public void interceptGo(String url, String referer) {
        LogUtil.d("Buy interceptGo , url : " + url);
        // A separate BaseWebView loads the intercepted url with the given referer. It shares this
        // dialog's intercept listener, so its close codes also reach interceptClos.
        BaseWebView goWebView = new BaseWebView(getActivity(), "buy");
        //注册拦截监听器
        goWebView.setOnBnInterceptListener(this);
        goWebView.getWebView().loadUrl(url, goWebView.getHeaders(referer));
    }

    /**
     * 设置页面进度条
     * @param visibility
     */
    public void showProgress(int visibility) {
        //设置进度条可见性
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * 开始加载回调
     * @param view
     * @param url
     * @param favicon
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d("开始计时");
        //创建计时器
        countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
            @Override
            public void onTick(long l) {
                isTimeOut = false;
            }

            @Override
            public void onFinish() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isTimeOut = true;
                            webView.stopLoading();
                            onReceivedError(webView, null, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    /**
     * 页面加载进度加载
     * @param view
     * @param newProgress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //进度超过60时隐藏进度条
        if (newProgress > 60 && !isTimeOut) {
            showProgress(View.GONE);
            //取消计时
            if (countDownTimer != null) {
                LogUtil.d("取消计时");
                countDownTimer.cancel();
            }
        }
    }

    /**
     * 页面加载完毕
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        //取消计时
        if (countDownTimer != null) {
            LogUtil.d("取消计时");
            countDownTimer.cancel();
        }
    }

    /**
     * 页面加载失败
     * @param view
     * @param request
     * @param error
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only errors whose current WebView url equals url, or url plus a trailing slash, cause a
        // retry. For example, url "x/pay" matches "x/pay/" but not any other page. Errors with no
        // current url are ignored.
        String errUrl = view.getUrl();
        LogUtil.d("页面加载失败, url: " + errUrl);
        if (TextUtils.isEmpty(errUrl)) {
            return;
        }
        if (url != null && (errUrl.equals(url) || errUrl.equals(url + "/"))) {
            onRetryUrl();
        }
    }

    /**
     * 重新加载地址
     */
    public void onRetryUrl() {
        LogUtil.d("重新加载页面");
        //目前设置为两次
        if (retryCount < 2) {
            ++retryCount;
            if (webView != null && url != null) {
                webView.loadUrl(url, baseWebView.getHeaders(""));
            }
        } else {
            LogUtil.d("超出次数, 关闭页面");
            if (buyCallback != null) {
                buyCallback.onBuyFail("页面加载失败");
            }
            dismiss();
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        if (buyCallback != null) {
            buyCallback.onBuyFail("取消购买");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Child views are removed before destroy. Failures are only printed, so the teardown
            // continues.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

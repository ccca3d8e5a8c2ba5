/*
 * Shows a web page inside a full-screen dialog built on BaseDialog. onCreateView inflates the
 * container once and initView adds a centred spinner. initData then reads the url and isShowBar
 * flag from the bundle and creates a BaseWebView, either wrapping its WebView in a NavBarView or
 * adding it directly before loading. The fragment listens to that BaseWebView: progress above 60
 * hides the spinner and sets the bar title, close requests dismiss the dialog, and intercepted
 * HTTP links reload in the same WebView. onDestroy tears the WebView down and reports code 1 to
 * the callback.
 */
package com.jaltano.wallpaper.view.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.wallp.dczt.nearme.gamecenter.R;

import org.json.JSONObject;

public class WebViewFragment extends BaseDialog implements BaseWebView.OnProgressListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, View.OnClickListener {
    private View rootView;
    private FrameLayout frameLayout;
    private BaseWebView baseWebView;
    private RelativeLayout layout_fragment;
    private ProgressBar progressBar;
    private NavBarView navBarView;
    private WebView webView;
    private String url, productName, amount;
    private long time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view is built only once; a later call returns the stored rootView without adding
            // a second spinner or WebView.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
            }
        } catch (Throwable e) {
            // Any failure during setup closes the dialog and shows a load-failed toast; rootView
            // may then be null or only partly built.
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), "页面加载失败");
        }
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_fragment_container;
    }

    /**
     * 初始化View
     */
    public void initView() {
        layout_fragment = rootView.findViewById(R.id.bn_layout_fragment);
        frameLayout = rootView.findViewById(R.id.bn_frameLayout);
        // A 50 dp square spinner, converted to pixels for the current screen and centred in
        // layout_fragment.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(getActivity(), 50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams matchParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(matchParentParams);
        layout_fragment.setLayoutParams(matchParentParams);
        layout_fragment.addView(progressBar);
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        showProgress(View.VISIBLE);
        Bundle bundle = getBundleInfo();
        url = bundle.getString("url");
        boolean isShowBar = bundle.getBoolean("isShowBar");
        // Without a url no WebView is created, so the spinner stays visible with no progress
        // callback to hide it, and interceptHttp does nothing.
        if (TextUtils.isEmpty(url)) return;
        baseWebView = new BaseWebView(getActivity(), "full_screen");
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(layoutParams);
        // With the bar, NavBarView adds the WebView under its own header, so the WebView is not
        // also added to frameLayout here; the empty type gives the full bar with refresh and
        // close.
        if (isShowBar) {
            navBarView = new NavBarView(getActivity(), "", webView, this);
            frameLayout.addView(navBarView);
        } else {
            frameLayout.addView(webView);
        }
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }

    @Override
    public void interceptClos(int code) {
        dismiss();
    }

    @Override
    public void interceptGo(String url, String referer) {

        // This WebView is local to the method. It is not added to frameLayout or stored in a
        // field, so onDestroy does not reach it. Its headers are built from referer.
        BaseWebView baseWebView = new BaseWebView(getActivity(), "full_screen");
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.getWebView().loadUrl(url, baseWebView.getHeaders(referer));
    }

    public void showProgress(int visibility) {
        if (progressBar != null)
            progressBar.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Every value from 61 to 100 passes, so the title is refreshed on each later progress
        // step; hiding an already hidden spinner has no further effect.
        if (newProgress > 60) {
            if (navBarView != null) {
                navBarView.setWebViewTitle(view.getTitle());
            }
            showProgress(View.GONE);
        }
    }

    /**
     * 加载错误(界面展示)
     *
     * @param view
     * @param request
     * @param error
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String currentUrl = view.getUrl();
        String expectedUrl = url;

        // Inserts a slash before the query, so a/b?x=1 gives the expected value a/b/?x=1; without
        // a query the url is compared as it is.
        if (expectedUrl != null && expectedUrl.contains("?")) {
            expectedUrl = url.substring(0, url.indexOf("?")) + "/"
                    + url.substring(url.indexOf("?"));
        }
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        // The toast appears only when the WebView's current URL is the expected page, with or
        // without one trailing slash; errors while another page is showing are ignored.
        if (currentUrl.equals(expectedUrl) || currentUrl.equals(expectedUrl + "/"))
            MyCommon.showText(getActivity(), "页面加载失败");
    }

    /**
     * 拦截Http请求
     *
     * @param newUrl
     */
    @Override
    public void interceptHttp(String newUrl) {
        // Reloads in the same WebView with the headers for an empty referer. Nothing happens
        // when initData returned early.
        if (webView != null && baseWebView != null) {
            webView.loadUrl(newUrl, baseWebView.getHeaders(""));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Child views are removed before destroy; webView stays null when initData returned
            // early, so that case is skipped.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
            // getCallBack falls back to a logging callback when none was set, so this reports code
            // 1 with an empty JSON object whenever the teardown above does not throw.
            ICallback callBack = getCallBack();
            if (callBack != null) {
                callBack.onFinished(1, new JSONObject());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

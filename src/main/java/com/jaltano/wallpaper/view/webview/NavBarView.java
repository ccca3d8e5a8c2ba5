/*
 * Builds a vertical layout with a header above the WebView passed in; the header is inflated from
 * a layout resource and holds a title and back, refresh and close buttons. Clicks route through
 * onClick to onBack, onRefresh or onClose, which act on that WebView or pass closing to the
 * intercept listener with code 0. The type string given at construction fixes the mode: BUY_VIEW
 * hides refresh and close and makes back close the view at once.
 */
package com.jaltano.wallpaper.view.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.view.webview.iapi.NavBarListener;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 导航栏
 */

public class NavBarView extends LinearLayout implements NavBarListener, View.OnClickListener {
    public static final String BUY_VIEW = "buyView";
    private Context context;
    private String type = "";
    private WebView webView;

    private View headerView;
    private Button btn_back, btn_refresh, btn_close;
    private TextView tv_title;
    private BaseWebView.OnBnInterceptListener onBnInterceptListener;

    public NavBarView(Context context, String type, WebView webView, BaseWebView.OnBnInterceptListener onBnInterceptListener) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.type = type;
        this.onBnInterceptListener = onBnInterceptListener;
        // Any failure while building the header is swallowed, so the object still exists but may
        // have no children and null button fields.
        try {
            initView();
        } catch (Throwable e) {

        }
    }

    public void initView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.bn_nav_bar_view, null);
        //标题
        tv_title = headerView.findViewById(R.id.bn_tv_web_title);
        //返回 刷新 关闭
        btn_back = headerView.findViewById(R.id.bn_btn_back);
        btn_refresh = headerView.findViewById(R.id.bn_btn_refresh);
        btn_close = headerView.findViewById(R.id.bn_btn_close);
        // INVISIBLE, unlike GONE, keeps the hidden buttons' space in the header.
        if (type.equals(BUY_VIEW)) {
            btn_refresh.setVisibility(INVISIBLE);
            btn_close.setVisibility(INVISIBLE);
        } else {
            btn_refresh.setVisibility(VISIBLE);
            btn_close.setVisibility(VISIBLE);
        }
        btn_back.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        setOrientation(LinearLayout.VERTICAL);
        // The header is added first so it sits above the page in the vertical order.
        addView(headerView);
        addView(webView);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == btn_back.getId()) {
            if (type.equals(BUY_VIEW)) {
                onClose();
            } else {
                onBack();
            }
        }
        if (viewId == btn_refresh.getId()) {
            onRefresh();
        }
        if (viewId == btn_close.getId()) {
            onClose();
        }
    }

    /**
     * 设置webview 标题
     *
     * @param title
     */
    public void setWebViewTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public void onBack() {
        // Walks back through the WebView's history; at the first page, back closes the whole view
        // instead.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClose();
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onClose() {
        onBnInterceptListener.interceptClos(0);
    }
}
